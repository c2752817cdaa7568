/*
 * Shows an organiser page. init styles the title bar and prepares the WebView, and onCreate then
 * loads the address built from the "id" extra.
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
 * Page of the organiser of the campaign whose id comes in the "id" extra, in a WebView.
 */
public class CompanyActivity extends BaseActivity {

	private WebView mWebview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must follow super.onCreate, because mWebview is only assigned in init and stays
		// null until init has run.
		mWebview.loadUrl(HttpRequest.getCompanyUrl(getIntent().getStringExtra("id")));
	}

	@Override
	protected void init() {
		super.init();
		topLayout.setBackgroundColor(getResources().getColor(R.color.cancer_topbar_red_bg));
		titleTV.setText("机构介绍");
		titleTV.setTextColor(Color.WHITE);
		backBtn.setText("");
		mWebview = (WebView) findViewById(R.id.m_webview);
		ActivityUtil.initWebView(mWebview);
	}
}
