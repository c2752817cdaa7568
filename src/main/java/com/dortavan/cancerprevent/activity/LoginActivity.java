/*
 * Runs the login screen: it fetches the server public key in onCreate, then logs in by account and
 * password, through WeChat, or as a guest, and checks for app updates. An account login encrypts
 * the password with MyApplication.publicKey, posts it, saves the returned tokens to t_token and
 * MyApplication, then calls getGroup, which opens HomeActivity or VIPActivity depending on whether
 * any groups come back. WeChat login reuses a stored WeChat token or sends an auth request through
 * MyApplication.api, so registerToWeixin must run first. Network replies arrive as Volley or
 * RequestExecutor callbacks, and the state they share lives in static MyApplication fields and the
 * preferences editor.
 */
package com.dortavan.cancerprevent.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortavan.cancerprevent.MyApplication;
import com.dortavan.cancerprevent.R;
import com.dortavan.cancerprevent.auto.DialogHelper;
import com.dortavan.cancerprevent.auto.UpdateManager;
import com.dortavan.cancerprevent.base.BaseActivity;
import com.dortavan.cancerprevent.db.dao.TokenDao;
import com.dortavan.cancerprevent.db.dao.UserDao;
import com.dortavan.cancerprevent.db.dao.WeixinTokenDao;
import com.dortavan.cancerprevent.http.HttpRequest;
import com.dortavan.cancerprevent.http.RequestExecutor;
import com.dortavan.cancerprevent.http.StudyHttpRequest;
import com.dortavan.cancerprevent.http.VolleyArrayUtil;
import com.dortavan.cancerprevent.http.VolleyStringUtil;
import com.dortavan.cancerprevent.http.VolleyUtil;
import com.dortavan.cancerprevent.model.SystemConfig;
import com.dortavan.cancerprevent.model.Token;
import com.dortavan.cancerprevent.model.User;
import com.dortavan.cancerprevent.model.WeixinToken;
import com.dortavan.cancerprevent.util.ActivityUtil;
import com.dortavan.cancerprevent.util.Base64;
import com.dortavan.cancerprevent.util.JsonUtils;
import com.dortavan.cancerprevent.util.SignUtils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity{
	private TextView registerTV,rePwdTV;
	private Button commitBtn,weixinLoginBtn,youkeLoginBtn,registerBtn;
	private EditText accountET,pwdET;
	private ImageButton showPwdBtn,seePwdBtn;
	/**
	 * Rows read from t_token in the login response; a non-empty list means the first row is
	 * updated rather than a new one inserted.
	 */
	private List<Token> tokens;
	/**
	 * Tracks the toggle state of seePwdBtn: true while the password is shown as plain text.
	 */
	private boolean seePwd=false;
	/**
	 * Filled by getConfig's response; only the "android_version" entry is used.
	 */
	private List<SystemConfig> configs;
	/**
	 * This and the other one-line overrides up to onBackPressed only call the BaseActivity version
	 * and add no behavior.
	 */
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
		
		 // Runs before any click can reach weixinLogin, which needs MyApplication.api.
		 registerToWeixin();
		 // Asynchronous: until the response arrives MyApplication.publicKey may still be null,
		 // which the commit button checks.
		 getPublicKey();
		 // Clears any account left in the shared application state by an earlier session.
		 MyApplication.account=null;
		 
		 System.out.println(ActivityUtil.getScreenWidth(this));//屏幕宽
		 System.out.println(ActivityUtil.getScreenHeight(this));//屏幕高
		 System.out.println(ActivityUtil.getScreenDensity(this));//屏幕density
		 System.out.println(ActivityUtil.getScreenDensityDpi(this));//屏幕densityDpi
	}
	@Override
	protected void initTransitionAnim() {
		super.initTransitionAnim();
	}
	@Override
	protected void init() {
		super.init();
		// With the "login" extra set, the screen logs in at once with the passed account and pwd,
		// and none of the views below are looked up or given listeners.
		if(getIntent().getBooleanExtra("login", false)){
			Login(getIntent().getStringExtra("account"), getIntent().getStringExtra("pwd"));
		}else{
			titleTV.setText("登录");
			backBtn.setVisibility(View.INVISIBLE);
			weixinLoginBtn=(Button) findViewById(R.id.weixin_login_btn);
			youkeLoginBtn=(Button) findViewById(R.id.youke_login_btn);
			rePwdTV=(TextView) findViewById(R.id.re_pwd);
			registerTV=(TextView) findViewById(R.id.register);
			commitBtn=(Button) findViewById(R.id.commit_btn);
			accountET=(EditText) findViewById(R.id.account);
			pwdET=(EditText) findViewById(R.id.pwd);
			editTexts.add(accountET);
			editTexts.add(pwdET);
			showPwdBtn=(ImageButton) findViewById(R.id.show_pwd_btn);
			// Shows the password only while the finger moves on the button; down, up and every
			// other action mask it again.
			showPwdBtn.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						pwdET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD); 
			        } else {
			        	pwdET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); 
			        }
					Editable etable = pwdET.getText();
					// Puts the cursor back after the last character once the input type has
					// changed.
					Selection.setSelection(etable, etable.length());
					// Returning false leaves the event unconsumed, so the view's own touch
					// handling still runs.
					return false;
				}
			});
			
			youkeLoginBtn.setOnClickListener(this);
			commitBtn.setOnClickListener(this);
			registerTV.setOnClickListener(this);
			rePwdTV.setOnClickListener(this);
			weixinLoginBtn.setOnClickListener(this);
			accountET.setText(preferences.getString("loginName", ""));
			registerBtn=(Button) findViewById(R.id.register_btn);
			registerBtn.setVisibility(View.VISIBLE);
			registerBtn.setOnClickListener(this);
			seePwdBtn=(ImageButton) findViewById(R.id.show_btn);
			seePwdBtn.setOnClickListener(this);
		}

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
			
			// Each tap flips between masked (hwgk01) and plain text (hwgk02), then moves the
			// cursor to the end as in the touch listener.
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
		case R.id.commit_btn:// 提交
			// Without the server key the password cannot be encrypted, so the login is blocked, the
			// user is asked to check the network and the key is asked for again.
			if(MyApplication.publicKey==null){
				Toast.makeText(this, "加密失败,请检查网络",
						Toast.LENGTH_LONG).show();
				getPublicKey();
			}else{
				login();
			}
			break;
		case R.id.register:
		case R.id.register_btn:// 注册
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			// Finishing here drops the login screen from the back stack, so going back from
			// registration does not return to it.
			finish();
			break;
		case R.id.re_pwd:// 找回密码
			Intent intent2 = new Intent(this, RegisterActivity.class);
			// The "sourse" extra is the only difference from the register case; both open
			// RegisterActivity.
			intent2.putExtra("sourse", "login");
			startActivity(intent2);
			finish();
			break;
		case R.id.weixin_login_btn:
			weixinLogin();
			break;
		case R.id.youke_login_btn:
			// Guest mode: the "player" role is committed and any WeChat user is cleared before
			// HomeActivity opens.
			editor.putString("loginRole", "player").commit();
			MyApplication.weixinUser=null;
			Intent in = new Intent(LoginActivity.this, HomeActivity.class);
			startActivity(in);
			finish();
			break;
		default:
			break;
		}
	}
	private void login() {
		// The empty checks use the untrimmed text, so input made only of spaces passes them and is
		// sent trimmed, as an empty string.
		if (accountET.getText().toString().equals("")) {
			Toast.makeText(LoginActivity.this, "用户名不能为空", Toast.LENGTH_LONG)
					.show();
		} else if (pwdET.getText().toString().equals("")) {
			Toast.makeText(LoginActivity.this, "密码不能为空", Toast.LENGTH_LONG)
					.show();
		} else if(MyApplication.accessToken!=null){
			getGroup();
		}else {
			Login(accountET.getText().toString().trim(), pwdET.getText()
					.toString().trim());
		}

	}

	private void registerToWeixin() {
		MyApplication.api = WXAPIFactory.createWXAPI(this,
				"YOUR_WEIXIN_APP_ID", true);
	}

	private void weixinLogin() {
		List<WeixinToken> weixinTokens = new WeixinTokenDao(this).rawQuery(
				"select * from t_weixintoken", new String[] {});
		// Only the first stored WeChat token is used; with none stored, the user is sent to WeChat
		// to authorize.
		if (weixinTokens != null && weixinTokens.size() > 0) {
			getUserInfo(weixinTokens.get(0).getToken(), weixinTokens.get(0)
					.getOpenId());
		} else {
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "wechat_sdk_demo_test";
			MyApplication.api.sendReq(req);
		}
	}

	/**
	 * Encrypts pwd with the server public key, Base64-encodes it and sends it with the account in
	 * the auth request's form body. If encryption throws, the request is still sent with
	 * encryptData64 empty.
	 */
	private void Login(final String account, String pwd) {

		Map<String, String> form = new HashMap<String, String>();
		
		byte[] encryptData = null;
		String encryptData64 = "";
		try {
			encryptData = SignUtils.encrypt(pwd.getBytes(),
					MyApplication.publicKey);
			
            // The encrypted bytes pass through BigInteger.toByteArray before Base64 encoding, and
            // that result is what the auth request carries.
            encryptData64 = Base64.encodeBase64String(new BigInteger(encryptData).toByteArray());
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		VolleyUtil jsonRequest = new VolleyUtil(HttpRequest.auth(form, account,
				 encryptData64),
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							// JSONObject.getString throws when the key is missing, so a reply
							// without access_token ends in the catch below and the screen stays
							// open with no message.
							if (response.getString("access_token") != null) {
								// The stored token row, if any, is given this login's token, so
								// t_token keeps one row; a row is inserted only when there is none.
								tokens = new TokenDao(LoginActivity.this).rawQuery("select * from t_token", new String[0]);
								Token token = tokens.size() > 0 ? tokens.get(0) : new Token();
								token.setAccessToken(response
										.getString("access_token"));
								token.setRefreshToken(response
										.getString("refresh_token"));
								token.setAccount(account);
								// The login time is kept as a millisecond timestamp written as a
								// string.
								token.setLoginTime(System
										.currentTimeMillis() + "");
								if (tokens.size() > 0) {
									new TokenDao(LoginActivity.this).update(token);
								} else {
									new TokenDao(LoginActivity.this)
											.insert(token);
								}
								MyApplication.token = token;
								MyApplication.accessToken = response
										.getString("access_token");
								MyApplication.refreshToken = response
										.getString("refresh_token");
								// loginRole and loginName are committed here.
								editor.putString("loginRole", "user").commit();
								editor.putString("loginName", account).commit();

								getGroup();

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						// Any Volley error, network or HTTP status, gets this same message; the
						// fields are left as typed.
						Toast.makeText(LoginActivity.this, "登录失败,请检查帐号信息后重试",
								Toast.LENGTH_LONG).show();

					}
				}, form);
		requestQueue.add(jsonRequest);

	}

	/**
	 * Looks up the WeChat profile for a stored token; it either re-authorizes, enters as a
	 * WeChat-only user, or logs in with a linked local account.
	 */
	private void getUserInfo(String token, String openId) {
		ArrayList<NameValuePair> formparams = new ArrayList<NameValuePair>();

		RequestExecutor.doAsync(new StudyHttpRequest(HttpRequest
				.getWeixinUserInfo(token, openId), "get", formparams) {

			@Override
			protected void onSuccess(String response) {
				try {
					// A reply with errcode 42001 sends a fresh authorization request, the same as
					// onFailure; any other reply is parsed as the user.
					if (new JSONObject(response).has("errcode")
							&& new JSONObject(response).getInt("errcode") == 42001) {
						SendAuth.Req req = new SendAuth.Req();
						req.scope = "snsapi_userinfo";
						req.state = "wechat_sdk_demo_test";
						MyApplication.api.sendReq(req);
					} else {
						MyApplication.weixinUser = JsonUtils
								.getWeixinUser(response);
						List<User> users = new UserDao(LoginActivity.this)
								.rawQuery(
										"select * from t_user where openId = ?",
										new String[] { MyApplication.weixinUser
												.getOpenid() });
						// No local user has this openId, so the user enters the home screen with
						// the "weixin" role; otherwise the linked account's stored name and
						// password go through the normal Login flow.
						if (users.size() == 0) {
							startActivity(new Intent(LoginActivity.this,
									HomeActivity.class));
							editor.putString("loginRole", "weixin").commit();
							finish();
						} else {
							Login(users.get(0).getName(), users.get(0).getPwd());
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onFailure(String response) {
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = "wechat_sdk_demo_test";
				MyApplication.api.sendReq(req);
			}
		});

	}
	
	/**
	 * Stores the server's "android_version" config value in MyApplication.apk_version; if the key
	 * appears more than once, the last one wins.
	 */
	private void getConfig() {
		Map<String, String> form = new HashMap<String, String>();
		VolleyArrayUtil jsonRequest = new VolleyArrayUtil(
				HttpRequest.getConfig(), new Response.Listener<JSONArray>() {

					@Override
					public void onResponse(JSONArray response) {
						configs = JsonUtils.getConfigs(response.toString());
						for (SystemConfig config : configs) {
							if(config.getKey().equals("android_version")){
								MyApplication.apk_version=config.getValue();
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {

					}
				}, form, this);
		requestQueue.add(jsonRequest);

	}
	
	private void getGroup() {
		// Account logins and WeChat sessions are exclusive, so the WeChat user is cleared before
		// the group request.
		MyApplication.weixinUser=null;
		Map<String, String> form = new HashMap<String, String>();
		VolleyArrayUtil jsonRequest = new VolleyArrayUtil(
				HttpRequest.getGroup(), new Response.Listener<JSONArray>() {

					@Override
					public void onResponse(JSONArray response) {
						MyApplication.groups = JsonUtils.getGroups(response.toString());
						
						// A null or empty group list sends the user to VIPActivity instead of the
						// home screen; on a request error neither opens and the login screen
						// stays.
						if(MyApplication.groups!=null&&MyApplication.groups.size()>0){
							startActivity(new Intent(LoginActivity.this, HomeActivity.class));
							finish();
						}else{
							startActivity(new Intent(LoginActivity.this, VIPActivity.class));
							finish();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {

					}
				}, form, this);
		requestQueue.add(jsonRequest);
		

	}
	
	private void getPublicKey() {
		Map<String, String> form = new HashMap<String, String>();
		VolleyStringUtil jsonRequest = new VolleyStringUtil(
				HttpRequest.getPublicKey(), new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// The raw response body is kept as the key that Login passes to
						// SignUtils.encrypt; on error it keeps its old value, which may still be
						// null.
						MyApplication.publicKey=response;
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {

					}
				}, form);
		requestQueue.add(jsonRequest);

	}
	/**
	 * Created only when the user accepts an update, so it stays null until then and the callbacks
	 * check it before use.
	 */
	private ProgressDialog updateProgressDialog = null;
	/**
	 * Set by checkApkVersion; the callbacks below call back into it to download and install.
	 */
	private UpdateManager updateMan = null;

	/**
	 * Building the UpdateManager with appUpdateCb starts the flow; the callbacks below drive the
	 * dialogs.
	 */
	private void checkApkVersion(String url, boolean isManually) {
		// 检查应用的更新
		updateMan = new UpdateManager(this, appUpdateCb, url,
				isManually);

	}

	private UpdateManager.UpdateCallback appUpdateCb = new UpdateManager.UpdateCallback() {
		// 下载进度改变
		public void downloadProgressChanged(int progress) {
			// Progress reports that arrive before the dialog exists or after it closes are
			// ignored.
			if (updateProgressDialog != null
					&& updateProgressDialog.isShowing()) {
				updateProgressDialog.setProgress(progress);
			}
		}

		// 下载完成
		public void downloadCompleted(Boolean sucess, CharSequence errorMsg) {
			if (updateProgressDialog != null
					&& updateProgressDialog.isShowing()) {
				updateProgressDialog.dismiss();
			}

			// Only a successful download goes on to install; a failure offers a retry that resets
			// the bar to 0 and downloads again, while the other button just closes the dialog.
			if (sucess) {
				updateMan.update();
			} else {// 对话框：下载失败
				DialogHelper.Confirm(LoginActivity.this,
						R.string.dialog_error_title,
						R.string.dialog_downfailed_msg,
						R.string.dialog_downfailed_btndown,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (updateProgressDialog != null
										&& (!updateProgressDialog.isShowing())) {
									updateProgressDialog.setProgress(0);
									updateProgressDialog.show();
								}

								updateMan.downloadPackage();
							}
						}, R.string.dialog_downfailed_btnnext, null);
			}
		}

		// 下载取消
		public void downloadCanceled() {

		}

		// 检查更新完成
		public void checkUpdateCompleted(Boolean hasUpdate,
				CharSequence updateInfo) {
			// isLive comes from BaseActivity; the update dialog is shown only when it is set and
			// an update was found.
			if (isLive) {
				// 对话框：发现新版本
				if (hasUpdate) {
					// The message is built as dialog_update_msg, then updateInfo, then
					// dialog_update_msg2.
					DialogHelper
							.Confirm(
									LoginActivity.this,
									getText(R.string.dialog_update_title),
									new StringBuilder(
											getText(
													R.string.dialog_update_msg)
													.toString()).append(
											updateInfo).append(
											getText(
													R.string.dialog_update_msg2)
													.toString()).toString(),
									getText(R.string.dialog_update_btnupdate),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// 进度条：下载新版本
											updateProgressDialog = new ProgressDialog(
													LoginActivity.this);
											updateProgressDialog
													.setMessage(getText(R.string.dialog_downloading_msg));
											updateProgressDialog
													.setIndeterminate(false);
											updateProgressDialog
													.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
											// With a maximum of 100, each value from
											// downloadProgressChanged is shown as that many
											// hundredths of the bar.
											updateProgressDialog.setMax(100);
											updateProgressDialog.setProgress(0);
											updateProgressDialog.show();

											// 下载文件
											updateMan.downloadPackage();
										}
									},
									getText(R.string.dialog_update_btnnext),
									null);

				}
			}
		}
	};

}
