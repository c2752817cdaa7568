/*
 * Shows the signed-in user's activities, fetched once as a JSON array when the screen is set up.
 * init styles the title bar and starts the request; on success the parsed orders are bound to an
 * OrderAdapter, and tapping an item opens OrderActivity with that order's id. On a network error
 * the list is hidden and noBtn is shown instead.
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
import com.dortavan.cancerprevent.adapter.OrderAdapter;
import com.dortavan.cancerprevent.base.BaseActivity;
import com.dortavan.cancerprevent.http.HttpRequest;
import com.dortavan.cancerprevent.http.VolleyArrayUtil;
import com.dortavan.cancerprevent.model.Order;
import com.dortavan.cancerprevent.util.JsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class MyActionActivity extends BaseActivity{
	private ListView actionListView;
	/**
	 * Backs both the adapter and the item click handler, so a list position maps straight to an
	 * entry here.
	 */
	private List<Order> orders;
	private Button noBtn;
	/**
	 * This and the other one-line overrides only call the BaseActivity version.
	 */
	@Override
	protected void showDialog(String content) {
		super.showDialog(content);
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
		titleTV.setText("我的活动");
		titleTV.setTextColor(Color.WHITE);
		// Clears the back button's label, leaving only its background or icon.
		backBtn.setText("");
		actionListView=(ListView) findViewById(R.id.m_action_list);
		noBtn=(Button) findViewById(R.id.no_btn);
		getMyActionList();
	}
	@Override
	protected int getRid(String tag, String fileName) {
		return super.getRid(tag, fileName);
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
	
	private void getMyActionList() {
		Map<String, String> form = new HashMap<String, String>();
		VolleyArrayUtil jsonRequest = new VolleyArrayUtil(
				HttpRequest.getMyAction(), new Response.Listener<JSONArray>() {

					@Override
					public void onResponse(JSONArray response) {
						
						orders = JsonUtils.getOrders(response.toString());
						// An empty or null result leaves the list without an adapter, and noBtn
						// stays hidden, since only the error path shows it.
						if(orders!=null&&orders.size()>0){
							initListView();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						noBtn.setVisibility(View.VISIBLE);
						actionListView.setVisibility(View.GONE);
					}
				}, form, this);
		requestQueue.add(jsonRequest);

	}
	private void initListView(){
		// The adapter gets the activity's request queue, so any requests it makes share that
		// queue.
		actionListView.setAdapter(new OrderAdapter(this, orders,requestQueue));
		actionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent=new Intent(MyActionActivity.this,OrderActivity.class);
				// arg2 is the tapped row's position; for example, tapping the third row sends
				// orders.get(2).getId() as the "id" extra.
				intent.putExtra("id", orders.get(arg2).getId());
				startActivity(intent);
				
			}
		});
	}
}
