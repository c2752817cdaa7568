package com.dortavan.cancerprevent.adapter;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.dortavan.cancerprevent.model.Action;

import java.util.List;

/**
 * List adapter for the full campaign list: HomeAdapter's plain ("normal") row for every campaign.
 */
public class ActionAdapter extends HomeAdapter{
	
	/**
	 * The Action objects are changed in place, so any other holder of the same objects sees the
	 * type "normal" too.
	 */
	public ActionAdapter(Context context , List<Action> list , RequestQueue request){
		super(context, list, request);
		// HomeAdapter shows the plain row only for type "normal", as HomeActivity marks its list.
		for(Action action : list){
			action.setType("normal");
		}
	}

}
