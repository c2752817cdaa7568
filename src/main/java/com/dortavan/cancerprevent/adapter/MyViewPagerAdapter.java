package com.dortavan.cancerprevent.adapter;

import android.content.Context;
import android.widget.ImageView;

import java.util.List;

/**
 * Pager adapter for banner and guide images; the images carry their own click listeners.
 */
public class MyViewPagerAdapter extends MyPagerAdapter{
	
	/**
	 * The context is not kept; the pages come only from the list.
	 */
	public MyViewPagerAdapter(Context context , List<ImageView> list){
		super(list);
	}

}
