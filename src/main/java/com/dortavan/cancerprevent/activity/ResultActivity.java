/*
 * Shows one questionnaire's suggestion page. init sets the title from the "title" extra or a
 * default and prepares the WebView, then onCreate loads the result address for the "id" extra.
 */
package com.dortavan.cancerprevent.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;

import com.dortavan.cancerprevent.R;
import com.dortavan.cancerprevent.base.BaseActivity;
import com.dortavan.cancerprevent.http.HttpRequest;
import com.dortavan.cancerprevent.util.ActivityUtil;

/**
 * Suggestion page for one completed questionnaire (the "id" extra) in a WebView.
 */
public class ResultActivity extends BaseActivity {

	private WebView mWebview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must follow super.onCreate, since mWebview is assigned only in init.
		mWebview.loadUrl(HttpRequest.getResult(getIntent().getStringExtra("id")));
	}

	@Override
	protected void init() {
		super.init();
		topLayout.setBackgroundColor(getResources().getColor(R.color.cancer_topbar_red_bg));
		// Only a missing extra falls back to the default title; an empty string is used as given.
		if (getIntent().getStringExtra("title") != null) {
			titleTV.setText(getIntent().getStringExtra("title"));
		} else {
			titleTV.setText("检测结论");
		}
		titleTV.setTextColor(Color.WHITE);
		backBtn.setText("");
		mWebview = (WebView) findViewById(R.id.m_webview);
		ActivityUtil.initWebView(mWebview);
	}
}
