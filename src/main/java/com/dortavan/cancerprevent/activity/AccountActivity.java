/*
 * Shows the signed-in user's account details and opens the password change screen on request.
 * onCreate starts an account request. Its success callback parses the JSON into an Account and
 * fills the WeChat and phone text views, while a failure only shows a network error toast. Most
 * overrides here just call the parent.
 */
package com.dortavan.cancerprevent.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortavan.cancerprevent.MyApplication;
import com.dortavan.cancerprevent.R;
import com.dortavan.cancerprevent.base.BaseActivity;
import com.dortavan.cancerprevent.http.HttpRequest;
import com.dortavan.cancerprevent.http.VolleyUtil;
import com.dortavan.cancerprevent.model.Account;
import com.dortavan.cancerprevent.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AccountActivity extends BaseActivity{
	
	private RelativeLayout editPwdLayout;
	private TextView weixinTV;
	private TextView phoneTV;
	/**
	 * Null until the getAccount response arrives. initData reads it, so initData must only run
	 * after this field is assigned.
	 */
	private Account account;
	
	@Override
	protected void showDialog(String progressMsg) {
		super.showDialog(progressMsg);
	}

	@Override
	protected void dismissDialog() {
		super.dismissDialog();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The request is asynchronous, so the WeChat and phone views stay unfilled until its
		// success callback runs.
		getAccount();
	}
	
	@Override
	protected void initTransitionAnim() {
		super.initTransitionAnim();
	}
	@Override
	protected void init() {
		super.init();
		topLayout.setBackgroundColor(getResources().getColor(R.color.cancer_topbar_red_bg));
		titleTV.setText("帐号与安全");
		titleTV.setTextColor(Color.WHITE);
		backBtn.setText("");
		weixinTV=(TextView)findViewById(R.id.weixin_account);
		phoneTV=(TextView)findViewById(R.id.phone);
		editPwdLayout=(RelativeLayout)findViewById(R.id.edit_pwd_layout);
		// Only this row gets a click listener here. onClick handles just this id, after
		// super.onClick has seen the click.
		editPwdLayout.setOnClickListener(this);
	}
	
	private void initData(){
		weixinTV.setText(account.getWechat());
		phoneTV.setText(account.getMobilePhone());
	}
	
	protected int getRid(String type,String name) {
		return super.getRid(type,name );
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
		Intent intent;
		switch (v.getId()) {           
		    case R.id.edit_pwd_layout:
		    	// Without an access token, the user is sent to LoginActivity instead, and break
		    	// skips the password screen.
		    	if(MyApplication.accessToken==null){
		    		Toast.makeText(this, "没有权限,请登录后再使用", Toast.LENGTH_LONG).show();
		    		intent=new Intent(this,LoginActivity.class);
		    		startActivity(intent);
		    		break;
		    	}
		    	
		    	intent=new Intent(this,RePwdActivity.class);
		    	// Passes the key "sourse" with the value "repwd" to RePwdActivity. Any code that
		    	// reads this extra must use this exact spelling.
		    	intent.putExtra("sourse", "repwd");
				startActivity(intent);
				break;
		}
	}
	
	/**
	 * 帐号信息
	 */
	private void getAccount() {

		// The map is empty, so the request sends no parameters. The endpoint comes from
		// HttpRequest.getAccount.
		Map<String, String> paraValues = new HashMap<String, String>();
		
		VolleyUtil jsonRequest = new VolleyUtil(HttpRequest.getAccount(),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						
						// JsonUtils.getAccount parses the response text, and initData then copies
						// two fields of the result to the views.
						account=JsonUtils.getAccount(response.toString());
						initData();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// On failure, account stays null and initData is not called, so the views
						// keep their earlier text.
						Toast.makeText(AccountActivity.this, "网络异常,请稍后再试", Toast.LENGTH_LONG).show();
					}
				}, paraValues);														
		requestQueue.add(jsonRequest);
	}
	
	
}
