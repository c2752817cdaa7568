/*
 * Fills each row from the Charge at its position, reusing recycled rows through a ViewHolder tag.
 * The checked state is read from the items, so a change to an item shows only after the list is
 * redrawn.
 */
package com.dortavan.cancerprevent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavan.cancerprevent.R;
import com.dortavan.cancerprevent.model.Charge;

import java.util.List;

/**
 * List adapter for the payment channels: icon, name, description and a mark on the checked one.
 * Rows are 60dp tall, which ChargeActivity relies on when it sizes the list.
 */
public class ChargeAdapter extends BaseAdapter{
	
	private Context context;
	private List<Charge> list;
	
	public ChargeAdapter(Context context , List<Charge> list){
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the Charge.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_charge, null);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.content = (TextView) convertView.findViewById(R.id.content);
			viewHolder.check = (ImageView) convertView.findViewById(R.id.check_img);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// getrId is used as a drawable resource id.
		viewHolder.icon.setImageResource(list.get(position).getrId());
		viewHolder.title.setText(list.get(position).getTitle());
		viewHolder.content.setText(list.get(position).getContent());
		// gou marks the checked channel and bugou the rest. Both are set each time, so a recycled
		// row drops its old mark.
		viewHolder.check.setImageResource(list.get(position).isCheck() ? R.drawable.gou : R.drawable.bugou);
		return convertView;
	}
	
	class ViewHolder{
		ImageView icon;
		TextView title;
		TextView content;
		ImageView check;
	}

}
