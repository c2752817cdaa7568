package com.dortavan.cancerprevent.adapter;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.dortavan.cancerprevent.model.InsuranceDescription;

import java.util.List;

/**
 * List adapter for the claim entries of a policy: the article row (picture, title, summary), 90dp
 * tall, which InsuranceActivity relies on when it sizes the list.
 */
public class InsuranceDescriptionAdapter extends BaikeAdapter{

	public InsuranceDescriptionAdapter(Context context , List<InsuranceDescription> list , RequestQueue request){
		// Accepted because InsuranceDescription is a Baike, so its rows show its title, summary
		// and picture.
		super(context, list, request);
	}
}
