/*
 * Paged list of articles for the category id passed as "id", titled with the "title" extra.
 * onCreate loads page 1, and each load request from DropDownToRefreshListView asks for the next
 * page while canLoad is true. Every page's items are appended to the one baikes list. The adapter
 * is built on that list once and only notified afterwards, so row positions match list indexes in
 * the click handler. An empty page stops further loading, and an empty first page swaps the list
 * for noBtn.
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
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortavan.cancerprevent.R;
import com.dortavan.cancerprevent.adapter.BaikeAdapter;
import com.dortavan.cancerprevent.base.BaseActivity;
import com.dortavan.cancerprevent.http.HttpRequest;
import com.dortavan.cancerprevent.http.VolleyArrayUtil;
import com.dortavan.cancerprevent.http.VolleyUtil;
import com.dortavan.cancerprevent.model.Baike;
import com.dortavan.cancerprevent.util.JsonUtils;
import com.dortavan.cancerprevent.view.DropDownToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaikeListActivity extends BaseActivity {
	private DropDownToRefreshListView baikeListView;
	/**
	 * Grows by one page per response; the click handler reads it by row position.
	 */
	private List<Baike> baikes=new ArrayList<Baike>();
	/**
	 * One-based page number sent as "targPage": raised before each extra load and lowered again on
	 * error.
	 */
	private int currentPage=1;
	private BaikeAdapter mAdapter;
	/**
	 * Cleared when a page comes back empty and never set back to true in this class.
	 */
	private boolean canLoad=true;
	/**
	 * Time of the last "no more" toast, used to throttle it.
	 */
	private long currentTime=System.currentTimeMillis();
	private Button noBtn;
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
		getBaikeTypeListByPage(getIntent().getStringExtra("id"));
	}
	@Override
	protected void initTransitionAnim() {
		super.initTransitionAnim();
	}
	@Override
	protected void init() {
		super.init();
		topLayout.setBackgroundColor(getResources().getColor(R.color.cancer_topbar_red_bg));
		titleTV.setText(getIntent().getStringExtra("title"));
		titleTV.setTextColor(Color.WHITE);
		backBtn.setText("");
		baikeListView=(DropDownToRefreshListView)findViewById(R.id.baike_list);
		baikeListView.setOnLoadListener(new DropDownToRefreshListView.OnLoadListener() {
			@Override
			public void onLoad() {
				// For example, after page 3 has loaded, the next pull sets currentPage to 4 and
				// requests it.
				if(canLoad){
					currentPage++;
					getBaikeTypeListByPage(getIntent().getStringExtra("id"));
				}else{
					// Shows the toast at most once every 2 seconds (2*1000 ms); the timer starts
					// at creation, so a pull within the first 2 seconds shows nothing.
					if(System.currentTimeMillis()-currentTime>2*1000){
						Toast.makeText(BaikeListActivity.this, "没有更多内容", Toast.LENGTH_LONG).show();
						currentTime=System.currentTimeMillis();
					}
				}
			}
		});
		noBtn=(Button)findViewById(R.id.no_btn);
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
	private void getBaikeTypeList(String cid){
		Map<String, String> params=new HashMap<String, String>();
		VolleyUtil jsonRequest=new VolleyUtil(HttpRequest.getBaikeTypeList(cid),
				new Response.Listener<JSONObject>(){
			@Override
			public void onResponse(JSONObject response) {
				try {
					// Expects an object whose result.resultList holds the items, and replaces
					// baikes with a new adapter on each call, unlike the paged loader below.
					baikes=JsonUtils.getBaikes(response.getJSONObject("result").getString("resultList"));
					if(baikes!=null&&baikes.size()>0){
						baikeListView.setAdapter(new BaikeAdapter(BaikeListActivity.this, baikes, requestQueue));
						baikeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
								Intent intent=new Intent(BaikeListActivity.this,BaikeActivity.class);
								intent.putExtra("title",baikes.get(arg2).getTitle());
								intent.putExtra("id",baikes.get(arg2).getId());
								startActivity(intent);	
							}
						});
					}else{
						// An empty result hides the list and shows noBtn in its place.
						noBtn.setVisibility(View.VISIBLE);
						baikeListView.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {	
			}	
		},params);
		requestQueue.add(jsonRequest);
	}
	/**
	 * Sends currentPage as "targPage". The loading dialog is dismissed on both success and error;
	 * an error takes currentPage back, so that page is asked for again.
	 */
	private void getBaikeTypeListByPage(String cid){
		// A dialog is shown for every page request, including later pulls, not just the first
		// load.
		showDialog("loading...");
		Map<String, String> params=new HashMap<String, String>();
		params.put("targPage", currentPage+"");
		VolleyArrayUtil jsonRequest=new VolleyArrayUtil(HttpRequest.getBaikeTypeListByPage(cid),
				new Response.Listener<JSONArray>(){
			@Override
			public void onResponse(JSONArray response) {
				baikes.addAll(JsonUtils.getBaikes(response.toString()));
				// The decision rests on this page's items, not on the running total; for example,
				// an empty page 2 after 10 items sets canLoad false and keeps those 10 rows on
				// screen.
				if(JsonUtils.getBaikes(response.toString())!=null&&JsonUtils.getBaikes(response.toString()).size()>0){
					// The first non-empty page creates the adapter and click handler; later pages
					// only notify, so the handler keeps reading the same growing list.
					if(mAdapter==null){
					mAdapter=new BaikeAdapter(BaikeListActivity.this, baikes, requestQueue);
					baikeListView.setAdapter(mAdapter);
					baikeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							Intent intent=new Intent(BaikeListActivity.this,BaikeActivity.class);
							intent.putExtra("title",baikes.get(arg2).getTitle());
							intent.putExtra("id",baikes.get(arg2).getId());
							startActivity(intent);	
						}
					});
					}else{
						mAdapter.notifyDataSetChanged();
					}
				}else{
					canLoad=false;
					// Only an empty first page shows the empty state; an empty later page just
					// stops loading.
					if(currentPage==1){
						noBtn.setVisibility(View.VISIBLE);
						baikeListView.setVisibility(View.GONE);
					}
				}
				// Runs after either branch, so the dialog closes whether or not items arrived.
				dismissDialog();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {	
				// the failed page is asked for again on the next pull
				currentPage--;
				dismissDialog();
			}	
		},params,this);
		requestQueue.add(jsonRequest);
	}
}
