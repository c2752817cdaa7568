/*
 * Base for the app's activities. On create it loads a layout named after the subclass, binds the
 * shared top-bar views, calls the init() hook and registers a receiver for several app-wide
 * broadcasts. Preferences and resources are static, set up by the first activity created and then
 * shared by all. Subclasses post work through the sendMessage helpers and override onHandleMessage
 * to receive it on the main thread. When a token-invalid broadcast reaches the resumed activity,
 * refreshToken asks the server for new tokens and either stores them or logs the user out.
 */
package com.dortavan.cancerprevent.base;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dortavan.cancerprevent.MyApplication;
import com.dortavan.cancerprevent.R;
import com.dortavan.cancerprevent.activity.LoginActivity;
import com.dortavan.cancerprevent.activity.SearchActivity;
import com.dortavan.cancerprevent.db.dao.TokenDao;
import com.dortavan.cancerprevent.http.HttpRequest;
import com.dortavan.cancerprevent.http.VolleyUtil;
import com.dortavan.cancerprevent.log.LogDebugger;
import com.dortavan.cancerprevent.model.Token;
import com.dortavan.cancerprevent.util.ActivityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends FragmentActivity implements View.OnClickListener {

	protected ImageButton collectBtn;
	protected Button backBtn;
	protected ImageButton searchBtn;
	protected ImageButton actionBtn;
	protected ImageButton shareBtn;
	protected TextView titleTV;
	protected RelativeLayout topLayout;
	private static String mPackageName;
	private static Resources mResources;
	private String mClassName;
	private int mLayoutResId;
	/**
	 * Static, so one preferences object and editor serve every activity; they are filled in only
	 * while mResources is still null.
	 */
	protected static SharedPreferences preferences;
	protected static SharedPreferences.Editor editor;
	/**
	 * Name of the last lifecycle step reached; the receiver checks it so token broadcasts are
	 * acted on only by the resumed activity.
	 */
	protected String activityStatus;
	protected boolean isLive = false;
	private final String TAG = "rgg_";
	protected RequestQueue requestQueue;
	private ProgressDialog pDialog;

	/**
	 * Created with the activity on the main thread, so messages posted from any thread are
	 * delivered to onHandleMessage there.
	 */
	protected Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			onHandleMessage(msg);
		}
	};

	/**
	 * Subclasses add their inputs here so that lifting a finger on the activity hides the keyboard
	 * for each of them.
	 */
	protected List<EditText> editTexts = new ArrayList<EditText>();

	/**
	 * Works only after onCreate, which creates pDialog.
	 */
	protected void showDialog(String content) {
		pDialog.setMessage(content);
		pDialog.show();
	}

	protected void dismissDialog() {
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each activity gets its own Volley queue; onDestroy stops it and clears the field.
		requestQueue = Volley.newRequestQueue(this);
		activityStatus = "onCreate";
		// Only the first activity created fills the static fields; later ones reuse them.
		if (mResources == null) {
			mResources = getResources();
			mPackageName = getPackageName();
			preferences = getSharedPreferences("mydata", Context.MODE_PRIVATE);
			editor = preferences.edit();
		}
		// Requesting the no-title feature has to come before setContentView, which is called
		// below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mClassName = this.getClass().getSimpleName();
		LogDebugger.info(this.getClass().getSimpleName() + "  onCreate");
		// Example: LoginActivity has 13 characters, so end is 5 and the lookup is for the layout
		// rgg_login.
		int end = mClassName.length() - 8;// the endwith "activity"
		mLayoutResId = mResources.getIdentifier(
				TAG + mClassName.toLowerCase(Locale.ENGLISH).substring(0, end),
				"layout", mPackageName);
		try {
			// getIdentifier returns 0 when no such layout exists, and then no content view is set
			// here.
			if (mLayoutResId != 0)
				setContentView(mLayoutResId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		pDialog = new ProgressDialog(this);
		pDialog.setMessage("loading");
		pDialog.setCancelable(false);
		// These views come from whatever layout was set, so any of them may be null when it has no
		// top bar; only backBtn and searchBtn are checked before use.
		titleTV = (TextView) findViewById(R.id.title);
		backBtn = (Button) findViewById(R.id.back_btn);
		searchBtn = (ImageButton) findViewById(R.id.search_btn);
		actionBtn = (ImageButton) findViewById(R.id.action_btn);
		shareBtn = (ImageButton) findViewById(R.id.share_btn);
		collectBtn = (ImageButton) findViewById(R.id.collect_btn);
		topLayout = (RelativeLayout) findViewById(R.id.topbar_layout);
		if (backBtn != null)
			backBtn.setOnClickListener(this);
		if (searchBtn != null)
			searchBtn.setOnClickListener(this);
		// init runs after the views are bound and the dialog exists, and before the receiver is
		// registered.
		init();
		addBroadcast();
		initTransitionAnim();
		MyApplication.currentAct = this;
	}

	protected void initTransitionAnim() {
		overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
	}

	protected void init() {

	}

	// Look up a resource id by type and name
	protected int getRid(String tag, String fileName) {
		// Returns 0 when no resource of that type and name exists.
		return mResources.getIdentifier(fileName, tag, mPackageName);
	}

	@Override
	protected void onStart() {
		super.onStart();
		activityStatus = "onStart";
		LogDebugger.debug(this.getClass().getSimpleName() + "  onStart");
	}

	@Override
	protected void onResume() {
		isLive = true;
		super.onResume();
		// Every resume stores isReceiveNotification as the string false; commit writes it
		// synchronously.
		editor.putString("isReceiveNotification", "false");
		editor.commit();
		activityStatus = "onResume";
		LogDebugger.debug(this.getClass().getSimpleName() + "  onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		activityStatus = "onPause";
		LogDebugger.debug(this.getClass().getSimpleName() + "  onPause");
	}

	@Override
	protected void onStop() {
		isLive = false;
		super.onStop();
		activityStatus = "onStop";
		LogDebugger.debug(this.getClass().getSimpleName() + "  onStop");

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityStatus = "onDestroy";
		// Stopping the queue halts its dispatchers, so this activity sends no further requests;
		// the receiver registered in onCreate is removed below.
		requestQueue.stop();
		requestQueue = null;
		if (mListenerReceiver != null) {
			unregisterReceiver(mListenerReceiver);
		}
		LogDebugger.debug(this.getClass().getSimpleName() + "  onDestroy");
	}

	/**
	 * Each helper posts onto mHandler, and every message ends up in onHandleMessage.
	 */
	protected final void sendMessage(int what) {
		mHandler.sendMessage(mHandler.obtainMessage(what));
	}

	protected final void sendMessage(int what, int arg1, int arg2) {
		mHandler.sendMessage(mHandler.obtainMessage(what, arg1, arg2));
	}

	protected final void sendMessageDelayed(int what, long delayMillis) {
		mHandler.sendMessageDelayed(mHandler.obtainMessage(what), delayMillis);
	}

	protected final void sendMessageDelayed(int what, int arg1, int arg2,
			long delayMillis) {
		mHandler.sendMessageDelayed(
				mHandler.obtainMessage(what, arg1, arg2), delayMillis);
	}

	protected final void sendMessage(int what, Object obj) {
		mHandler.sendMessage(mHandler.obtainMessage(what, obj));
	}

	protected final void removeMessages(int what) {
		mHandler.removeMessages(what);
	}

	/**
	 * Empty here; subclasses override it to act on the what codes they send.
	 */
	protected void onHandleMessage(Message msg) {
		int what = msg.what;
		switch (what) {
		}
	}

	protected void showInfoDialog() {

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 如果当前的view登录信息，当点击非软键盘区域时自动隐藏软件盘
		switch (event.getAction()) {
		// Only ACTION_UP hides the keyboards; every action still goes on to the default handling.
		case MotionEvent.ACTION_UP:// 当手指抬起时
			for (EditText editText : editTexts) {
				ActivityUtil.hideKeyBoard(this, editText);
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back navigation plays the reverse of the slide used on entry.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button finishes with the same reverse slide as onBackPressed; the search button
		// opens SearchActivity.
		case R.id.back_btn:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
			break;
		case R.id.search_btn:
			startActivity(new Intent(this, SearchActivity.class));
			break;
		}
	}

	/**
	 * Sends the stored refresh token. A reply with access_token updates both global tokens and the
	 * first t_token row. A reply without that key makes getString throw JSONException, which falls
	 * through to the logout path: a BROADCAST_LOGOUT that finishes every activity whose receiver
	 * is registered, then LoginActivity. A network or server error also clears t_token and the
	 * global token fields before logging out the same way.
	 */
	private void refreshToken() {
		Map<String, String> form = new HashMap<String, String>();
		VolleyUtil jsonRequest = new VolleyUtil(
				HttpRequest.refreshToken(MyApplication.refreshToken),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("refreshToken onResponse:"
								+ response);
						try {
							if (response.getString("access_token") != null) {
								MyApplication.accessToken = response
										.getString("access_token");
								MyApplication.refreshToken = response
										.getString("refresh_token");
								List<Token> tokens = new TokenDao(
										BaseActivity.this)
										.rawQuery("select * from t_token", new String[0]);
								// Only the first row is updated; when the table is empty, the new
								// tokens are kept only in memory.
								if (tokens != null && tokens.size() > 0) {
									Token token = tokens.get(0);
									token.setAccessToken(response
											.getString("access_token"));
									token.setRefreshToken(response
											.getString("refresh_token"));
									new TokenDao(BaseActivity.this)
											.update(token);
								}
								// 刷新成功,用户保持登录
								return;
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						Intent mIntent = new Intent("BROADCAST_LOGOUT");
						sendBroadcast(mIntent);

						Intent intent = new Intent(BaseActivity.this,
								LoginActivity.class);
						BaseActivity.this.startActivity(intent);

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						System.out.println("refreshToken onErrorResponse:"
								+ arg0);
						new TokenDao(BaseActivity.this)
								.rawQuery("delete from t_token", new String[0]);
						MyApplication.accessToken = null;
						MyApplication.refreshToken = null;
						MyApplication.token = null;
						MyApplication.groups = null;
						Intent mIntent = new Intent("BROADCAST_LOGOUT");
						sendBroadcast(mIntent);

						Intent intent = new Intent(BaseActivity.this,
								LoginActivity.class);
						BaseActivity.this.startActivity(intent);
					}
				}, form);
		requestQueue.add(jsonRequest);
	}

	/**
	 * Each activity registers its own instance, so one broadcast reaches every BaseActivity that
	 * has not yet been destroyed.
	 */
	private final BroadcastReceiver mListenerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			System.out.println("收到广播:" + action + "  " + mClassName);
			// Only the resumed activity refreshes, so several registered activities do not each
			// send a refresh request.
			if (activityStatus.equals("onResume")
					&& action.equals("BROADCAST_INVOID_TOKEN")) {
				refreshToken();
			}
			if (action.equals("BROADCAST_LOGOUT")) {
				BaseActivity.this.finish();
			}

			if (action.equals("BROADCAST_NO_TOKEN")) {
			}

			// Every activity except RegisterActivity closes on this broadcast.
			if (action.equals("BROADCAST_WEIXIN")
					&& !mClassName.equals("RegisterActivity")) {
				BaseActivity.this.finish();
			}

		}
	};

	private void addBroadcast() {
		// Registered in onCreate and removed in onDestroy, so the receiver keeps listening while
		// the activity is paused or stopped.
		IntentFilter homeFilter = new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		homeFilter.addAction("BROADCAST_INVOID_TOKEN");
		homeFilter.addAction("BROADCAST_LOGOUT");
		homeFilter.addAction("BROADCAST_NO_TOKEN");
		homeFilter.addAction("BROADCAST_WEIXIN");
		registerReceiver(mListenerReceiver, homeFilter);
	}
}
