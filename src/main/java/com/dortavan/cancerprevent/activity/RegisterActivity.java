/*
 * Runs three phone-and-captcha flows, chosen by the sourse intent extra: password recovery,
 * binding a phone to a WeChat login, and new registration. Tapping get_key_btn validates the
 * number and starts a 60-second countdown driven by handler messages. It then asks
 * ActivityUtil.isRegister about the number, and checkPhoneCallback either calls
 * ActivityUtil.getRegisterKey or stops the countdown with a toast. Tapping commit_btn checks the
 * agreement, the number and the captcha, then verifies the captcha with the server and on success
 * hands the phone and flow on to SetPwdActivity. The agreement text loads the protocol HTML once,
 * caches it and shows it in a reusable WebView dialog.
 */
package com.dortavan.cancerprevent.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortavan.cancerprevent.R;
import com.dortavan.cancerprevent.base.BaseActivity;
import com.dortavan.cancerprevent.callback.CheckPhoneCallback;
import com.dortavan.cancerprevent.callback.VoiceCallback;
import com.dortavan.cancerprevent.db.dao.WeixinTokenDao;
import com.dortavan.cancerprevent.http.HttpRequest;
import com.dortavan.cancerprevent.http.VolleyStringUtil;
import com.dortavan.cancerprevent.model.WeixinToken;
import com.dortavan.cancerprevent.util.ActivityUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

	private EditText accountET, keyET;
	private ImageButton getKeyBt;
	private Button commitBtn, agreeBtn;
	private TextView getKeyTV;
	/**
	 * Seconds left before get_key_btn is enabled again. It is set to 60 on each tap and lowered by
	 * one per SHOW_GETKEY_DURING message.
	 */
	private int getKeyDuring = 60;
	/**
	 * Used as the what code of the countdown messages, not as the delay; the delay is passed
	 * separately as 1000 ms.
	 */
	private final int SHOW_GETKEY_DURING = 1000;
	private final int REQUEST_SETPWD_CODE = 1;
	private TextView agreeTV;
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
		// The agreement choice is kept in the agree preference as open or close. Each start resets
		// it to open, so the box begins agreed and an earlier choice is not carried over.
		editor.putString("agree", "open").commit();
		getKeyBt = (ImageButton) findViewById(R.id.get_key_btn);
		getKeyTV = (TextView) findViewById(R.id.get_key_text);
		commitBtn = (Button) findViewById(R.id.commit_btn);
		accountET = (EditText) findViewById(R.id.account);
		keyET = (EditText) findViewById(R.id.key);
		agreeBtn = (Button) findViewById(R.id.agree_btn);
		agreeTV = (TextView) findViewById(R.id.agree_text);
		agreeTV.setText("  <<e爱健康用户注册协议>>");
		// The sourse extra picks the flow. login means recovery, which hides the agreement because
		// commit does not check it there. weixin means binding. Any other value, including no
		// extra at all, means registration.
		if ("login".equals(getIntent().getStringExtra("sourse"))) {
			titleTV.setText("忘记密码");
			agreeBtn.setVisibility(View.GONE);
			agreeTV.setVisibility(View.GONE);
		} else if ("weixin".equals(getIntent().getStringExtra("sourse"))) {
			titleTV.setText("绑定手机号");
		} else {
			titleTV.setText("注册新用户");
		}
		
		agreeTV.setOnClickListener(this);
		getKeyBt.setOnClickListener(this);
		commitBtn.setOnClickListener(this);
		agreeBtn.setOnClickListener(this);
		// Back goes to a fresh LoginActivity, the same as onBackPressed, instead of the screen
		// below.
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(RegisterActivity.this,
						LoginActivity.class));
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_from_right);
				finish();
			}
		});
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
		// Each message shows the count and queues the next one a second later before decrementing.
		// The label shows 60 after the first second, then 59, down to 1. The message after that
		// finds 0 and restores the button and its label, about 61 seconds after the tap.
		if (msg.what == SHOW_GETKEY_DURING) {
			if (getKeyDuring == 0) {
				getKeyBt.setEnabled(true);
				getKeyTV.setText("获取验证码");
			} else {
				getKeyTV.setText(getKeyDuring + "");
				sendMessageDelayed(SHOW_GETKEY_DURING, 1000);
				getKeyDuring--;
			}
		}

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
		startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
		finish();

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.commit_btn:
			// Recovery skips the agreement check; the other flows stop here while the box is
			// unchecked.
			if (!"login".equals(getIntent().getStringExtra("sourse"))) {
				if (preferences.getString("agree", "").equals("close")) {
					Toast.makeText(RegisterActivity.this, "请先同意用户注册协议",
							Toast.LENGTH_LONG).show();
					return;
				}
			}
			// The number is validated on trimmed text, while the captcha is only checked for being
			// non-empty. Both are sent trimmed.
			if (!ActivityUtil.isMobileNO(accountET.getText().toString().trim())) {
				Toast.makeText(RegisterActivity.this, "请输入正确手机号",
						Toast.LENGTH_LONG).show();
				return;
			}
			if (keyET.getText().toString().equals("")) {
				Toast.makeText(RegisterActivity.this, "请输入验证码",
						Toast.LENGTH_LONG).show();
				return;
			}
			userVerifyCaptcha(accountET.getText().toString().trim(), keyET
					.getText().toString().trim());
			break;
		case R.id.get_key_btn:
			if (!ActivityUtil.isMobileNO(accountET.getText().toString().trim())) {
				Toast.makeText(RegisterActivity.this, "请输入正确手机号",
						Toast.LENGTH_LONG).show();
				return;
			}
			// The button is disabled and the countdown started before the server answers.
			// checkPhoneCallback undoes both when the number doesn't suit the flow.
			getKeyBt.setEnabled(false);
			getKeyDuring = 60;
			sendMessageDelayed(SHOW_GETKEY_DURING, 1000);
			
			// Binding uses the openId of the first stored WeChat token row. With no rows only a
			// toast appears, and the countdown already started keeps the button disabled until it
			// reaches zero.
			if ("weixin".equals(getIntent().getStringExtra("sourse"))) {
				List<WeixinToken> tokens = new WeixinTokenDao(this)
						.rawQuery("select * from t_weixintoken", new String[0]);
				if (tokens.size()>0) {
					ActivityUtil.isRegister(accountET.getText().toString()
							.trim(), requestQueue, checkPhoneCallback, tokens.get(0).getOpenId());
				} else {
					Toast.makeText(this, "openId不存在", Toast.LENGTH_LONG).show();
				}
			} else {
				ActivityUtil.isRegister(accountET.getText().toString().trim(),
						requestQueue, checkPhoneCallback, null);
			}
			
			break;
		case R.id.agree_btn:
			// Flips the stored agreement and swaps the button's check icon to match.
			if (preferences.getString("agree", "").equals("open")) {
				editor.putString("agree", "close").commit();
				agreeBtn.setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(R.drawable.bugou), null,
						null, null);
			} else {
				editor.putString("agree", "open").commit();
				agreeBtn.setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(R.drawable.gou), null, null,
						null);
			}
			break;
		case R.id.agree_text:
			getProtocol();
			break;

		default:
			break;
		}
	}

	/**
	 * Any success response, whatever its body, opens SetPwdActivity. It passes the phone as read
	 * from the field at that moment and the same sourse, so the next screen continues the same
	 * flow. This screen finishes, so back from there does not return here.
	 */
	private void userVerifyCaptcha(String mobilePhone, String captcha) {
		Map<String, String> form = new HashMap<String, String>();
		form.put("mobilePhone", mobilePhone);
		form.put("captcha", captcha);

		VolleyStringUtil jsonRequest = new VolleyStringUtil(
				HttpRequest.userVerifyCaptcha(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Intent intent = new Intent(RegisterActivity.this,
								SetPwdActivity.class);
						intent.putExtra("phone", accountET.getText().toString()
								.trim());
						intent.putExtra("sourse", getIntent()
								.getStringExtra("sourse"));
						startActivity(intent);
						finish();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// No HTTP response means a network failure. Otherwise the JSON message
						// field of the error body is shown, and a body without one only prints a
						// stack trace.
						if (error.networkResponse == null) {
							Toast.makeText(RegisterActivity.this, "网络异常,请稍后再试", Toast.LENGTH_LONG).show();
							return;
						}
						byte[] htmlBodyBytes = error.networkResponse.data;
						try {
							JSONObject jsonObject = new JSONObject(new String(
									htmlBodyBytes));
							Toast.makeText(RegisterActivity.this,
									jsonObject.getString("message"),
									Toast.LENGTH_LONG).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, form);
		requestQueue.add(jsonRequest);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Closes this screen when an activity started with REQUEST_SETPWD_CODE reports RESULT_OK;
		// super is not called.
		if (RESULT_OK == resultCode) {
			if(requestCode == REQUEST_SETPWD_CODE){
				this.finish();
			}
		}
	}

	/**
	 * Holds the protocol HTML after the first successful fetch. It stays null after a failed
	 * fetch, so the next tap on the agreement text requests it again.
	 */
	private String protocol = null;
	private void getProtocol() {
		if (protocol != null) {
			showRecommendActionDialog(protocol);
		} else {
			Map<String, String> form = new HashMap<String, String>();
			VolleyStringUtil jsonRequest = new VolleyStringUtil(
					HttpRequest.getProtocol(),
					new Response.Listener<String>() {
						@Override
						public void onResponse(String result) {
							protocol = result;
							showRecommendActionDialog(protocol);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {

						}
					}, form);
			requestQueue.add(jsonRequest);
		}
	}

	private Dialog dialog;

	/**
	 * The dialog and its WebView are built only on the first call. Later calls just show the
	 * existing dialog without reloading, so the response passed then is not used.
	 */
	private void showRecommendActionDialog(String response) {
		if (dialog != null) {
			dialog.show();
		} else {
			dialog = new Dialog(this, R.style.Transparent);
			View dialogView = getLayoutInflater().inflate(
					R.layout.dialog_action, null);
			ImageButton closeBtn = (ImageButton) dialogView
					.findViewById(R.id.close_btn);
			WebView mWebView = (WebView) dialogView
					.findViewById(R.id.m_webview);
			ActivityUtil.initWebView(mWebView);
			// The charset is given in the MIME type because the encoding argument is null.
			mWebView.loadData(response,
					"text/html; charset=UTF-8", null);
			closeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});
			dialog.setContentView(dialogView);
			dialog.show();
		}
	}

	/**
	 * Maps the registration state of the number to the next step. Recovery goes on only for a
	 * registered number, while binding and registration go on only for an unregistered one. When
	 * the number doesn't fit, the button is re-enabled and the pending countdown message removed,
	 * which stops the count.
	 */
	private CheckPhoneCallback checkPhoneCallback = new CheckPhoneCallback() {

		@Override
		public void unregistered() {
			if ("login".equals(getIntent().getStringExtra("sourse"))) {
				getKeyBt.setEnabled(true);
				removeMessages(SHOW_GETKEY_DURING);
				Toast.makeText(RegisterActivity.this, "该手机号未注册",
						Toast.LENGTH_LONG).show();
			} else if ("weixin".equals(getIntent().getStringExtra("sourse"))) {
				ActivityUtil.getRegisterKey(accountET.getText().toString()
						.trim(), requestQueue, getKeyCallback);
			} else {
				ActivityUtil.getRegisterKey(accountET.getText().toString()
						.trim(), requestQueue, getKeyCallback);
			}
		}

		@Override
		public void binded() {
		

		}
		
		// A number reported as unbound goes straight to ActivityUtil.getRegisterKey, whatever the
		// flow.
		@Override
		public void unbinded() {
			ActivityUtil.getRegisterKey(accountET.getText().toString()
					.trim(), requestQueue, getKeyCallback);
			
		}

		@Override
		public void otherBinded() {
		

		}

		@Override
		public void registered() {
			if ("login".equals(getIntent().getStringExtra("sourse"))) {
				ActivityUtil.getRegisterKey(accountET.getText().toString()
						.trim(), requestQueue, getKeyCallback);
			} else if ("weixin".equals(getIntent().getStringExtra("sourse"))) {
				getKeyBt.setEnabled(true);
				removeMessages(SHOW_GETKEY_DURING);
				Toast.makeText(RegisterActivity.this, "该手机号已注册",
						Toast.LENGTH_LONG).show();
			} else {
				getKeyBt.setEnabled(true);
				removeMessages(SHOW_GETKEY_DURING);
				Toast.makeText(RegisterActivity.this, "该手机号已注册",
						Toast.LENGTH_LONG).show();
			}
		}

	};

	private VoiceCallback callback = new VoiceCallback() {

		@Override
		public void failure() {
			if ("login".equals(getIntent().getStringExtra("sourse"))) {
				getKeyBt.setEnabled(true);
				removeMessages(SHOW_GETKEY_DURING);
				Toast.makeText(RegisterActivity.this, "该手机号未注册",
						Toast.LENGTH_LONG).show();
			} else if ("weixin".equals(getIntent().getStringExtra("sourse"))) {
				ActivityUtil.getRegisterKey(accountET.getText().toString()
						.trim(), requestQueue, getKeyCallback);
			} else {
				ActivityUtil.getRegisterKey(accountET.getText().toString()
						.trim(), requestQueue, getKeyCallback);
			}
		}

		@Override
		public void success() {
			if ("login".equals(getIntent().getStringExtra("sourse"))) {
				ActivityUtil.getRegisterKey(accountET.getText().toString()
						.trim(), requestQueue, getKeyCallback);
			} else if ("weixin".equals(getIntent().getStringExtra("sourse"))) {
				getKeyBt.setEnabled(true);
				removeMessages(SHOW_GETKEY_DURING);
				Toast.makeText(RegisterActivity.this, "该手机号已注册",
						Toast.LENGTH_LONG).show();
			} else {
				getKeyBt.setEnabled(true);
				removeMessages(SHOW_GETKEY_DURING);
				Toast.makeText(RegisterActivity.this, "该手机号已注册",
						Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/**
	 * Only reports by toast how ActivityUtil.getRegisterKey ended. A failure leaves the countdown
	 * running, so a resend waits until it ends.
	 */
	private VoiceCallback getKeyCallback = new VoiceCallback() {
		
		@Override
		public void success() {
			
			Toast.makeText(RegisterActivity.this, "获取验证码成功",
					Toast.LENGTH_LONG).show();
		}
		
		@Override
		public void failure() {
			Toast.makeText(RegisterActivity.this, "获取验证码失败,请重新发送",
					Toast.LENGTH_LONG).show();
		}
	};

}
