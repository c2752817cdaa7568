/*
 * Sign-up and payment screen for an event described by the launching Intent's "title", "id",
 * "price" and "quantity" extras. init wires the views, builds the quantity choices and registers
 * this activity as the click and spinner-item listener; picking a row stores the chosen count in
 * value. Both buy buttons validate input with CheckParameter, ask for confirmation, then call
 * register, which posts the order fields through Volley. On a response, the returned order number
 * is shown and either handed to ChargeActivity or the screen simply closes.
 */
package com.dortavan.cancerprevent.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortavan.cancerprevent.R;
import com.dortavan.cancerprevent.base.BaseActivity;
import com.dortavan.cancerprevent.callback.DoCallback;
import com.dortavan.cancerprevent.http.HttpRequest;
import com.dortavan.cancerprevent.http.VolleyStringUtil;
import com.dortavan.cancerprevent.util.ActivityUtil;
import com.dortavan.cancerprevent.view.spinner.AbstractSpinerAdapter;
import com.dortavan.cancerprevent.view.spinner.SpinerPopWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements IOnItemSelectListener so the spinner pop-up reports the chosen row back through
 * onItemClick.
 */
public class BuyActivity extends BaseActivity implements AbstractSpinerAdapter.IOnItemSelectListener {
	private ImageButton downBtn;
	
	private TextView nameTV;
	private TextView numberTV;
	private TextView priceTV;
	
	/** shows the remaining quantity */
	private TextView countTV;
	
	private EditText uNameET;
	private EditText uPhoneET;
	
	private ImageButton nameCleanBtn;
	private ImageButton phoneCleanBtn;
	private ImageButton buyAfterBtn;
	private ImageButton buyRightnowBtn;
	
	private RelativeLayout noFreeLayout;
	
	private SpinerPopWindow mSpinerPopWindow;
	/**
	 * Holds the quantity labels "1".."n", filled by initData; spinner positions index straight
	 * into this list.
	 */
	private List<String> data = new ArrayList<String>();
	
	/**
	 * 监听事件
	 * 	1. number's selected
	 * 	2. buy after 
	 *  3. buy right now
	 *  4. clean name
	 *  5. clean phone
	 */
	@Override
	public void onClick(View arg0) {
		// Whatever the base class handles still runs first; ids not matched below fall to default
		// and do nothing more here.
		super.onClick(arg0);
		switch (arg0.getId()) {
			case R.id.number:
			case R.id.down_btn:
				showSpinWindow();
				break;
			case R.id.user_name_clean:
				uNameET.setText("");
				break;
			case R.id.user_phone_clean:
				uPhoneET.setText("");
				break;
			case R.id.buy_after_btn:
				// Confirmation is only asked after validation passes; the dialog's positive choice
				// runs buyAfterCallback.
				if(CheckParameter()){
					ActivityUtil.showAlertDialog("稍候再支付吗?", "确定", "取消", buyAfterCallback);
				}
				break;
			case R.id.buy_right_now:
				if(CheckParameter()){
					ActivityUtil.showAlertDialog("立即支付吗?", "确定", "取消", buyRightNowCallback);
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * right now 
	 */
	private DoCallback buyRightNowCallback = new DoCallback() {
		
		@Override
		public void success() {
			// A price of zero, or a missing "price" extra (default 0), registers without opening
			// the charge page even though pay-now was chosen.
			if(getIntent().getDoubleExtra("price", 0) == 0){
				register(false);
			}else{
				register(true);
			}
		}
		
		@Override
		public void failure() {
			
		}
	};
	
	/**
	 * after pay
	 */
	private DoCallback buyAfterCallback =  new DoCallback() {
		
		@Override
		public void success() {
			// Pay-later always registers without the charge page, whatever the price.
			register(false);
		}
		
		@Override
		public void failure() {
			
		}
	};
	
	/**
	 * check if the parameter is OK
	 * @return whether quantity, name and phone are filled in
	 */
	private boolean CheckParameter(){
		boolean flag = true;
		// value stays "0" until a row is picked, so nothing is submitted without a quantity. Only
		// the first failing check shows a toast, in the order quantity, name, phone; a name of
		// only spaces passes because only the exact empty string is rejected.
		if(value.equals("0")){
			Toast.makeText(this, "购买人数不能为0", Toast.LENGTH_LONG).show();
			flag = false;
		}else if(uNameET.getText().toString().equals("")){
			Toast.makeText(this, "联系人姓名不能为空", Toast.LENGTH_LONG).show();
			flag = false;
		}else if(uPhoneET.getText().toString().equals("")){
			Toast.makeText(this, "联系人电话不能为空", Toast.LENGTH_LONG).show();
			flag = false;
		}
		return flag;
	}
	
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
	}

	@Override
	protected void initTransitionAnim() {
		super.initTransitionAnim();
	}

	@Override
	protected void init() {
		super.init();
		// top bar
		titleTV.setText("报名支付");
		topLayout.setBackgroundColor(getResources().getColor(R.color.cancer_topbar_red_bg));
		titleTV.setTextColor(Color.WHITE);
		backBtn.setText("");
		
		// quantity
		numberTV = (TextView)findViewById(R.id.number);
		downBtn = (ImageButton)findViewById(R.id.down_btn);
		downBtn.setOnClickListener(this);
		numberTV.setOnClickListener(this);
		// initData must fill data before refreshData hands it to the pop-up, with row 0 as the
		// initial selection.
		initData();
		mSpinerPopWindow = new SpinerPopWindow(this);
		mSpinerPopWindow.refreshData(data, 0);
		mSpinerPopWindow.setItemListener(this);
		
		// activity name & price
		nameTV = (TextView)findViewById(R.id.name);
		priceTV = (TextView)findViewById(R.id.money);
		nameTV.setText(getIntent().getStringExtra("title"));
		noFreeLayout = (RelativeLayout) findViewById(R.id.no_free_layout);
		// A positive price shows, for example, "50.0/人" for 50; otherwise the paid-section layout
		// is hidden.
		if(getIntent().getDoubleExtra("price", 0) > 0)
			priceTV.setText(getIntent().getDoubleExtra("price", 0) + "/人");
		else
			noFreeLayout.setVisibility(View.GONE);
		
		// name & phone clean
		nameCleanBtn = (ImageButton)findViewById(R.id.user_name_clean);
		phoneCleanBtn = (ImageButton)findViewById(R.id.user_phone_clean);
		nameCleanBtn.setOnClickListener(this);
		phoneCleanBtn.setOnClickListener(this);
		
		// user name
		uNameET = (EditText)findViewById(R.id.username);
		uNameET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				// Each clear button is visible only while its field holds text.
				if(arg0.toString().equals(""))
					nameCleanBtn.setVisibility(View.INVISIBLE);
				else
					nameCleanBtn.setVisibility(View.VISIBLE);
			}
		});
		
		// user phone
		uPhoneET = (EditText)findViewById(R.id.phone);
		uPhoneET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				if(arg0.toString().equals(""))
					phoneCleanBtn.setVisibility(View.INVISIBLE);
				else
					phoneCleanBtn.setVisibility(View.VISIBLE);
			}
		});
		
		// buyright now and later
		buyAfterBtn = (ImageButton)findViewById(R.id.buy_after_btn);
		buyRightnowBtn = (ImageButton)findViewById(R.id.buy_right_now);
		buyAfterBtn.setOnClickListener(this);
		buyRightnowBtn.setOnClickListener(this);
		
		countTV = (TextView)findViewById(R.id.count);
		// Appends to the layout's existing text; for a quantity of 12 it adds "剩余(12人)" even
		// though the spinner offers only up to 9.
		countTV.setText(countTV.getText()+ "剩余(" + getIntent().getIntExtra("quantity", 0) + "人)");
	}

	/**
	 * 数据初始化: 可选人数 1..quantity, 最多 9
	 */
	private void initData(){
		
		// Trace: quantity 12 is clamped to 9, giving "1".."9"; a quantity of 0 or a missing extra
		// leaves data empty, so value can never leave "0" and CheckParameter always fails.
		int quantity = getIntent().getIntExtra("quantity", 0);
		if(quantity > 9)
			quantity = 9;
		
		for (int i = 0; i < quantity; i++)
		{
			data.add(String.valueOf(i + 1));
		}
	}
	
	
	@Override
	protected int getRid(String type, String name) {
		return super.getRid(type, name);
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
	
	/**  quantity selected */
	String value = "0";
	private void showSpinWindow()
	{
		Log.e("", "showSpinWindow");
		// The pop-up is twice the width of the number label and opens at its screen position,
		// shifted 40 px left and 70 px down.
		mSpinerPopWindow.setWidth(numberTV.getWidth() * 2);
		int[] location = new int[2];
		numberTV.getLocationOnScreen(location);
		mSpinerPopWindow.showAtLocation(numberTV, Gravity.NO_GRAVITY,
				location[0] - 40, location[1]+70);
	}
	

	@Override
	public void onItemClick(int pos)
	{
		// The selected row becomes the quantity sent by register.
		setNumber(pos);
	}

	private void setNumber(int pos)
	{
		// Out-of-range positions are ignored, leaving value and the label unchanged.
		if (pos >= 0 && pos < data.size()) {
			value = data.get(pos);
			numberTV.setText(value + "人");
		}
	}
	
	/**
	 * 报名支付
	 * @param go2Charge whether to open the charge page after the order is created
	 */
	private void register(final boolean go2Charge) {
		Map<String, String> map = new HashMap<String, String>();
		// Every field is sent as a string: price as Java double text such as "50.0", quantity as
		// the selected label, name and phone as typed.
		map.put("cid", getIntent().getStringExtra("id"));
		map.put("price", getIntent().getDoubleExtra("price", 0) + "");
		map.put("quantity", value);
		map.put("uname", uNameET.getText() + "");
		map.put("telephone", uPhoneET.getText() + "");
		VolleyStringUtil json = new VolleyStringUtil(HttpRequest.register(), new Response.Listener<String>() {

			@Override
			public void onResponse(String arg0) {
				// The response body is treated as the order number, shown to the user and passed
				// on as the "orderId" extra.
				Toast.makeText(BuyActivity.this, "订单已生成,订单号为:" + arg0, Toast.LENGTH_LONG).show();
				if(go2Charge){
					Intent intent = new Intent(BuyActivity.this, ChargeActivity.class);
					intent.putExtra("orderId", arg0);
					startActivity(intent);
					// finish runs in both branches, so backing out of ChargeActivity does not
					// return to this form.
					finish();
				}else
					finish();
			}
		}, new Response.ErrorListener() {

			// Network or server errors produce no message and leave the screen open, so the user
			// may submit again.
			@Override
			public void onErrorResponse(VolleyError arg0) {
			}
		},map);
		// The request is queued on the inherited requestQueue; the listeners above run later,
		// after the response arrives.
		requestQueue.add(json);
	}
}
