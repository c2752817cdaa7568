/*
 * Shows an activity's detail page in a WebView and handles sign-up, favoriting, sharing and page
 * links around it. init wires the views and the script bridge, then getActionWebview fetches the
 * page data. That response loads the page URL, records the price, quantity and share fields, sets
 * the favorite icon and chooses the sign button's label. onClick later branches on that label text
 * and on the favorite flag, so the label strings set in the response handler must match those
 * compared in onClick. The page script calls back through MyJs, either to open a dialog through a
 * handler message or to start another screen.
 */
package com.dortavan.cancerprevent.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortavan.cancerprevent.MyApplication;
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

/**
 * 活动详情
 */
@SuppressLint("JavascriptInterface")
public class ActionActivity extends BaseActivity {
	/**
	 * Set only by the MyJs constructor, which runs in initWebView. onHandleMessage builds the
	 * dialog from it.
	 */
	private Activity act;
	private TextView companyTV;
	private WebView mWebview;
	/**
	 * Built on the first SHOW_COMPANY_DIALOG message and reused for later ones.
	 */
	private Dialog dialog;
	/**
	 * Holds the last link the page script passed in, already resolved by
	 * HttpRequest.returnPublicApi. It is read when the dialog is shown.
	 */
	String url;
	private final int SHOW_COMPANY_DIALOG = 1;
	private TextView signTV;
	/**
	 * Mirrors the server's favorited state and decides whether the collect button adds or cancels.
	 * It changes only on an "ok" status.
	 */
	private boolean favorite=false;
	private double price;
	/**
	 * Stays 0 unless the response has a quantity. A quantity of 0 makes the sign button read
	 * "已售罄".
	 */
	private int quantity;
	/**
	 * linkUrl, title, summary and picture feed the share dialog. The title also goes to
	 * BuyActivity.
	 */
	private String linkUrl;
	private String title;
	private String summary;
	private String picture;
	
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
	}

	@Override
	protected void initTransitionAnim() {
		super.initTransitionAnim();
	}

	@Override
	protected void init() {
		super.init();
		topLayout.setBackgroundColor(getResources().getColor(R.color.cancer_topbar_red_bg));
		titleTV.setText("活动详情");
		titleTV.setTextColor(Color.WHITE);
		shareBtn.setVisibility(View.VISIBLE);
		collectBtn.setVisibility(View.VISIBLE);
		backBtn.setText("");
		companyTV = (TextView) findViewById(R.id.company_description);
		signTV = (TextView) findViewById(R.id.sign_btn);
		// The button starts at full opacity. The sold-out case later lowers it to 100 of 255.
		signTV.getBackground().setAlpha(255);
		mWebview = (WebView) findViewById(R.id.m_webview);
		initWebView();
		companyTV.setOnClickListener(this);
		signTV.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		collectBtn.setOnClickListener(this);
		
		// The "id" extra identifies this activity for every later request and for each screen
		// opened from here.
		getActionWebview(this.getIntent().getStringExtra("id"));
	}

	private void initWebView() {
		mWebview.getSettings().setRenderPriority(
				WebSettings.RenderPriority.HIGH);
		mWebview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		mWebview.getSettings().setDomStorageEnabled(true);
		mWebview.getSettings().setDatabaseEnabled(true);
		mWebview.getSettings().setAppCacheEnabled(true);

		// JavaScript must be enabled for the page to reach the "rgg" bridge registered below.
		mWebview.getSettings().setJavaScriptEnabled(true);// 可用JS

		mWebview.getSettings().setSupportZoom(false);
		mWebview.getSettings().setBuiltInZoomControls(true); // 设置支持缩放
		mWebview.getSettings().setUseWideViewPort(true); // 支持viewport标签

		mWebview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		mWebview.getSettings().setLoadWithOverviewMode(true);

		MyJs jo = new MyJs(this);
		// Page script reaches MyJs under the name rgg. Only methods marked @JavascriptInterface
		// can be called from the page.
		mWebview.addJavascriptInterface(jo, "rgg");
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
		// The bridge's showDialog only stores url and sends this message. The WebView calls bridge
		// methods off the UI thread, so the dialog is built here instead.
		if (msg.what == SHOW_COMPANY_DIALOG) {
			// When the dialog is reused, only its inner WebView's URL changes. The first time,
			// dialog_action is inflated and its WebView and close button are set up.
			if(dialog!=null){
				((WebView)dialog.findViewById(R.id.m_webview)).loadUrl(url);
				dialog.show();
			}else{
				dialog = new Dialog(act,
						R.style.Transparent);
				View view = act.getLayoutInflater().inflate(R.layout.dialog_action,
						null);
				ImageButton closeBtn = (ImageButton) view.findViewById(R.id.close_btn);
				WebView mWebView=(WebView)view.findViewById(R.id.m_webview);
				ActivityUtil.initWebView(mWebView);
				mWebView.loadUrl(url);
				closeBtn.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				});
				dialog.setContentView(view);
				dialog.show();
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
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent;
		switch (v.getId()) {
		case R.id.sign_btn:
			// The label checks come before the login check, so the "就医通道", closed, expired and
			// sold-out labels never lead to login or purchase.
			if(signTV.getText().equals("就医通道")){
				Toast.makeText(this, "您还不是VIP会员，暂时无法使用", Toast.LENGTH_LONG).show();
				break;
			}
			if(signTV.getText().equals("关闭")||signTV.getText().equals("已过期")){
				this.finish();
				break;
			}
			if(signTV.getText().equals("已售罄")){
				Toast.makeText(this, "该活动报名人数已满", Toast.LENGTH_LONG).show();
				break;
			}
			if(MyApplication.accessToken==null){
				// A WeChat user without an access token triggers HttpRequest.weixinIsBind and
				// stays on this screen.
				if(MyApplication.weixinUser!=null){
					HttpRequest.weixinIsBind(MyApplication.weixinUser.getOpenid());
					break;
				}
				Toast.makeText(this, "没有权限,请登录后再使用", Toast.LENGTH_LONG).show();
				intent=new Intent(this,LoginActivity.class);
				startActivity(intent);
				break;
			}
			// price, quantity and title hold whatever the last response set. Before that response
			// arrives, they are 0, 0 and null.
			intent=new Intent(this,BuyActivity.class);
			intent.putExtra("id", this.getIntent().getStringExtra("id"));
			intent.putExtra("price", price);
			intent.putExtra("quantity", quantity);
			intent.putExtra("title", title);
			startActivity(intent);
			break;
		case R.id.company_description:
			intent=new Intent(this,CompanyActivity.class);
			intent.putExtra("id", this.getIntent().getStringExtra("id"));
			startActivity(intent);
			break;
		case R.id.share_btn:
			initShareDialog();
			break;
		case R.id.collect_btn:
			// favorite picks the call. The flag and the icon change only in that call's "ok"
			// response.
			if(favorite){
				cancelCollect();
			}else{
				addCollect();
			}
			break;
		}
	}
	
	private void initShareDialog(){
		ShareDialog dialog=new ShareDialog(this, R.style.authDialog);
		dialog.setData(this.linkUrl, this.title, this.summary, this.picture);
		Window window = dialog.getWindow(); 
		//设置窗口弹出动画效果
		window.setWindowAnimations(R.style.dialogWindowAnim);
		//设置窗口弹出位置（底部）
		window.setGravity(Gravity.BOTTOM);
		dialog.show();
	}
	
	private void addCollect(){
		Map<String, String> paraValues = new HashMap<String, String>();
		// fid carries this activity's id, and the type "huodong" tags the kind of favorite.
		paraValues.put("fid", this.getIntent().getStringExtra("id"));
		paraValues.put("type", "huodong");
		VolleyUtil jsonRequest = new VolleyUtil(HttpRequest.addCollect(),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// Any status other than "ok" leaves the flag unchanged. A server
							// message is shown only when one is present, and network errors show
							// nothing.
							if(response.getString("status").equals("ok")){
								Toast.makeText(ActionActivity.this, "收藏成功", Toast.LENGTH_LONG).show();
								collectBtn.setImageResource(R.drawable.shoou);
								favorite=true;
							}else{
								if(response.has("message")){
									Toast.makeText(ActionActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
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
				}, paraValues);
		requestQueue.add(jsonRequest);
	}
	
	private void cancelCollect(){
		Map<String, String> paraValues = new HashMap<String, String>();
		// The id goes into the URL through HttpRequest.cancelCollect, so the parameter map stays
		// empty.
		VolleyUtil jsonRequest = new VolleyUtil(HttpRequest.cancelCollect(this.getIntent().getStringExtra("id")),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							if(response.getString("status").equals("ok")){
								Toast.makeText(ActionActivity.this, "取消收藏成功", Toast.LENGTH_LONG).show();
								collectBtn.setImageResource(R.drawable.shoucang);
								favorite=false;
							}else{
								if(response.has("message")){
									Toast.makeText(ActionActivity.this, response.getString("message"), Toast.LENGTH_LONG).show();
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
				}, paraValues);
		requestQueue.add(jsonRequest);
	}
	
	private void getBaike(String id) {
		Map<String, String> paraValues = new HashMap<String, String>();
		VolleyUtil jsonRequest = new VolleyUtil(HttpRequest.getBaike(id),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
					}
				}, paraValues);
		requestQueue.add(jsonRequest);
	}
	
	private void getActionWebview(String id) {
		Map<String, String> paraValues = new HashMap<String, String>();
		VolleyUtil jsonRequest = new VolleyUtil(HttpRequest.getActionWebview(id),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// getString returns the text "null" for a JSON null. This test
							// therefore skips both a missing and a null favorited value and keeps
							// the current flag.
							if(response.has("favorited")&&!response.getString("favorited").equals("null")){
								favorite=response.getBoolean("favorited");
								if(favorite){
									collectBtn.setImageResource(R.drawable.shoou);
								}else{
									collectBtn.setImageResource(R.drawable.shoucang);
								}
							}
							linkUrl=HttpRequest.returnPublicApi(response.getString("pageUrl"));
							mWebview.loadUrl(linkUrl);
							if(response.has("price")){
								price=response.getDouble("price");
							}
							title=response.getString("title");
							summary=response.getString("summary");
							picture=response.getString("coverImage");
							ActivityUtil.downPicSmall(picture, requestQueue);
							if(response.has("quantity")){
								quantity=response.getInt("quantity");
							}
							// Example: way is false, needSignUp is true, overdue is false and
							// quantity is 3, which gives "我要报名". A quantity of 0 gives "已售罄" with
							// the background dimmed. needSignUp false gives "关闭" whatever overdue
							// is, and a true "way" extra overrides all of these.
							if(getIntent().getBooleanExtra("way", false)){
								signTV.setText("就医通道");
							}else{
								if(!response.getBoolean("needSignUp")){
									signTV.setText("关闭");
								}else{
									if(response.getBoolean("overdue")){
										signTV.setText("已过期");
									}else{
										if(quantity==0){
											signTV.setText("已售罄");
											signTV.getBackground().setAlpha(100);
										}else{
											signTV.setText("我要报名");
										}
									}
									
								}
							}
							
						} catch (JSONException e) {
							// A missing pageUrl, title, summary, coverImage, needSignUp or overdue
							// key throws and ends the handler early. The fields after that point
							// keep their old values.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
					}
				}, paraValues);
		requestQueue.add(jsonRequest);
	}
	
	public class MyJs {
		public MyJs(Activity context) {
			act = context;
		}

		@JavascriptInterface
		public void showDialog(String link) {
			// Stores the resolved link for onHandleMessage, then sends SHOW_COMPANY_DIALOG.
			url = HttpRequest.returnPublicApi(link);
			sendMessage(SHOW_COMPANY_DIALOG);
		}
		
		@JavascriptInterface
		public void doTask(String type,String id,String title){
			Intent intent=null;
			// type chooses the screen: "huodong" opens another ActionActivity, "baike" opens
			// BaikeActivity and "jiance" opens one of three screens by id. Any other type opens
			// nothing.
			if("huodong".equals(type)){
				intent=new Intent(ActionActivity.this,ActionActivity.class);
			}else if("baike".equals(type)){
				intent=new Intent(ActionActivity.this,BaikeActivity.class);
			}else if("jiance".equals(type)){
				// For "jiance", the id "HOME" opens HomeActivity with HOME_PAGE set to 1, and
				// "LIST" opens HealthyListActivity. Any other id opens QuestionActivity, and only
				// this type passes the title.
				if("HOME".equals(id)){
					intent=new Intent(ActionActivity.this,HomeActivity.class);
					MyApplication.HOME_PAGE=1;
				}else if("LIST".equals(id)){
					intent=new Intent(ActionActivity.this,HealthyListActivity.class);
				}else{
					intent=new Intent(ActionActivity.this,QuestionActivity.class);
				}
				intent.putExtra("title", title);
			}
			if(intent!=null){
				intent.putExtra("id", id);
				ActionActivity.this.startActivity(intent);
				// Only the "HOME" case closes this screen after starting the next one.
				if("jiance".equals(type)&&"HOME".equals(id)){
					ActionActivity.this.finish();
				}
			}
		}
	}
}
