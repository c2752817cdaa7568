/*
 * Lists insurance policies from item_pay_insurance, each with a pay button that leads to
 * PayActivity for a claim. The title shows the policy code when one is present. A tap checks the
 * policy's status at that moment and opens PayActivity only for a policy in force. Otherwise it
 * shows a long toast saying the policy cannot be claimed.
 */
package com.dortavan.cancerprevent.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavan.cancerprevent.R;
import com.dortavan.cancerprevent.activity.PayActivity;
import com.dortavan.cancerprevent.model.Insurance;

import java.util.List;

public class InsurancePayAdapter  extends BaseAdapter{
	
	private Context context;
	private List<Insurance> list;
	
	public InsurancePayAdapter(Context context , List<Insurance> list){
		this.context = context;
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the Insurance at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_pay_insurance, null);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.payBtn = (ImageButton) convertView.findViewById(R.id.pay_btn);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if(list.get(position).getPolCode() != null && !list.get(position).getPolCode().equals("")){
			viewHolder.name.setText("我的保单(保单号:" + list.get(position).getPolCode()+")");
		}else{
			viewHolder.name.setText("我的保单");
		}
		// A new listener is set on every bind, so it reads the policy at this call's position and
		// not one from a row the view showed earlier.
		viewHolder.payBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the exact in-force status string passes; every other status, empty
				// included, is refused.
				if(!list.get(position).getInsuredStatus().equals("有效中")){
					Toast.makeText(context, "该保单不能进行理赔", Toast.LENGTH_LONG).show();
				}else{
					Intent intent = new Intent(context , PayActivity.class);
					// PayActivity reads "ipId" and "productId", and keys its terms boxes on "id".
					intent.putExtra("ipId", list.get(position).getId());
					intent.putExtra("productId", list.get(position).getProductId());
					intent.putExtra("id", list.get(position).getId());
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}
	
	class ViewHolder{
		TextView name;
		ImageButton payBtn;
	}

}
