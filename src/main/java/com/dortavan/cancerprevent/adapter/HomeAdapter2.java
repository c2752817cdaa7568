/*
 * Renders a home feed whose first row is a swipeable pager of recommended actions and whose
 * remaining rows are normal actions from item_home2. The constructor builds one ImageView for each
 * recommended action, starts its image load, and wraps all of them once in a MyViewPagerAdapter.
 * getView hands that same pager adapter to whichever row shows position 0. Rows from position 1 on
 * read list at position minus one, so the row count is one more than the list size.
 */
package com.dortavan.cancerprevent.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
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
import com.dortavan.cancerprevent.view.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter2 extends BaseAdapter {

	private Context context;
	private List<Action> list;
	private List<Action> recommandList;
	private RequestQueue request;
	/**
	 * Stays null when recommandList is empty; row 0 then shows the recommended layout with no
	 * pager adapter set.
	 */
	private MyViewPagerAdapter adapter;
	private List<ImageView> mLists;

	public HomeAdapter2(Context context, List<Action> list,
			List<Action> recommandList, RequestQueue request) {
		this.context = context;
		this.list = list;
		this.request = request;
		this.recommandList = recommandList;
		// The carousel images are created and loaded here, once per adapter, not during binding,
		// so later changes to recommandList do not reach the pager.
		if(recommandList.size() > 0){
			mLists = new ArrayList<ImageView>();
			for (Action obj : recommandList) {
				ImageView image = new ImageView(context);
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				// Uses readBitmapFromNetwork, which takes no Context, unlike the feed rows below.
				ActivityUtil.readBitmapFromNetwork(obj.getRecmImage(), image, request);
				image.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
					}
				});
				mLists.add(image);
			}			
			adapter = new MyViewPagerAdapter(context, mLists);
		}
	}

	@Override
	public int getCount() {
		// Adds one row for the carousel: a list of 3 actions gives 4 rows, positions 0 to 3.
		return list.size() + 1;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_home2, null);
			viewHolder.icon2 = (ImageView) convertView.findViewById(R.id.img2);
			viewHolder.title2 = (TextView) convertView.findViewById(R.id.title2);
			viewHolder.content2 = (TextView) convertView.findViewById(R.id.content2);
			viewHolder.time2 = (Button) convertView.findViewById(R.id.time2);
			viewHolder.company2 = (Button) convertView.findViewById(R.id.company2);
			viewHolder.normalLayout = (RelativeLayout) convertView
					.findViewById(R.id.normal_layout);
			viewHolder.recommandLayout = (RelativeLayout) convertView
					.findViewById(R.id.recommand_layout);
			viewHolder.mViewPager = (ViewPager) convertView.findViewById(R.id.m_viewpager);
			viewHolder.cpIndicator = (CirclePageIndicator)convertView.findViewById(R.id.myindicator);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Position 0 is always the carousel row, whether or not a pager adapter exists.
		if (position == 0) {
			viewHolder.normalLayout.setVisibility(View.GONE);
			viewHolder.recommandLayout.setVisibility(View.VISIBLE);
			if (adapter != null) {
				viewHolder.mViewPager.setAdapter(adapter);
			}
		} else {
			viewHolder.normalLayout.setVisibility(View.VISIBLE);
			viewHolder.recommandLayout.setVisibility(View.GONE);
			// Offset by one for the carousel row: position 3 binds list element 2, and the last
			// position, list.size(), binds the last element.
			viewHolder.title2.setText(list.get(position - 1).getTitle());
			viewHolder.content2.setText(list.get(position - 1).getSummary());
			viewHolder.company2.setText(list.get(position - 1).getOrganizationName());
			viewHolder.time2.setText(ActivityUtil.getTimeYMD(list.get(position - 1).getCreateTime()));
			if (list.get(position - 1).getCoverImage() != null
					&& !list.get(position - 1).getCoverImage().equals("")) {
				ActivityUtil.readBaikeBitmapFromNetwork(list.get(position - 1)
						.getCoverImage(), viewHolder.icon2, request,
						context);
			} else {
				// a recycled row's image (and its pending load) is dropped so the background shows
				viewHolder.icon2.setTag(null);
				viewHolder.icon2.setImageDrawable(null);
				viewHolder.icon2.setBackgroundResource(R.drawable.default_actiion);
			}
		}

		return convertView;
	}

	class ViewHolder {
		// recommand
		ViewPager mViewPager;
		CirclePageIndicator cpIndicator;
		// normal
		RelativeLayout normalLayout;
		RelativeLayout recommandLayout;
		ImageView icon2;
		TextView title2;
		TextView content2;
		Button time2;
		Button company2;
	}

}
