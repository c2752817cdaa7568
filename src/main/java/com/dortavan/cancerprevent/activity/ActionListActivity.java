/*
 * Fetches the full list of actions from the server once when the screen is built and shows them in
 * a list whose rows open ActionActivity. init styles the top bar, finds the ListView and starts
 * the request. The response callback stores the parsed list in the actions field and only then
 * binds the adapter and click handler, so both read the same list. A null or empty parse result
 * leaves the ListView with no adapter, and a network error does nothing; most other overrides just
 * forward to BaseActivity.
 */
package com.dortavan.cancerprevent.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortavan.cancerprevent.R;
import com.dortavan.cancerprevent.adapter.ActionAdapter;
import com.dortavan.cancerprevent.base.BaseActivity;
import com.dortavan.cancerprevent.http.HttpRequest;
import com.dortavan.cancerprevent.http.VolleyArrayUtil;
import com.dortavan.cancerprevent.model.Action;
import com.dortavan.cancerprevent.util.JsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ActionListActivity extends BaseActivity {
	private ListView actionListView;
	/**
	 * Set only by the response callback; the click handler indexes it by row position, so it has
	 * to be the same list the adapter was given.
	 */
	private List<Action> actions;
	@Override
	protected void showDialog(String msg) {
		super.showDialog(msg);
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
		titleTV.setText("活动信息");
		titleTV.setTextColor(Color.WHITE);
		backBtn.setText("");
		actionListView=(ListView)findViewById(R.id.action_list);
		// The request is asynchronous, so the list stays blank until the response callback runs.
		getActionList();
	}
	private void initListView(){
		// The adapter shares the activity's request queue rather than creating its own.
		actionListView.setAdapter(new ActionAdapter(this, actions,requestQueue));
		actionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent=new Intent(ActionListActivity.this,ActionActivity.class);
				intent.putExtra("id", actions.get(arg2).getId());
				intent.putExtra("quantity",actions.get(arg2).getQuantity());
				// True once sign-ups reach or pass the limit; for example 20 sign-ups with a
				// maximum of 20 gives true, and 19 gives false.
				intent.putExtra("out",actions.get(arg2).getSignUpNum()>=actions.get(arg2).getMaxPeopleNum());
				intent.putExtra("need_signup",actions.get(arg2).isNeedSignUp());
				startActivity(intent);
			}
		});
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
	private void getActionList(){
		Map<String, String> params=new HashMap<String, String>();
		VolleyArrayUtil jsonRequest=new VolleyArrayUtil(HttpRequest.getAllAction(),new Response.Listener<JSONArray>(){

			@Override
			public void onResponse(JSONArray response) {
				actions=JsonUtils.getActions(response.toString());
				// The adapter and click listener are bound only when at least one action was
				// parsed, so a click can never index an empty list.
				if(actions!=null&&actions.size()>0){
					initListView();
				}
			}	
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
			}	
		}, params, this);
		// Adding to the queue sends the request; onResponse runs later, after init has returned.
		requestQueue.add(jsonRequest);
	}
}
