/*
 * Keeps one search session in fields. The search button resets the list and page to 1 and fetches
 * the first page, and pulling the list asks for the next page while canLoad holds. Each response
 * appends to baikes, which the adapter shows by reference. An empty page stops further loading
 * and, on page 1, swaps the list for the no-results button.
 */
package com.dortavan.cancerprevent.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortavan.cancerprevent.R;
import com.dortavan.cancerprevent.adapter.BaikeAdapter;
import com.dortavan.cancerprevent.base.BaseActivity;
import com.dortavan.cancerprevent.http.HttpRequest;
import com.dortavan.cancerprevent.http.VolleyArrayUtil;
import com.dortavan.cancerprevent.model.Baike;
import com.dortavan.cancerprevent.util.ActivityUtil;
import com.dortavan.cancerprevent.util.JsonUtils;
import com.dortavan.cancerprevent.view.DropDownToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Searches encyclopedia entries by a typed word, one page at a time, and opens BaikeActivity for a
 * tapped row.
 */
public class SearchActivity extends BaseActivity {
	private EditText searchET;
	private DropDownToRefreshListView searchListView;
	private List<Baike> baikes=new ArrayList<Baike>();
	private BaikeAdapter mAdapter;
	private Button noBtn;
	/**
	 * The trimmed word of the last search, sent with every page request until the next search.
	 */
	private String keyword;
	/**
	 * The 1-based page number sent as "targPage".
	 */
	private int currentPage=1;
	/**
	 * False until a word has been searched, and again after the first empty page.
	 */
	private boolean canLoad=false;
	/**
	 * Time of the last "no more" toast. It is set at creation, so no toast shows in the first 2
	 * seconds.
	 */
	private long currentTime=System.currentTimeMillis();
	@Override
	protected void init() {
		super.init();
		topLayout.setBackgroundColor(getResources().getColor(R.color.cancer_topbar_red_bg));
		titleTV.setText("搜索");
		titleTV.setTextColor(Color.WHITE);
		backBtn.setText("");
		searchET=(EditText)findViewById(R.id.search_edit);
		editTexts.add(searchET);
		findViewById(R.id.search_go).setOnClickListener(this);
		noBtn=(Button)findViewById(R.id.no_btn);
		searchListView=(DropDownToRefreshListView)findViewById(R.id.search_list);
		mAdapter=new BaikeAdapter(this, baikes, requestQueue);
		searchListView.setAdapter(mAdapter);
		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent=new Intent(SearchActivity.this,BaikeActivity.class);
				intent.putExtra("title",baikes.get(arg2).getTitle());
				intent.putExtra("id",baikes.get(arg2).getId());
				startActivity(intent);
			}
		});
		searchListView.setOnLoadListener(new DropDownToRefreshListView.OnLoadListener() {
			@Override
			public void onLoad() {
				if(canLoad){
					// For example, after page 1 has loaded, a pull asks for page 2.
					currentPage++;
					getBaikeSearchList();
				}else if(System.currentTimeMillis()-currentTime>2*1000){
					// At most one "no more content" toast every 2 seconds while the user keeps pulling.
					Toast.makeText(SearchActivity.this, "没有更多内容", Toast.LENGTH_LONG).show();
					currentTime=System.currentTimeMillis();
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.search_go:
			// A new word starts again from page 1 with an empty list.
			ActivityUtil.hideKeyBoard(this, searchET);
			// The word is trimmed, so a word of only spaces counts as empty.
			keyword=searchET.getText().toString().trim();
			baikes.clear();
			// Cleared before the new request so rows of the old word don't mix with the new
			// results.
			mAdapter.notifyDataSetChanged();
			currentPage=1;
			// An empty word makes no request and shows the no-results button straight away.
			canLoad=!keyword.equals("");
			if(!canLoad){
				noBtn.setVisibility(View.VISIBLE);
				searchListView.setVisibility(View.GONE);
			}else{
				getBaikeSearchList();
			}
			break;
		}
	}
	/**
	 * Sends the word as "keyword" and currentPage as "targPage"; the answer is an array of entries.
	 */
	private void getBaikeSearchList(){
		showDialog("loading...");
		Map<String, String> params=new HashMap<String, String>();
		params.put("keyword", keyword);
		// Sent as decimal text, for example "3" for the third page.
		params.put("targPage", currentPage+"");
		VolleyArrayUtil jsonRequest=new VolleyArrayUtil(HttpRequest.getBaikeSearchList(),
				new Response.Listener<JSONArray>(){
			@Override
			public void onResponse(JSONArray response) {
				List<Baike> page=JsonUtils.getBaikes(response.toString());
				// A null from the parser is handled like an empty page.
				if(page!=null&&page.size()>0){
					baikes.addAll(page);
					mAdapter.notifyDataSetChanged();
					noBtn.setVisibility(View.GONE);
					searchListView.setVisibility(View.VISIBLE);
				}else{
					// From here on, pulls only show the toast. If a later page runs out, the rows
					// already shown are kept.
					canLoad=false;
					if(currentPage==1){
						noBtn.setVisibility(View.VISIBLE);
						searchListView.setVisibility(View.GONE);
					}
				}
				// Called in both branches so the loading dialog closes whatever the page held; the
				// error listener closes it too.
				dismissDialog();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				dismissDialog();
			}
		},params,this);
		requestQueue.add(jsonRequest);
	}
}
