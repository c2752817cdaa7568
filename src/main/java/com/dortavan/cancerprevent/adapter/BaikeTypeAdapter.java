/*
 * Builds one row per category from item_baike_type, reusing recycled rows through a ViewHolder
 * kept as the view's tag, and sets the category name on each.
 */
package com.dortavan.cancerprevent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.dortavan.cancerprevent.R;
import com.dortavan.cancerprevent.model.BaikeType;

import java.util.List;

/**
 * List adapter for the article categories, one name per row. Rows are 50dp tall, which
 * HomeActivity relies on when it sizes the list.
 */
public class BaikeTypeAdapter extends BaseAdapter{
	
	private Context context;
	private List<BaikeType> list;
	
	public BaikeTypeAdapter(Context context , List<BaikeType> list , RequestQueue request){
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the category; callers index the list themselves.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_baike_type, null);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			// Stored so that a recycled row skips the lookup.
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Set on every call, so a recycled row never keeps an earlier category's name.
		viewHolder.name.setText(list.get(position).getName());
		return convertView;
	}
	
	class ViewHolder{
		TextView name;
	}

}
