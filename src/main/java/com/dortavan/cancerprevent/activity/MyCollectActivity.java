/*
 * Shows the user's saved items: init sets up the red title bar, finds the list and the empty-state
 * button, then getCollects queues a Volley request whose JSON array is parsed into collects. When
 * that list has entries, initData binds it to the ListView through CollectAdapter and routes taps
 * to BaikeActivity or ActionActivity by item type; otherwise the empty-state button replaces the
 * list. The many lifecycle overrides only forward to BaseActivity.
 */
package com.dortavan.cancerprevent.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortavan.cancerprevent.R;
import com.dortavan.cancerprevent.adapter.CollectAdapter;
import com.dortavan.cancerprevent.base.BaseActivity;
import com.dortavan.cancerprevent.http.HttpRequest;
import com.dortavan.cancerprevent.http.VolleyArrayUtil;
import com.dortavan.cancerprevent.model.Collect;
import com.dortavan.cancerprevent.util.JsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class MyCollectActivity extends BaseActivity{
	
	private ListView mListView;
	/**
	 * Set only in the response callback; the adapter and the click listener both index into this
	 * same list by row position, so they stay in step.
	 */
	private List<Collect> collects;
	
	private Button noBtn;

	@Override
	protected void showDialog(String message) {
		super.showDialog(message);
	}

	@Override
	protected void dismissDialog() {
		super.dismissDialog();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initTransitionAnim() {
		super.initTransitionAnim();
	}

	@Override
	protected void init() {
		super.init();
		topLayout.setBackgroundColor(getResources().getColor(R.color.cancer_topbar_red_bg));
		titleTV.setText("我的收藏");
		titleTV.setTextColor(Color.WHITE);
		backBtn.setText("");
		
		mListView = (ListView) findViewById(R.id.m_collect_list);
		noBtn = (Button) findViewById(R.id.no_btn);
		// The request is asynchronous, so the list stays unbound until the response arrives.
		getCollects();
	}
	
	private void initData(){
		mListView.setAdapter(new CollectAdapter(this, collects,requestQueue));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Items whose type is exactly "baike" open BaikeActivity with id and title; every
				// other type, including null, opens ActionActivity.
				if("baike".equals(collects.get(position).getType())){
					Intent it = new Intent(MyCollectActivity.this,BaikeActivity.class);
					it.putExtra("id", collects.get(position).getFid());
					it.putExtra("title", collects.get(position).getTitle());
					startActivity(it);
				}else{
					Intent it = new Intent(MyCollectActivity.this,ActionActivity.class);
					it.putExtra("id", collects.get(position).getFid());
					// out is true once sign-ups reach capacity, e.g. quantity 30 with max 30 gives
					// true, while 29 with max 30 gives false.
					it.putExtra("out", collects.get(position).getQuantity()>=collects.get(position).getMaxPeopleNum());
					it.putExtra("need_signup", collects.get(position).isNeedSignUp());
					startActivity(it);
				}
			}
		});
	}

	@Override
	protected int getRid(String type, String name) {
		return super.getRid(type, name);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
	}

	@Override
	protected void showInfoDialog() {
		super.showInfoDialog();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
	
	private void getCollects(){
		Map<String, String> map = new HashMap<String, String>();
		VolleyArrayUtil newsUtil = new VolleyArrayUtil(HttpRequest.getCollects(), 
				new Response.Listener<JSONArray>() {
					
			@Override
			public void onResponse(JSONArray array) {
				collects = JsonUtils.getCollects(array.toString());
				// A null parse result or zero entries hides the list and shows noBtn; initData
				// runs only for a non-empty list.
				if(collects == null || collects.size()<=0){
					noBtn.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}else{
					initData();
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		}, map, this);
		// Sent on the queue inherited from BaseActivity, the same queue the adapter receives.
		requestQueue.add(newsUtil);
	}

}
