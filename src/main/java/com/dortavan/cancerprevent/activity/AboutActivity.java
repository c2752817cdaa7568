/*
 * Sets up the red title bar and the WebView inside init, then loads the about page's address from
 * HttpRequest into it.
 */
package com.dortavan.cancerprevent.activity;

import android.graphics.Color;
import android.webkit.WebView;

import com.dortavan.cancerprevent.R;
import com.dortavan.cancerprevent.base.BaseActivity;
import com.dortavan.cancerprevent.http.HttpRequest;
import com.dortavan.cancerprevent.util.ActivityUtil;

/**
 * The "about us" page in a WebView.
 */
public class AboutActivity extends BaseActivity {

	private WebView mWebview;

	@Override
	protected void init() {
		super.init();
		topLayout.setBackgroundColor(getResources().getColor(R.color.cancer_topbar_red_bg));
		titleTV.setText("关于我们");
		titleTV.setTextColor(Color.WHITE);
		backBtn.setText("");
		mWebview = (WebView) findViewById(R.id.m_webview);
		// The WebView is configured before loadUrl so that the first page already loads with these
		// settings.
		ActivityUtil.initWebView(mWebview);
		mWebview.loadUrl(HttpRequest.getAboutUrl());
	}
}
