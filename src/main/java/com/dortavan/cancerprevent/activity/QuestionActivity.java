/*
 * Shows a quiz page in a WebView. It loads a random quiz when the "type" extra is "random", and
 * otherwise the quiz chosen by the "id" extra. init sets the title, configures the WebView and
 * exposes a MyJs object to page scripts under the name "rgg". The page can then load the next quiz
 * through showDialog, or show a result text in a native dialog through alert.
 */
package com.dortavan.cancerprevent.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortavan.cancerprevent.R;
import com.dortavan.cancerprevent.base.BaseActivity;
import com.dortavan.cancerprevent.http.HttpRequest;
import com.dortavan.cancerprevent.http.VolleyUtil;
import com.dortavan.cancerprevent.util.ActivityUtil;
import com.dortavan.cancerprevent.util.MyAlertDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QuestionActivity extends BaseActivity{

	private WebView mWebview;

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
        // "random" is compared from the literal's side, so a missing type extra is safe and falls
        // through to loading by id.
        if ("random".equals(getIntent().getStringExtra("type"))) {
			mWebview.loadUrl(HttpRequest.doRandomQuestion());
		}else {
			mWebview.loadUrl(HttpRequest.doQuestion(getIntent().getStringExtra("id")));
		}
        

    }
 
    @Override
    protected void initTransitionAnim() {
        super.initTransitionAnim();
    }
 
	@Override
    protected void init() {
        super.init();
        topLayout.setBackgroundColor(getResources().getColor(R.color.cancer_topbar_red_bg));
        // Falls back to a fixed title when the "title" extra is absent.
        if (getIntent().getStringExtra("title")!=null) {
			titleTV.setText(getIntent().getStringExtra("title"));
		}
        else {
			titleTV.setText("健康游戏");
		}
        titleTV.setTextColor(Color.WHITE);
        backBtn.setText("");
        mWebview = (WebView) findViewById(R.id.m_webview);
    	ActivityUtil.initWebView(mWebview);
    	MyJs jo = new MyJs();
    	// Scripts on the page call the bridge as rgg.showDialog() and rgg.alert(text). Only the
    	// methods annotated with @JavascriptInterface are reachable from the page.
    	mWebview.addJavascriptInterface(jo, "rgg");
    }
   
    @Override
    protected int getRid(String tagName, String resName) {
        return super.getRid(tagName, resName);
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
    public void onClick(View view) {
        super.onClick(view);
    }
    
	private void doQuestion()
	{
		Map<String, String> params = new HashMap<String, String>();
		VolleyUtil jsonRequest = new VolleyUtil(HttpRequest.doQuestion(getIntent().getStringExtra("id")), new Response.Listener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject response) {
				
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		}, params);
		requestQueue.add(jsonRequest);
	}
    
	public class MyJs
	{

		/**
		 * The confirm button's listener takes no action of its own.
		 */
		DialogInterface.OnClickListener successClick = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
		}; 
		/**
		 * Called from the page to load a new quiz from the same source chosen in onCreate. The page
		 * calls it on the bridge thread, so the load is posted to the UI thread that owns the WebView.
		 */
		@JavascriptInterface
		public void showDialog()
		{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if ("random".equals(getIntent().getStringExtra("type"))) {
						mWebview.loadUrl(HttpRequest.doRandomQuestion());
					}else {
						mWebview.loadUrl(HttpRequest.doQuestion(getIntent().getStringExtra("id")));
					}
				}
			});
		}
		
		@JavascriptInterface
		public void alert(String str)
		{
			// Shows the text sent by the page as the message of a dialog with a fixed title and a
			// single confirm button.
			MyAlertDialog.showDialog(QuestionActivity.this, "结果", str, "确定", successClick);
		}
	}
    
    
}
