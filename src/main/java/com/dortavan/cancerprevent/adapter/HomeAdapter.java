/*
 * Renders a list of Action records as home feed rows from item_home; each row holds two
 * alternative layouts, and only one is shown at a time. Actions whose type is normal fill the
 * normal layout with title, summary, organization, formatted creation date and cover image. Every
 * other type fills the recommended layout with title, date and recommendation image. Images are
 * fetched through ActivityUtil.readBaikeBitmapFromNetwork with the RequestQueue and Context passed
 * in at construction.
 */
package com.dortavan.cancerprevent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.dortavan.cancerprevent.R;
import com.dortavan.cancerprevent.model.Action;
import com.dortavan.cancerprevent.util.ActivityUtil;

import java.util.List;

public class HomeAdapter extends BaseAdapter{
	
	private Context context;
	private List<Action> list;
	/**
	 * Handed to the image loader, so every row's network image goes through this one queue.
	 */
	private RequestQueue request;
	
	public HomeAdapter(Context context , List<Action> list , RequestQueue request){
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
		// Returns the position rather than the Action at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Views are looked up once for each inflated row and cached in its tag. Reused rows skip
		// the lookups, so both layouts and all their fields must be set again on each bind.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_home, null);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.img);
			viewHolder.icon2 = (ImageView) convertView.findViewById(R.id.img2);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.title2 = (TextView) convertView.findViewById(R.id.title2);
			viewHolder.content2 = (TextView) convertView.findViewById(R.id.content2);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			viewHolder.time2 = (Button) convertView.findViewById(R.id.time2);
			viewHolder.company2 = (Button) convertView.findViewById(R.id.company2);
			viewHolder.normalLayout = (RelativeLayout) convertView.findViewById(R.id.normal_layout);
			viewHolder.recommandLayout = (RelativeLayout) convertView.findViewById(R.id.recommand_layout);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Exactly one of the two layouts is made visible on each bind, because a recycled row may
		// last have shown the other kind of action.
		if(list.get(position).getType().equals("normal")){//普通活动
			viewHolder.normalLayout.setVisibility(View.VISIBLE);
			viewHolder.recommandLayout.setVisibility(View.GONE);
			viewHolder.title2.setText(list.get(position).getTitle());
			viewHolder.content2.setText(list.get(position).getSummary());
			viewHolder.company2.setText(list.get(position).getOrganizationName());
			viewHolder.time2.setText(ActivityUtil.getTimeYMD(list.get(position).getCreateTime()));
			// If there is no cover image, a default background is set, and a recycled row's image
			// (and its pending load) is dropped so the background shows.
			if(list.get(position).getCoverImage() != null && !list.get(position).getCoverImage().equals("")){
				ActivityUtil.readBaikeBitmapFromNetwork(list.get(position).getCoverImage(), viewHolder.icon2, request,context);
			}else{
				viewHolder.icon2.setTag(null);
				viewHolder.icon2.setImageDrawable(null);
				viewHolder.icon2.setBackgroundResource(R.drawable.default_actiion);
			}
		}else{
			viewHolder.normalLayout.setVisibility(View.GONE);
			viewHolder.recommandLayout.setVisibility(View.VISIBLE);
			viewHolder.title.setText(list.get(position).getTitle());
			viewHolder.time.setText(ActivityUtil.getTimeYMD(list.get(position).getCreateTime()));
			// Unlike the normal branch, a missing recommendation image sets no default background;
			// the image view is only cleared.
			if(list.get(position).getRecmImage() != null && !list.get(position).getRecmImage().equals("")){
				ActivityUtil.readBaikeBitmapFromNetwork(list.get(position).getRecmImage(), viewHolder.icon, request,context);
			}else{
				// Clearing the tag as well as the drawable keeps a recycled row from showing the
				// previous action's picture.
				viewHolder.icon.setTag(null);
				viewHolder.icon.setImageDrawable(null);
			}
		}
		
		
		return convertView;
	}
	
	class ViewHolder{
		//recommand
		ImageView icon;
		TextView title;
		TextView time;
		//normal
		RelativeLayout normalLayout;
		RelativeLayout recommandLayout;
		ImageView icon2;
		TextView title2;
		TextView content2;
		Button time2;
		Button company2;
	}

}
