/*
 * Binds the profile menu labels to item_me rows, showing each label as text and choosing its icon
 * by matching the exact label string. Two entries, my tests and my coupons, also show the
 * space_view element.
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

import java.util.List;

public class MeAdapter extends BaseAdapter{
	
	private Context context;
	private List<String> list;
	
	public MeAdapter(Context context , List<String> list){
		this.context = context;
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the label at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_me, null);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.spaceView = (TextView) convertView.findViewById(R.id.space_view);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The spacer is hidden first on every bind, so a recycled row from one of the two grouped
		// entries does not keep it; only the two branches below turn it back on.
		viewHolder.spaceView.setVisibility(View.GONE);
		viewHolder.name.setText(list.get(position));
		// Labels are matched by exact text, so each entry in the caller's list must use the same
		// wording as here to get its icon.
		if(list.get(position).equals("我的保单")){
			viewHolder.icon.setImageResource(R.drawable.hw0016);
		}else if(list.get(position).equals("我的检测")){
			viewHolder.spaceView.setVisibility(View.VISIBLE);
			viewHolder.icon.setImageResource(R.drawable.hw0017);
		}else if(list.get(position).equals("我的活动")){
			viewHolder.icon.setImageResource(R.drawable.hw0018);
		}else if (list.get(position).equals("我的优惠券")) {
			viewHolder.spaceView.setVisibility(View.VISIBLE);
			viewHolder.icon.setImageResource(R.drawable.hw0019);
		}else if(list.get(position).equals("我的收藏")){
			viewHolder.icon.setImageResource(R.drawable.hw0021);
		}else if(list.get(position).equals("设置")){
			viewHolder.icon.setImageResource(R.drawable.hw0020);
		}
		return convertView;
	}
	
	class ViewHolder{
		ImageView icon;
		TextView name;
		TextView spaceView;
	}

}
