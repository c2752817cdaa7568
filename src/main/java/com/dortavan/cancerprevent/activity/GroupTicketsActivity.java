/*
 * Shows the coupons of one group. onCreate reads the "groupId" extra and queues a Volley request
 * on the shared requestQueue. The JSON reply is parsed into mGroup, and then initData fills the
 * title, the description text and the coupon list. initData writes to views that init looks up,
 * and it runs later from the asynchronous response listener.
 */
package com.dortavan.cancerprevent.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortavan.cancerprevent.R;
import com.dortavan.cancerprevent.adapter.GroupCouponsAdapter;
import com.dortavan.cancerprevent.base.BaseActivity;
import com.dortavan.cancerprevent.http.HttpRequest;
import com.dortavan.cancerprevent.http.VolleyUtil;
import com.dortavan.cancerprevent.model.Group;
import com.dortavan.cancerprevent.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 组下的券列表
 */
public class GroupTicketsActivity extends BaseActivity{

	/**
	 * Null until the group response arrives. It is read only in initData, which the response
	 * listener calls right after assigning it.
	 */
	private Group mGroup;
	private TextView descriptionTV;
	private ListView mlist;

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
		getTicketsByGroup(getIntent().getStringExtra("groupId"));
	}

	@Override
	protected void initTransitionAnim() {
		super.initTransitionAnim();
	}

	@Override
	protected void init() {
		super.init();
		topLayout.setBackgroundColor(getResources().getColor(R.color.cancer_topbar_red_bg));
		backBtn.setText("");
		descriptionTV = (TextView) findViewById(R.id.description);
		mlist = (ListView) findViewById(R.id.coupons_list);
	}
	
	private void initData(){
		titleTV.setText(mGroup.getName());
		titleTV.setTextColor(getResources().getColor(R.color.white));
		// The text is rendered as HTML, so "<br/>" starts a new line. A group named "A" with
		// description "b" shows "A说明:" on one line and "b" on the next. Any markup inside the
		// description is also interpreted.
		descriptionTV.setText(Html.fromHtml(mGroup.getName()+"说明:<br/>"+mGroup.getDescription()));
		// The adapter receives the group's coupon flow list as parsed from the response.
		mlist.setAdapter(new GroupCouponsAdapter(this, mGroup.getCouponFlows()));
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
	
	private void getTicketsByGroup(String groupId){

		// The form is empty, so the group id reaches the server only through the URL that
		// HttpRequest.getTicketsByGroup builds.
		Map<String, String> form = new HashMap<String, String>();
		VolleyUtil jsonRequest = new VolleyUtil(HttpRequest.getTicketsByGroup(groupId),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						mGroup = JsonUtils.getGroup(response.toString());
						initData();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, form);
		// Adding the request to the queue starts it. onCreate returns before any group data is on
		// screen.
		requestQueue.add(jsonRequest);
	}
}
