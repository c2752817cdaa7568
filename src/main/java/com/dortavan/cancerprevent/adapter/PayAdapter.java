/*
 * Binds a list of Pay items to rows of a list view, reusing recycled rows through a ViewHolder
 * kept in each row's tag. Each row shows the item's name and sets the button's label, colour and
 * enabled state from the item's status. Pressing the button hands the item's bmId to the supplied
 * MethordCallback, and tapping the name shows the item's description in a long toast.
 */
package com.dortavan.cancerprevent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavan.cancerprevent.R;
import com.dortavan.cancerprevent.callback.MethordCallback;
import com.dortavan.cancerprevent.model.Pay;

import java.util.List;

public class PayAdapter extends BaseAdapter {

	private Context context;
	private List<Pay> list;
	private MethordCallback callback;

	public PayAdapter(Context context, List<Pay> list, MethordCallback callback) {
		super();
		this.context = context;
		this.list = list;
		this.callback = callback;
	}

	@Override
	public int getCount() {
		// The list is held by reference, so each call reports its current size.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means there is no row to reuse, so a new row is inflated and its
		// child views are looked up once and cached in the tag; otherwise the cached holder is
		// read back.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_pay_insurance, null);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.btnNameTV = (TextView) convertView.findViewById(R.id.btn_text);
			viewHolder.payBtn = (ImageButton) convertView.findViewById(R.id.pay_btn);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A null status leaves the button enabled in the use colour; upload_success and check_pass
		// disable it, while check_not_pass enables it, all three in the unuse colour.
		if(list.get(position).getStatus()==null){
			viewHolder.btnNameTV.setText("立即上传");
			viewHolder.btnNameTV.setTextColor(context.getResources().getColor(R.color.cancer_insurance_use));
			viewHolder.payBtn.setEnabled(true);
		}else{
			if(list.get(position).getStatus().equals("upload_success")){
				viewHolder.btnNameTV.setText("审核中");
				viewHolder.btnNameTV.setTextColor(context.getResources().getColor(R.color.cancer_insurance_unuse));
				viewHolder.payBtn.setEnabled(false);
			}else if(list.get(position).getStatus().equals("check_pass")){
				viewHolder.btnNameTV.setText("预审通过");
				viewHolder.btnNameTV.setTextColor(context.getResources().getColor(R.color.cancer_insurance_unuse));
				viewHolder.payBtn.setEnabled(false);
			}else if(list.get(position).getStatus().equals("check_not_pass")){
				viewHolder.btnNameTV.setText("预审未通过");
				viewHolder.btnNameTV.setTextColor(context.getResources().getColor(R.color.cancer_insurance_unuse));
				viewHolder.payBtn.setEnabled(true);
			}
		}
		viewHolder.name.setText(list.get(position).getBmName());
		// Listeners are set again on every bind because a recycled row still carries the previous
		// item's listeners; position is final, so each click reads the item this row now shows.
		viewHolder.payBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.callback(list.get(position).getBmId());
			}
		});
		
		viewHolder.name.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(context, list.get(position).getBmDesc(), Toast.LENGTH_LONG).show();
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView btnNameTV;
		ImageButton payBtn;
	}

}
