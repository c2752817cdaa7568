/*
 * Shows the details of one order whose id arrives in the "id" extra. init binds the views and
 * starts an asynchronous request, and the response is parsed into an Order that initData writes
 * into the views. initData is also where the click listeners for the pay button, the action image
 * and the action title are attached, so those clicks only happen once order is set. Clicking the
 * image or the title opens a dialog with a WebView, which the close button dismisses. The dialog
 * field is shared by showRecommendActionDialog and onClick.
 */
package com.dortavan.cancerprevent.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortavan.cancerprevent.R;
import com.dortavan.cancerprevent.base.BaseActivity;
import com.dortavan.cancerprevent.http.HttpRequest;
import com.dortavan.cancerprevent.http.VolleyUtil;
import com.dortavan.cancerprevent.model.Order;
import com.dortavan.cancerprevent.util.ActivityUtil;
import com.dortavan.cancerprevent.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OrderActivity extends BaseActivity{

	private ImageView actionImgIV;
	private TextView actionTitleTV, orderNoTV, orderStatusTV, quantityTV, nameTV, telephoneTV, dateTV, moneyTV, payTV;
	/**
	 * Built on the first open and reused by later opens; the close button sets it back to null, so
	 * the next open inflates a new WebView and loads the page again.
	 */
	private Dialog dialog;
	/**
	 * Null until the order response arrives; every reader runs from initData or from a listener
	 * that initData attaches.
	 */
	private Order order;
	private TextView payDateTV;
	private RelativeLayout payLayout;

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
    }
 
    @Override
    protected void initTransitionAnim() {
        super.initTransitionAnim();
    }
 
    @Override
    protected void init() {
        super.init();
        topLayout.setBackgroundColor(getResources().getColor(R.color.cancer_topbar_red_bg));
        titleTV.setText("订单详情");
        titleTV.setTextColor(Color.WHITE);
        backBtn.setText("");
        payLayout = (RelativeLayout) findViewById(R.id.pay_layout);
        actionImgIV = (ImageView) findViewById(R.id.action_img);
        actionTitleTV = (TextView) findViewById(R.id.action_title);
        orderNoTV = (TextView) findViewById(R.id.order_no);
        orderStatusTV = (TextView) findViewById(R.id.order_status);
        quantityTV = (TextView) findViewById(R.id.order_quantity);
        nameTV = (TextView) findViewById(R.id.name);
        telephoneTV = (TextView) findViewById(R.id.telephone);
        dateTV = (TextView) findViewById(R.id.singup_time);
        moneyTV = (TextView) findViewById(R.id.money);
        payTV = (TextView) findViewById(R.id.pay_btn);
        payDateTV = (TextView) findViewById(R.id.pay_time);
        // The request is asynchronous, so init returns with the views still showing their layout
        // defaults.
        getOrder(getIntent().getStringExtra("id"));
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
        switch (view.getId()) {
        case R.id.close_btn://关闭Dialog
        	if(dialog!=null)
        	{
        		dialog.dismiss();
        		// Clearing the reference makes showRecommendActionDialog build a fresh dialog next
        		// time instead of showing this dismissed one.
        		dialog = null;
        	}
			break;
		case R.id.pay_btn:
			Intent payIntent = new Intent(OrderActivity.this,ChargeActivity.class);
			// ChargeActivity receives the loaded order's id under the "orderId" key.
			payIntent.putExtra("orderId", order.getId());
			startActivity(payIntent);
			break;
		// The image and the title both open the same dialog. Their listeners, like the pay button's,
		// are attached only in initData, once an order has been loaded.
		case R.id.action_img://显示活动
		case R.id.action_title:
			showRecommendActionDialog(order.getPageUrl());
			break;
		}
    }
    
    /**
     * Requires order to be non-null; it is called only from the order response listener.
     */
    private void initData()
    {
    	ActivityUtil.readActionPic(order.getHdCoverImage(), actionImgIV, requestQueue);
    	actionTitleTV.setText(order.getHdTitle());
    	actionImgIV.setOnClickListener(this);
    	actionTitleTV.setOnClickListener(this);
    	payTV.setOnClickListener(this);
    	// Appends to the text the view already holds, so the layout's label stays in front of the
    	// number; a second call would append again.
    	orderNoTV.setText(orderNoTV.getText()+order.getOrderNo());
    	// Status "unpaid" hides the whole pay layout, "nopaid" hides only the pay button, and
    	// "invalid" hides both. Any other value, including null, is treated as paid and shows the
    	// pay time.
    	if ("unpaid".equals(order.getStatus())) {
    		orderStatusTV.setText("未支付");
			payLayout.setVisibility(View.GONE);
		}else if ("nopaid".equals(order.getStatus())) {
			orderStatusTV.setText("免费");
			payTV.setVisibility(View.GONE);
		}else if ("invalid".equals(order.getStatus())) {
			payLayout.setVisibility(View.GONE);
			payTV.setVisibility(View.GONE);
			orderStatusTV.setText("已失效");
		}
    	else {
    		payTV.setVisibility(View.GONE);
    		orderStatusTV.setText("已支付");
			payDateTV.setText(order.getPayTime());
		}
    	quantityTV.setText(quantityTV.getText()+String.valueOf(order.getQuantity()));
    	nameTV.setText(order.getUname());
    	telephoneTV.setText(order.getTelephone());
    	dateTV.setText(order.getCreateTime());
    	// The total is computed on the client as unit price times quantity; for example, a price
    	// of 50 and a quantity of 3 shows 150.
    	moneyTV.setText(String.valueOf(order.getPrice()*order.getQuantity()));
    }
    
    private void getOrder(String id)
    {
		Map<String, String> params = new HashMap<String, String>();
		// The id is carried in the URL that HttpRequest builds, so the params map stays empty.
		VolleyUtil jsonRequest = new VolleyUtil(HttpRequest.getOrder(id), new Response.Listener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject response) {
				// The response is serialized back to a string so that JsonUtils can parse it into
				// an Order.
				order = JsonUtils.getOrder(response.toString());
				initData();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		}, params);
		requestQueue.add(jsonRequest);
    }

	private void showRecommendActionDialog(String pageUrl)
	{
		// A dialog that already exists is shown again as it is, so the pageUrl passed in is not
		// reloaded.
		if(dialog!=null)
		{
			dialog.show();
		}else 
		{
			dialog = new Dialog(OrderActivity.this,R.style.Transparent);
			View dialogView = getLayoutInflater().inflate(R.layout.dialog_action, null);
			ImageButton closeBtn = (ImageButton) dialogView.findViewById(R.id.close_btn);
			WebView mWebView = (WebView) dialogView.findViewById(R.id.m_webview);
			ActivityUtil.initWebView(mWebView);
			mWebView.loadUrl(HttpRequest.returnPublicApi(pageUrl));
			// The activity's onClick handles the close button: it dismisses the dialog and clears
			// the field.
			closeBtn.setOnClickListener(this);
			dialog.setContentView(dialogView);
			dialog.show();
		}
	}
}
