/*
 * Shows one article in a WebView and lets the user share it or mark it as a favourite. onCreate
 * requests the article info for the "id" extra. The response sets the favourite flag and icon,
 * keeps url, title, summary and picture for sharing, and loads the page. The collect button uses
 * the favourite field to choose between adding and cancelling, and only a reply with status "ok"
 * flips the field and the icon.
 */
package com.dortavan.cancerprevent.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortavan.cancerprevent.R;
import com.dortavan.cancerprevent.base.BaseActivity;
import com.dortavan.cancerprevent.dialog.ShareDialog;
import com.dortavan.cancerprevent.http.HttpRequest;
import com.dortavan.cancerprevent.http.VolleyUtil;
import com.dortavan.cancerprevent.util.ActivityUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaikeActivity extends BaseActivity {
	private WebView mWebview;
	private String url;
	private String title;
	private String summary;
	private String picture;
	/**
	 * Starts false, so until the info response says otherwise a tap on collect tries to add.
	 */
	private boolean favorite=false;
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
		// The article id comes from the intent extra "id"; addCollect and cancelCollect read the
		// same extra again.
		getBaikeWebview(getIntent().getStringExtra("id"));
	}
	@Override
	protected void initTransitionAnim() {
		super.initTransitionAnim();
	}
	@Override
	protected void init() {
		super.init();
		topLayout.setBackgroundColor(getResources().getColor(R.color.cancer_topbar_red_bg));
		// The share and collect buttons are made visible here and routed to this activity's
		// onClick.
		shareBtn.setVisibility(View.VISIBLE);
		collectBtn.setVisibility(View.VISIBLE);
		backBtn.setText("");
		mWebview=(WebView)findViewById(R.id.m_webview);
		ActivityUtil.initWebView(mWebview);
		shareBtn.setOnClickListener(this);
		collectBtn.setOnClickListener(this);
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
		switch(v.getId()){
		case R.id.share_btn:
			initShareDialog();
			break;
		case R.id.collect_btn:
			// The choice rests on the local flag, which changes only on an "ok" reply, so a failed
			// request leaves the flag and icon as they were.
			if(favorite){
				cancelCollect();
			}else{
				addCollect();
			}
			break;
		}
	}
	private void addCollect(){
		Map<String, String> params=new HashMap<String, String>();
		// Adding sends the id as "fid" with type "baike" in the params, while cancelling puts the
		// id into the URL and sends no params.
		params.put("fid", getIntent().getStringExtra("id"));
		params.put("type", "baike");
		VolleyUtil jsonRequest=new VolleyUtil(HttpRequest.addCollect(),
				new Response.Listener<JSONObject>(){
			@Override
			public void onResponse(JSONObject response) {
				try {
					// On any status other than "ok", the server's message is shown only if the
					// reply has one; a reply without "status" throws JSONException, which is
					// caught and printed.
					if(response.getString("status").equals("ok")){
						Toast.makeText(BaikeActivity.this, "收藏成功", Toast.LENGTH_LONG).show();
						collectBtn.setImageResource(R.drawable.shoou);
						favorite=true;
					}else{
						if(response.has("message")){
							Toast.makeText(BaikeActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
						}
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
	private void cancelCollect(){
		Map<String, String> params=new HashMap<String, String>();
		VolleyUtil jsonRequest=new VolleyUtil(HttpRequest.cancelCollect(getIntent().getStringExtra("id")),
				new Response.Listener<JSONObject>(){
			@Override
			public void onResponse(JSONObject response) {
				try {
					if(response.getString("status").equals("ok")){
						Toast.makeText(BaikeActivity.this, "取消收藏成功", Toast.LENGTH_LONG).show();
						collectBtn.setImageResource(R.drawable.shoucang);
						favorite=false;
					}else{
						if(response.has("message")){
							Toast.makeText(BaikeActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
						}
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
	private void getBaike(String cid){
		Map<String, String> params=new HashMap<String, String>();
		VolleyUtil jsonRequest=new VolleyUtil(HttpRequest.getBaike(cid),
				new Response.Listener<JSONObject>(){
			@Override
			public void onResponse(JSONObject response) {
				
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {	
			}	
		},params);
		requestQueue.add(jsonRequest);
	}
	private void getBaikeWebview(String cid){
		Map<String, String> params=new HashMap<String, String>();
		VolleyUtil jsonRequest=new VolleyUtil(HttpRequest.getBaikeUrl(cid),
				new Response.Listener<JSONObject>(){
			@Override
			public void onResponse(JSONObject response) {
				try {
					// "favorited" is applied only when present and not the text "null"; otherwise
					// the flag stays false and the icon keeps its layout default. For example,
					// {"favorited":true} sets the flag and shows the shoou icon.
					if(response.has("favorited")&&!response.getString("favorited").equals("null")){
						favorite=response.getBoolean("favorited");
						if(favorite){
							collectBtn.setImageResource(R.drawable.shoou);
						}else{
							collectBtn.setImageResource(R.drawable.shoucang);
						}
					}
					// These fields are kept for the share dialog; a missing title, summary or
					// picture is shared empty and does not stop the page load.
					url=HttpRequest.returnPublicApi(response.getString("pageUrl"));
					title=response.optString("title");
					summary=response.optString("summary");
					picture=response.optString("picture");
					// The page loads only after all share fields are set, so sharing from a loaded
					// page always has this response's values.
					mWebview.loadUrl(url);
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
	private void initShareDialog(){
		// Uses whatever url, title, summary and picture the info response has stored; a tap before
		// it arrives passes nulls.
		ShareDialog shareDialog=new ShareDialog(this,R.style.authDialog);
		shareDialog.setData(url, title, summary, picture);
		Window dialogWindow=shareDialog.getWindow();
		dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
		dialogWindow.setGravity(Gravity.BOTTOM);
		shareDialog.show();
	}
}
