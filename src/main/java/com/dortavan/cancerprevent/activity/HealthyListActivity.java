/*
 * Lists health-test questions. onCreate queues a request for the question list, and the response
 * fills mListView through QuestionAdapter. Tapping a row opens QuestionActivity with that
 * question's id and title. If the response holds no questions, the list is hidden and noBtn is
 * shown in its place.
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
import com.dortavan.cancerprevent.adapter.QuestionAdapter;
import com.dortavan.cancerprevent.base.BaseActivity;
import com.dortavan.cancerprevent.http.HttpRequest;
import com.dortavan.cancerprevent.http.VolleyArrayUtil;
import com.dortavan.cancerprevent.model.Question;
import com.dortavan.cancerprevent.util.JsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 健康检测
 */
public class HealthyListActivity extends BaseActivity {

	private ListView mListView;
	/**
	 * Set by the response listener. The item click listener reads it at click time, so a position
	 * indexes the same list the adapter received.
	 */
	private List<Question> questions;
	private Button noBtn;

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
		getQuestionList();
	}

	@Override
	protected void initTransitionAnim() {
		super.initTransitionAnim();
	}

	@Override
	protected void init() {
		super.init();
		topLayout.setBackgroundColor(getResources().getColor(R.color.cancer_topbar_red_bg));
		titleTV.setText("健康测试");
		titleTV.setTextColor(Color.WHITE);
		backBtn.setText("");
		mListView = (ListView) findViewById(R.id.m_list);
		// noBtn stays hidden unless the response turns out to be empty.
		noBtn = (Button) findViewById(R.id.no_btn);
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

	private void getQuestionList() {

		Map<String, String> form = new HashMap<String, String>();
		VolleyArrayUtil jsonRequest = new VolleyArrayUtil(
				HttpRequest.getQuestionList(),
				new Response.Listener<JSONArray>() {

					@Override
					public void onResponse(JSONArray response) {
						questions = JsonUtils.getQuestions(response.toString());
						// A null result and an empty list are treated the same way.
						if (questions != null && questions.size() > 0) {
							// The adapter receives the activity's requestQueue, so any requests it
							// makes share this queue.
							mListView.setAdapter(new QuestionAdapter(
									HealthyListActivity.this, questions, requestQueue));
							mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									Intent intent = new Intent(HealthyListActivity.this, QuestionActivity.class);
									// QuestionActivity receives the clicked question's id and
									// title as the extras "id" and "title".
									intent.putExtra("id", questions.get(position).getId());
									intent.putExtra("title", questions.get(position).getTitle());
									startActivity(intent);
								}
							});
						} else {
							// The list is replaced by noBtn, so the screen does not stay on an
							// empty list.
							noBtn.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, form, this);
		requestQueue.add(jsonRequest);
	}
}
