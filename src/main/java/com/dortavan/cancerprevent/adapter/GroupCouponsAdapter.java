package com.dortavan.cancerprevent.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dortavan.cancerprevent.R;
import com.dortavan.cancerprevent.model.Ticket;

import java.util.ArrayList;
import java.util.List;

/**
 * Coupons of a VIP group: CouponsAdapter's rows without the delete button.
 */
public class GroupCouponsAdapter extends CouponsAdapter{
	
	public GroupCouponsAdapter(Context context , List<Ticket> list){
		// A group sent without coupons has no list.
		super(context, list == null ? new ArrayList<Ticket>() : list, null, null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		// Relies on CouponsAdapter's row containing delete_img.
		View view = super.getView(position, convertView, arg2);
		// Hidden on every call rather than once, so both new and reused rows lack the delete
		// button.
		view.findViewById(R.id.delete_img).setVisibility(View.GONE);
		return view;
	}

}
