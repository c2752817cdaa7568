/*
 * Lists insurance policies from item_insurance, each with a title and a colored status line. The
 * title includes the policy code only when the code is non-null and non-empty.
 */
package com.dortavan.cancerprevent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dortavan.cancerprevent.R;
import com.dortavan.cancerprevent.model.Insurance;

import java.util.List;

public class InsuranceAdapter  extends BaseAdapter{
	
	private Context context;
	private List<Insurance> list;
	
	public InsuranceAdapter(Context context , List<Insurance> list){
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
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder viewHolder;
		// Child views are found once for each inflated row and kept in its tag for reuse by
		// recycled rows.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_insurance, null);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.status = (TextView) convertView.findViewById(R.id.status);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both title variants set the text, so a recycled row never keeps the previous policy's
		// code.
		if(list.get(position).getPolCode() != null && !list.get(position).getPolCode().equals("")){
			viewHolder.name.setText("我的保单(保单号:" + list.get(position).getPolCode()+")");
		}else{
			viewHolder.name.setText("我的保单");
		}
		
		// An empty status is shown as under review in gray. Any non-empty status is displayed
		// verbatim and then colored below.
		if(list.get(position).getInsuredStatus().equals("")){
			viewHolder.status.setText("审核中");
			viewHolder.status.setTextColor(context.getResources().getColor(R.color.gray_1));
		}else{
			viewHolder.status.setText(list.get(position).getInsuredStatus());
			// The three known statuses set their color; any other text is shown in gray.
			if(list.get(position).getInsuredStatus().equals("有效中")){
				viewHolder.status.setTextColor(context.getResources().getColor(R.color.cancer_insurance_use));
			}else if(list.get(position).getInsuredStatus().equals("持续保")){
				viewHolder.status.setTextColor(context.getResources().getColor(R.color.cancer_insurance_using));
			}else if(list.get(position).getInsuredStatus().equals("已过期")){
				viewHolder.status.setTextColor(context.getResources().getColor(R.color.cancer_insurance_unuse));
			}else{
				viewHolder.status.setTextColor(context.getResources().getColor(R.color.gray_1));
			}
		}
		return convertView;
	}
	
	class ViewHolder{
		TextView name;
		TextView status;
	}

}
