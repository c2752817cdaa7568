/*
 * Turns each Collect into a row from item_collect with its kind label and title, reusing recycled
 * rows through a ViewHolder kept as the view's tag.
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
import com.dortavan.cancerprevent.model.Collect;

import java.util.List;

/**
 * List adapter for the user's collection: a label for the kind (article or campaign) and the title.
 */
public class CollectAdapter extends BaseAdapter{
	
	private Context context;
	private List<Collect> list;
	
	public CollectAdapter(Context context , List<Collect> list , RequestQueue request){
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the Collect; the caller reads the list by index.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_collect, null);
			viewHolder.type = (TextView) convertView.findViewById(R.id.type);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			// The tag holds the looked-up views so they can be reused.
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Same split as MyCollectActivity: only "baike" is an article, any other type a campaign.
		viewHolder.type.setText("baike".equals(list.get(position).getType()) ? "百科" : "活动");
		// Both texts are set on every call so that a recycled row never shows a previous entry.
		viewHolder.title.setText(list.get(position).getTitle());
		return convertView;
	}
	
	class ViewHolder{
		TextView type;
		TextView title;
	}

}
