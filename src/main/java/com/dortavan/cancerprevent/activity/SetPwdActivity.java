/*
 * Collects a password for a phone number passed in by the previous step and sends it to the
 * server, choosing the request from the "sourse" extra. "login" resets a forgotten password,
 * "weixin" registers and binds the WeChat user held in MyApplication, and anything else registers
 * plainly. Each success path stores the phone and password through UserDao, starts LoginActivity
 * with "account", "pwd" and "login"=true, sets RESULT_OK and finishes. Both the back button and
 * the system back key return to RegisterActivity, passing "sourse" along. The password can be
 * revealed by toggling show_btn or by dragging on show_pwd_btn.
 */
package com.dortavan.cancerprevent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortavan.cancerprevent.MyApplication;
import com.dortavan.cancerprevent.R;
import com.dortavan.cancerprevent.base.BaseActivity;
import com.dortavan.cancerprevent.db.dao.UserDao;
import com.dortavan.cancerprevent.http.HttpRequest;
import com.dortavan.cancerprevent.http.VolleyBooleanUtil;
import com.dortavan.cancerprevent.http.VolleyStringUtil;
import com.dortavan.cancerprevent.model.User;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPwdActivity extends BaseActivity{
	
	private ImageButton seePwdBtn,showPwdBtn;
	private EditText pwdET;
	private Button commitBtn;
	/**
	 * Toggle state for show_btn, where false means masked. The touch listener on showPwdBtn
	 * changes the input type without updating this flag.
	 */
	private boolean seePwd=false;
	
	private String sourse;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initTransitionAnim() {
		super.initTransitionAnim();
	}

	@Override
	protected void init() {
		super.init();
		titleTV.setText("输入密码");
		backBtn.setText("上一步");
		// Going back returns to the previous step, RegisterActivity, with the same "sourse".
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(SetPwdActivity.this,RegisterActivity.class);
				intent.putExtra("sourse", getIntent().getStringExtra("sourse"));
				startActivity(intent);
				// The animation pair is applied right after startActivity, which is when
				// overridePendingTransition takes effect. finish then removes this screen so back
				// does not return to it.
				overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
				finish();
			}
		});
		
		commitBtn=(Button) findViewById(R.id.commit_btn);
		
		pwdET=(EditText) findViewById(R.id.pwd);
		editTexts.add(pwdET);
		showPwdBtn=(ImageButton) findViewById(R.id.show_pwd_btn);
		showPwdBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_MOVE shows the text. DOWN, UP and CANCEL all mask it, so the
				// password is visible only while a finger moves on the button.
				if(event.getAction()==MotionEvent.ACTION_MOVE){
					pwdET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}else{
					pwdET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				Editable etable = pwdET.getText();
				// After the input type changes, the caret is put back at the end of the text so
				// typing continues after the last character.
				Selection.setSelection(etable, etable.length());
				// Returning false leaves the event unconsumed, so the view's other handlers can
				// still receive it.
				return false;
			}
		});
		commitBtn.setOnClickListener(this);
		
		seePwdBtn = (ImageButton) findViewById(R.id.show_btn);
		seePwdBtn.setOnClickListener(this);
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
	
	/**
	 * Same as the back button: returns to RegisterActivity with the same "sourse".
	 */
	@Override
	public void onBackPressed() {
		Intent intent=new Intent(SetPwdActivity.this,RegisterActivity.class);
		intent.putExtra("sourse", getIntent().getStringExtra("sourse"));
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
		finish();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.show_btn:
			// Each click flips seePwd and swaps the icon and the input type together, so the icon
			// matches the flag this handler keeps.
			if(seePwd){
				seePwd=false;
				seePwdBtn.setImageResource(R.drawable.hwgk01);
				pwdET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}else{
				seePwd=true;
				seePwdBtn.setImageResource(R.drawable.hwgk02);
				pwdET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}
			Editable etable = pwdET.getText();
			Selection.setSelection(etable, etable.length());
			break;
			
		case R.id.commit_btn:
			// A field that is empty once trimmed is rejected, as the password is sent trimmed.
			if(pwdET.getText().toString().trim().equals("")){
				Toast.makeText(SetPwdActivity.this, "请输入密码", Toast.LENGTH_LONG).show();
			}else{
				// Comparing against the literal avoids a null check, so a missing "sourse" falls
				// through to plain registration. The "phone" extra is passed on as received, with
				// no check here.
				if("login".equals(getIntent().getStringExtra("sourse"))){
					userMissPwd(getIntent().getStringExtra("phone"),pwdET.getText().toString().trim());
				}else if("weixin".equals(getIntent().getStringExtra("sourse"))){
					weixinRegister(getIntent().getStringExtra("phone"),pwdET.getText().toString().trim());
				}else{
					userRegister(getIntent().getStringExtra("phone"),pwdET.getText().toString().trim());
				}
			}
			break;
		}
	}
	
	
	// 用户注册
	private void userRegister(final String phone,final String pwd){
		// Sends the phone and trimmed password as form fields. On success the local user record is
		// updated before LoginActivity starts with the same credentials and login=true. setResult
		// is called before finish, which it must precede for RESULT_OK to reach the caller.
		Map<String, String> form = new HashMap<String, String>();
		form.put("mobilePhone", phone);
		form.put("password", pwd);
		VolleyStringUtil jsonRequest = new VolleyStringUtil(HttpRequest.userRegister(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						User user=new User();
						user.setName(phone);
						user.setPwd(pwd);
						new UserDao(SetPwdActivity.this).updateUser(user);
						Toast.makeText(SetPwdActivity.this, "恭喜你,注册成功!", Toast.LENGTH_LONG).show();
						Intent intent=new Intent(SetPwdActivity.this,LoginActivity.class);
						intent.putExtra("account",phone);
						intent.putExtra("pwd",pwd);
						intent.putExtra("login", true);
						startActivity(intent);
						setResult(RESULT_OK);
						finish();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// no response body on timeouts or missing connection
						if(error.networkResponse==null){
							Toast.makeText(SetPwdActivity.this, "网络异常,请稍后再试", Toast.LENGTH_LONG).show();
							return;
						}
						byte[] htmlBodyBytes=error.networkResponse.data;
						try {
							// The error body is decoded with the platform default charset and
							// parsed as JSON, and its "message" field is shown. A body that is not
							// JSON or lacks "message" throws JSONException, which is only printed,
							// so no toast appears.
							Toast.makeText(SetPwdActivity.this, new JSONObject(new String(htmlBodyBytes)).getString("message"), Toast.LENGTH_LONG).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, form);
		requestQueue.add(jsonRequest);
	}

	
	// 微信用户注册
	private void weixinRegister(final String phone,final String pwd){
		
		Map<String, String> form = new HashMap<String, String>();
		form.put("mobilePhone", phone);
		form.put("password", pwd);
		// MyApplication.weixinUser is read here and again on success, so it must be set before
		// this path runs. Its nickname, openid and head image URL go into the form together with
		// source "wechat".
		form.put("nickname", MyApplication.weixinUser.getNickname());
		form.put("openId", MyApplication.weixinUser.getOpenid());
		form.put("icon", MyApplication.weixinUser.getHeadimgurl());
		form.put("source", "wechat");
		
		VolleyStringUtil jsonRequest = new VolleyStringUtil(HttpRequest.weixinRegister(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						User user=new User();
						user.setName(phone);
						user.setPwd(pwd);
						// Unlike plain registration, the stored user also keeps the WeChat openid.
						user.setOpenId(MyApplication.weixinUser.getOpenid());
						new UserDao(SetPwdActivity.this).updateUser(user);
						Toast.makeText(SetPwdActivity.this, "绑定成功", Toast.LENGTH_LONG).show();
						Intent intent=new Intent(SetPwdActivity.this,LoginActivity.class);
						intent.putExtra("account",phone);
						intent.putExtra("pwd",pwd);
						intent.putExtra("login", true);
						startActivity(intent);
						setResult(RESULT_OK);
						finish();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// no response body on timeouts or missing connection
						if(error.networkResponse==null){
							Toast.makeText(SetPwdActivity.this, "网络异常,请稍后再试", Toast.LENGTH_LONG).show();
							return;
						}
						// Same handling as in userRegister: a body without a JSON "message"
						// produces no toast.
						byte[] htmlBodyBytes=error.networkResponse.data;
						try {
							Toast.makeText(SetPwdActivity.this, new JSONObject(new String(htmlBodyBytes)).getString("message"), Toast.LENGTH_LONG).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, form);
		requestQueue.add(jsonRequest);
	}
	
	
	// 密码重置
	private void userMissPwd(final String phone,final String nPwd){
		
		// Resets the password for the phone using the same form keys as registration but a
		// different endpoint. On success setResult comes before the toast and the switch to
		// LoginActivity, and still before finish.
		Map<String, String> form = new HashMap<String, String>();
		form.put("mobilePhone", phone);
		form.put("password", nPwd);
		VolleyStringUtil jsonRequest = new VolleyStringUtil(HttpRequest.userMissPwd(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						User user=new User();
						user.setName(phone);
						user.setPwd(nPwd);
						new UserDao(SetPwdActivity.this).updateUser(user);
						setResult(RESULT_OK);
						Toast.makeText(SetPwdActivity.this, "密码设置成功", Toast.LENGTH_LONG).show();
						Intent intent=new Intent(SetPwdActivity.this,LoginActivity.class);
						intent.putExtra("account",phone);
						intent.putExtra("pwd",nPwd);
						intent.putExtra("login", true);
						startActivity(intent);
						finish();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// no response body on timeouts or missing connection
						if(error.networkResponse==null){
							Toast.makeText(SetPwdActivity.this, "网络异常,请稍后再试", Toast.LENGTH_LONG).show();
							return;
						}
						byte[] htmlBodyBytes=error.networkResponse.data;
						try {
							Toast.makeText(SetPwdActivity.this, new JSONObject(new String(htmlBodyBytes)).getString("message"), Toast.LENGTH_LONG).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, form);
		requestQueue.add(jsonRequest);
	}
	
	
	
	// 密码修改
	private void userModifyPwd(final String oPwd,final String nPwd){
		// Sends the old and new passwords, with no phone number, through VolleyBooleanUtil. A
		// successful response only shows a toast, with no stored-user update or navigation.
		Map<String, String> form = new HashMap<String, String>();
		form.put("oldPassword", oPwd);
		form.put("newPassword", nPwd);
		VolleyBooleanUtil jsonRequest = new VolleyBooleanUtil(HttpRequest.userModifyPwd(),
				new Response.Listener<Boolean>() {
					@Override
					public void onResponse(Boolean response) {
						Toast.makeText(SetPwdActivity.this, "密码修改成功!", Toast.LENGTH_LONG).show();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// no response body on timeouts or missing connection
						if(error.networkResponse==null){
							Toast.makeText(SetPwdActivity.this, "网络异常,请稍后再试", Toast.LENGTH_LONG).show();
							return;
						}
						byte[] htmlBodyBytes=error.networkResponse.data;
						try {
							// Error handling matches the other requests: a generic toast when
							// there is no response, otherwise the body's "message".
							Toast.makeText(SetPwdActivity.this, new JSONObject(new String(htmlBodyBytes)).getString("message"), Toast.LENGTH_LONG).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, form);
		requestQueue.add(jsonRequest);
	}
	
}
