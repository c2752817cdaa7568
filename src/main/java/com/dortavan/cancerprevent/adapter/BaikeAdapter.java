/*
 * Builds each row from the entry at its position, reusing recycled rows through a ViewHolder
 * stored as the view's tag. It then asks ActivityUtil to fetch the entry's picture into the row's
 * image view.
 */
package com.dortavan.cancerprevent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.dortavan.cancerprevent.R;
import com.dortavan.cancerprevent.model.Baike;
import com.dortavan.cancerprevent.util.ActivityUtil;

import java.util.List;

/**
 * List adapter for article rows: picture, title and summary. The list is held by reference, so
 * pages added to it show after notifyDataSetChanged.
 */
public class BaikeAdapter extends BaseAdapter{
	
	private Context context;
	/**
	 * The wildcard type lets lists of subclasses, such as InsuranceDescriptionAdapter's, use the
	 * same rows.
	 */
	private List<? extends Baike> list;
	private RequestQueue request;
	
	public BaikeAdapter(Context context , List<? extends Baike> list , RequestQueue request){
		this.context = context;
		this.list = list;
		this.request = request;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the entry; callers such as SearchActivity look up the list
		// themselves.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_baike, null);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.img);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.content = (TextView) convertView.findViewById(R.id.content);
			// The holder saves the findViewById lookups when this row is reused.
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.title.setText(list.get(position).getTitle());
		viewHolder.content.setText(list.get(position).getSummary());
		// Cleared first, because a recycled row still holds the previous entry's picture until the
		// new one is set.
		viewHolder.icon.setImageDrawable(null);
		ActivityUtil.readBaikeBitmapFromNetwork(list.get(position).getPicture(), viewHolder.icon, request, context);
		return convertView;
	}
	
	class ViewHolder{
		ImageView icon;
		TextView title;
		TextView content;
	}

}
