/*
 * Fetches a list of results from the server as soon as the screen is created and shows them in a
 * ListView through ResultAdapter. The response handler either installs the adapter and a row click
 * listener, or, when the parsed list is null or empty, hides the list and shows the no_btn view
 * instead. Tapping a row opens ResultActivity with that result's id and its questionnaire's title
 * as extras. The screen title comes from the "title" extra when one is supplied.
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
import com.dortavan.cancerprevent.adapter.ResultAdapter;
import com.dortavan.cancerprevent.base.BaseActivity;
import com.dortavan.cancerprevent.http.HttpRequest;
import com.dortavan.cancerprevent.http.VolleyArrayUtil;
import com.dortavan.cancerprevent.model.Result;
import com.dortavan.cancerprevent.util.JsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ResultListActivity extends BaseActivity{

	private ListView mListView;
	/**
	 * Filled only by the response handler. The row click listener indexes into this same list, so
	 * it must stay the list the adapter was built from.
	 */
	private List<Result> results;
	private Button noBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The response callback uses mListView and noBtn, so init must have assigned them before a
		// response arrives.
		getResultList();
	}

	@Override
	protected void initTransitionAnim() {
		super.initTransitionAnim();
	}

	@Override
	protected void init() {
		super.init();
		
		topLayout.setBackgroundColor(getResources().getColor(R.color.cancer_topbar_red_bg));
		// A missing "title" extra falls back to the fixed default title.
		if(getIntent().getStringExtra("title")!=null){
			titleTV.setText(getIntent().getStringExtra("title"));
		}else{
			titleTV.setText("结论列表");
		}
		
		titleTV.setTextColor(Color.WHITE);
		backBtn.setText("");
		
		mListView = (ListView) findViewById(R.id.m_list);
		noBtn=(Button) findViewById(R.id.no_btn);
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
	protected void showDialog(String content) {
		super.showDialog(content);
	}
	
	@Override
	protected void dismissDialog() {
		super.dismissDialog();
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

	
	private void getResultList(){
		Map<String, String> form = new HashMap<String, String>();

		// The form map is empty. The request gets this activity as its last argument and runs
		// asynchronously once it is added to requestQueue below.
		VolleyArrayUtil jsonRequest = new VolleyArrayUtil(HttpRequest.getResultList(),
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						results=JsonUtils.getResults(response.toString());
						if(results!=null&&results.size()>0){
							mListView.setAdapter(new ResultAdapter(ResultListActivity.this,results,requestQueue));
							mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
									Intent intent=new Intent(ResultListActivity.this,ResultActivity.class);
									// position maps straight into results because the adapter was
									// built from that list. getQuestionnaire() is dereferenced, so
									// every listed result needs a questionnaire.
									intent.putExtra("id", results.get(position).getId());
									intent.putExtra("title", results.get(position).getQuestionnaire().getTitle());
									startActivity(intent);
								}
							});
						}else{
							noBtn.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}, form, ResultListActivity.this);
		requestQueue.add(jsonRequest);
	}
}
