/*
 * Wraps MeAdapter's getView and hides the R.id.icon view of each row it returns.
 */
package com.dortavan.cancerprevent.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dortavan.cancerprevent.R;

import java.util.List;

/**
 * Menu list for the settings page: MeAdapter's rows without icons.
 */
public class SettingAdapter extends MeAdapter{
	
	public SettingAdapter(Context context , List<String> list){
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		View view = super.getView(position, convertView, arg2);
		// Done on every row returned, recycled ones included, so no icon reappears.
		view.findViewById(R.id.icon).setVisibility(View.GONE);
		return view;
	}

}
