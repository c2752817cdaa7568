/*
 * Lets a signed-in user change their password. init wires the views: show_pwd_btn reveals the new
 * password only while a finger moves over it, and show_btn toggles it on and off. A tap on
 * commit_btn requires both fields to be filled, then posts the trimmed old and new passwords
 * through userModifyPwd. A true answer replaces the password in the local user record and closes
 * the screen. Any other answer, or an HTTP error, shows a toast and leaves the user on the screen
 * to try again.
 */
package com.dortavan.cancerprevent.activity;

import android.graphics.Color;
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

public class RePwdActivity extends BaseActivity {

	private EditText oldPwdET, pwdET;
	private Button commitBtn;
	private ImageButton showPwdBtn;
	/**
	 * True while show_btn has switched the new password to plain text; it decides which way the
	 * next tap flips the field and the button's icon.
	 */
	private boolean seePwd = false;
	private ImageButton seePwdBtn;
	private String sourse;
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
	}

	@Override
	protected void initTransitionAnim() {
		super.initTransitionAnim();
	}

	@Override
	protected void init() {
		super.init();
		topLayout.setBackgroundColor(getResources().getColor(R.color.cancer_topbar_red_bg));
		titleTV.setTextColor(Color.WHITE);
		titleTV.setText("修改密码");
		backBtn.setText("");
		commitBtn = (Button) findViewById(R.id.commit_btn);
		oldPwdET = (EditText) findViewById(R.id.old_pwd);
		pwdET = (EditText) findViewById(R.id.pwd);
		editTexts.add(pwdET);
		showPwdBtn = (ImageButton) findViewById(R.id.show_pwd_btn);
		// Only ACTION_MOVE shows the text, so the first press, the release and any other action
		// mask it again. Returning false leaves the event unconsumed, so the button's own touch
		// handling still runs.
		showPwdBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					pwdET.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					pwdET.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}

				// Puts the cursor after the last character, so typing continues at the end after
				// the input type changes.
				Editable etable = pwdET.getText();
				Selection.setSelection(etable, etable.length());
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
		switch (v.getId()) {
		case R.id.show_btn:
			// Only this toggle updates seePwd. A touch on show_pwd_btn masks the field again even
			// while seePwd is true.
			if (seePwd) {
				seePwd = false;
				seePwdBtn.setImageResource(R.drawable.hwgk01);
				pwdET.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			} else {
				seePwd = true;
				seePwdBtn.setImageResource(R.drawable.hwgk02);
				pwdET.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}
			Editable etable = pwdET.getText();
			Selection.setSelection(etable, etable.length());
			break;
		case R.id.commit_btn:
			// The emptiness checks use the raw text while the values sent are trimmed. A field
			// holding only spaces passes here and reaches the server as an empty string.
			if (oldPwdET.getText().toString().equals("")) {
				Toast.makeText(this, "请输入当前密码", Toast.LENGTH_LONG).show();
				return;
			}
			if (pwdET.getText().toString().equals("")) {
				Toast.makeText(this, "请输入新密码", Toast.LENGTH_LONG).show();
				return;
			}
				userModifyPwd(oldPwdET.getText().toString().trim(), pwdET
						.getText().toString().trim());
			break;

		default:
			break;
		}
	}

	private void userRegister(String phone, String key, String pwd) {
		Map<String, String> form = new HashMap<String, String>();
		form.put("mobilePhone", phone);
		form.put("password", pwd);
		form.put("captcha", key);

		VolleyStringUtil jsonRequest = new VolleyStringUtil(
				HttpRequest.userRegister(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}, form);
		requestQueue.add(jsonRequest);
	}
	private void weixinRegister(String phone, String key, String pwd) {
		Map<String, String> form = new HashMap<String, String>();
		form.put("mobilePhone", phone);
		form.put("password", pwd);
		form.put("nickname", MyApplication.weixinUser.getNickname());
		form.put("captcha", key);
		form.put("openId", MyApplication.weixinUser.getOpenid());
		form.put("icon", MyApplication.weixinUser.getHeadimgurl());
		form.put("source", "wechat");
		VolleyStringUtil jsonRequest = new VolleyStringUtil(
				HttpRequest.weixinRegister(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}, form);
		requestQueue.add(jsonRequest);
	}

	private void userMissPwd(String phone, String key, String pwd) {
		Map<String, String> form = new HashMap<String, String>();
		form.put("mobilePhone", phone);
		form.put("password", pwd);
		form.put("captcha", key);

		VolleyStringUtil jsonRequest = new VolleyStringUtil(
				HttpRequest.userMissPwd(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, form);
		requestQueue.add(jsonRequest);
	}

	/**
	 * Posts oldPassword and newPassword as form fields through VolleyBooleanUtil, whose listener
	 * gets the server's answer as a Boolean.
	 */
	private void userModifyPwd(String oPwd, String nPwd) {
		Map<String, String> form = new HashMap<String, String>();
		form.put("oldPassword", oPwd);
		form.put("newPassword", nPwd);
		// The anonymous listener reads the new password through this final copy.
		final String ss = nPwd;
		VolleyBooleanUtil jsonRequest = new VolleyBooleanUtil(
				HttpRequest.userModifyPwd(), new Response.Listener<Boolean>() {
					@Override
					public void onResponse(Boolean result) {
						// Any answer other than true is a refused change.
						if (!result) {
							Toast.makeText(RePwdActivity.this, "密码修改失败", Toast.LENGTH_LONG).show();
							return;
						}
						// The local password is replaced only after the server accepts the change.
						// The record is matched by the name kept in the loginName preference.
						User user  = new User();
						user.setName(preferences.getString("loginName", ""));
						user.setPwd(ss);
						new UserDao(RePwdActivity.this).updateUser(user);
						Toast.makeText(RePwdActivity.this, "密码修改成功!", Toast.LENGTH_LONG).show();
						// Finishing happens only on success; after a refusal the user stays here
						// with both fields still filled.
						finish();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Volley leaves networkResponse null when no HTTP response arrived, for
						// example on a timeout or with no connection, so there is no body to read.
						if (error.networkResponse == null) {
							Toast.makeText(RePwdActivity.this, "网络异常,请稍后再试", Toast.LENGTH_LONG).show();
							return;
						}
						// The error body is read as a JSON object and its message field is shown
						// as is. If the body isn't JSON or lacks that field, the exception is only
						// printed and no toast appears.
						byte[] htmlBodyBytes = error.networkResponse.data;
						try {
							JSONObject jsonObject = new JSONObject(new String(
									htmlBodyBytes));
							Toast.makeText(RePwdActivity.this,
									jsonObject.getString("message"),
									Toast.LENGTH_LONG).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, form);
		requestQueue.add(jsonRequest);
	}
}
