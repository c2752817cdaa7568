/*
 * Shows one insurance policy. init looks up the views and requests the policy for the
 * "insuranceId" extra. The response is parsed into insurance plus two page URLs, and initData then
 * fills the company name and the pay and unpay lists. Tapping the content or range text opens the
 * matching URL in a full-screen WebView dialog. A network error shows a toast.
 */
package com.dortavan.cancerprevent.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonParseException;
import com.dortavan.cancerprevent.R;
import com.dortavan.cancerprevent.adapter.InsuranceDescriptionAdapter;
import com.dortavan.cancerprevent.base.BaseActivity;
import com.dortavan.cancerprevent.http.HttpRequest;
import com.dortavan.cancerprevent.http.VolleyUtil;
import com.dortavan.cancerprevent.model.Insurance;
import com.dortavan.cancerprevent.util.ActivityUtil;
import com.dortavan.cancerprevent.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保单解读界面
 */
public class InsuranceActivity extends BaseActivity {

	private ListView payListView, unPayListView;//赔款表、非赔款表
	private TextView contentTV, areaTV;//保单内容、范围
	private TextView companyTV;//保险公司
	/**
	 * Null until a policy has been parsed. initData runs only when it is non-null.
	 */
	private Insurance insurance;
	private ScrollView mScrollView;
	/**
	 * Set from the response's "contentUrl" and "areaUrl" keys. They stay null until the policy
	 * request has succeeded.
	 */
	private String contentUrl, areaUrl;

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
		titleTV.setText("保单解读");
		titleTV.setTextColor(Color.WHITE);
		backBtn.setText("");
		payListView = (ListView) findViewById(R.id.pay_list);
		unPayListView = (ListView) findViewById(R.id.unpay_list);
		contentTV = (TextView) findViewById(R.id.content);
		areaTV = (TextView) findViewById(R.id.range);
		companyTV = (TextView) findViewById(R.id.company_text);
		mScrollView = (ScrollView) findViewById(R.id.m_scrollview);
		// Both text views route clicks to this activity's onClick, which chooses a URL by view id.
		contentTV.setOnClickListener(this);
		areaTV.setOnClickListener(this);

		getInsurance(getIntent().getStringExtra("insuranceId"));
	}

	private void initData(){
		companyTV.setText(insurance.getCompanyName());
		// The pay and unpay list heights are fixed at 90dp per row. For example, 3 rows on a density-2 screen
		// gives 3 × 180 = 540px. This lets each ListView show every row inside mScrollView instead
		// of scrolling on its own; changing the row layout height means changing the 90.
		if(insurance.getPayClaimList() != null){
			payListView.setAdapter(new InsuranceDescriptionAdapter(this, insurance.getPayClaimList(), requestQueue));
			ListAdapter listAdapter = payListView.getAdapter();
			if (listAdapter == null) {
				return;
			}
			ViewGroup.LayoutParams params = payListView.getLayoutParams();
			params.height = ActivityUtil.dip2px(this, 90) * listAdapter.getCount();
			payListView.setLayoutParams(params);
		}
		// The unpay list height uses the list size directly, which equals the adapter's count.
		if(insurance.getUnpayClaimList() != null){
			unPayListView.setAdapter(new InsuranceDescriptionAdapter(this, insurance.getUnpayClaimList(), requestQueue));
			ViewGroup.LayoutParams unpayParams = unPayListView.getLayoutParams();
			unpayParams.height = ActivityUtil.dip2px(this, 90) * insurance.getUnpayClaimList().size();
			unPayListView.setLayoutParams(unpayParams);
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
		// R.id.content opens contentUrl and R.id.range opens areaUrl. Other ids fall through to
		// the base handling already done above.
		switch (v.getId()) {
		case R.id.content:
			showWebViewFullScreen(contentUrl);
			break;
		case R.id.range:
			showWebViewFullScreen(areaUrl);
			break;
		default:
			break;
		}
	}

	private void getInsurance(String insuranceId){

		// The form is empty, so the policy id reaches the server only through the URL from
		// HttpRequest.getInsurance.
		Map<String, String> form = new HashMap<String, String>();
		VolleyUtil jsonRequest = new VolleyUtil(HttpRequest.getInsurance(insuranceId),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// getString throws on any missing key, so keys after the failing one
							// are left unset. initData() runs only once a policy has been read.
							insurance = JsonUtils.getInsurance(response.getString("policy"));
							contentUrl = response.getString("contentUrl");
							System.out.println("contentUrl:"+contentUrl);
							areaUrl = response.getString("areaUrl");
						} catch (JSONException | JsonParseException e) {
							e.printStackTrace();
						}
						if (insurance != null) {
							initData();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Shown only for Volley errors. A response that fails to parse is handled
						// silently in the catch block above.
						Toast.makeText(InsuranceActivity.this, "网络异常,请稍后再试", Toast.LENGTH_LONG).show();
					}
				}, form);
		requestQueue.add(jsonRequest);
	}

	private void showWebViewFullScreen(String url){
		// A new Transparent-style dialog is built on each tap. dialog is final so the close
		// button's listener can dismiss it.
		final Dialog dialog = new Dialog(this, R.style.Transparent);
		View dialogView = getLayoutInflater().inflate(R.layout.dialog_action, null);
		ImageButton closeBtn = (ImageButton) dialogView.findViewById(R.id.close_btn);
		WebView mWebView = (WebView) dialogView.findViewById(R.id.m_webview);
		ActivityUtil.initWebView(mWebView);
		// The stored URL goes through HttpRequest.returnApi before it is loaded.
		mWebView.loadUrl(HttpRequest.returnApi(url));
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(dialogView);
		dialog.show();
	}
}
