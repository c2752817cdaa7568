/*
 * Shows the payment screen for one order: it loads the order by the id passed in the intent, lets
 * the user pick one payment channel and apply coupons (at most one per purchased unit), and then
 * either reports a zero-amount payment directly or posts a charge request and hands the returned
 * charge to a payment activity. `getOrder` fills `price`, `quantity`, `tickets` and `totalPrice`
 * and only then wires the buy button. The two list click handlers then keep `chargeType`,
 * `couponIds` and `totalPrice` current for `onClick`. The charge is requested on a background
 * `AsyncTask`, and the outcome comes back through `onActivityResult`.
 */
package com.dortavan.cancerprevent.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dortavan.cancerprevent.R;
import com.dortavan.cancerprevent.adapter.ChargeAdapter;
import com.dortavan.cancerprevent.adapter.ChargeTicketAdapter;
import com.dortavan.cancerprevent.base.BaseActivity;
import com.dortavan.cancerprevent.http.HttpRequest;
import com.dortavan.cancerprevent.http.VolleyUtil;
import com.dortavan.cancerprevent.model.Charge;
import com.dortavan.cancerprevent.model.Order;
import com.dortavan.cancerprevent.model.Ticket;
import com.dortavan.cancerprevent.util.ActivityUtil;
import com.dortavan.cancerprevent.util.JsonUtils;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeActivity extends BaseActivity {
	
	private static String YOUR_URL = HttpRequest.getCharge();
    public static final String URL = YOUR_URL;
    /**
     * Request code that ties the payment activity launched in `PaymentTask` to the check in
     * `onActivityResult`.
     */
    private static final int REQUEST_CODE_PAYMENT = 1;
    
    /**
     * Channel codes sent as `PaymentRequest.channel`; each entry built in `initData` carries one
     * of them as its type.
     */
    private static final String CHANNEL_ALIPAY = "alipay";// 支付宝支付
    private static final String CHANNEL_WECHAT = "wx"; // 微信支付
    private static final String CHANNEL_UPMP = "upmp";// 银联支付
    private static final String CHANNEL_BFB = "bfb";//百度钱包
    private static final String CHANNEL_JDPAY_WAP = "jdpay_wap";//京东支付
    
    private ListView ticketListView;

	/**
	 * One entry per payment channel, in display order; the list position in the click handler
	 * indexes straight into this list.
	 */
	private List<Charge> charges = new ArrayList<>();
	private ChargeAdapter mAdapter = null;
	private ListView mListView;
	private TextView	payNumTV; //需支付的钱数
	private TextView	buyNumTV; //购买份数
	private Order order;
	/**
	 * Stay 0 until the order response arrives; every coupon and amount calculation multiplies or
	 * compares with them.
	 */
	private int quantity=0;
	private double price=0;
	private RelativeLayout ticketLayout; //优惠券布局
	private TextView ticketNumTV; //优惠券数量
	private TextView descriptionTV; //优惠券布局下放文字提示
	private TextView noChargeTV; //优惠券抵冲后不需要付钱时的文字提示
	
	private List<Ticket> tickets; //优惠券
	private TextView  buyBtn;
    private String chargeType = null;

	private ChargeTicketAdapter mTicketAdapter = null;
	/**
	 * Comma-joined distribute ids of the checked coupons, each followed by a comma; empty when
	 * none are checked.
	 */
	private String couponIds ="";
	/**
	 * Amount still to pay, as price times the units not covered by coupons; `onClick` multiplies
	 * it by 100 for the charge amount.
	 */
	private double totalPrice=0;
    @Override
    protected void showDialog(String content) {
        super.showDialog(content);
    }

    @Override
    protected void dismissDialog() {
        super.dismissDialog();
    }
    
    /**
     * Adds five unchecked channel entries; this fixed count also sets the channel list height in
     * `init`.
     */
    private void initData(){
    	Charge ch = new Charge();
    	ch.setTitle("微信支付");
    	ch.setContent("使用微信支付,安全便捷");
    	ch.setrId(R.drawable.weixin);
    	ch.setCheck(false);
    	ch.setType(CHANNEL_WECHAT);
    	charges.add(ch);
    	
    	ch = new Charge();
    	ch.setTitle("支付宝支付");
    	ch.setContent("支持有支付宝,网银的用户使用");
    	ch.setrId(R.drawable.zhifu);
    	ch.setCheck(false);
    	ch.setType(CHANNEL_ALIPAY);
    	charges.add(ch);
    	
    	ch = new Charge();
    	ch.setTitle("银行卡支付");
    	ch.setContent("推荐持有银行卡的用户使用");
    	ch.setrId(R.drawable.yinlian);
    	ch.setCheck(false);
    	ch.setType(CHANNEL_UPMP);
    	charges.add(ch);
    	
    	ch = new Charge();
    	ch.setTitle("百度钱包");
    	ch.setContent("百度安全支付服务");
    	ch.setrId(R.drawable.baidu);
    	ch.setCheck(false);
    	ch.setType(CHANNEL_BFB);
    	charges.add(ch);
    	
    	ch = new Charge();
    	ch.setTitle("京东支付");
    	ch.setContent("推荐已开通京东支付的用户使用");
    	ch.setrId(R.drawable.jingdong);
    	ch.setCheck(false);
    	ch.setType(CHANNEL_JDPAY_WAP);
    	charges.add(ch);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order id comes from the launching intent; every later amount depends on the order it
        // fetches.
        Intent intent = getIntent();
        String orderId = intent.getStringExtra("orderId");
        getOrder(orderId);
    }

    @Override
    protected void initTransitionAnim() {
        super.initTransitionAnim();
    }

    @Override
    protected void init() {
        super.init();
        topLayout.setBackgroundColor(this.getResources().getColor(
                R.color.cancer_topbar_red_bg));
        titleTV.setText("购买服务");
        titleTV.setTextColor(Color.WHITE);
        backBtn.setText("");
        
        payNumTV = (TextView)findViewById(R.id.pay_num);
        buyNumTV = (TextView)findViewById(R.id.buy_num);
        initData();
        mListView = (ListView) findViewById(R.id.charge_list);
        mAdapter = new ChargeAdapter(this, charges);
        mListView.setAdapter(mAdapter);
        // Keeps a single selection: all entries are unchecked first, so the tapped one ends up
        // checked and its channel becomes `chargeType`.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				chargeType = charges.get(position).getType();
				for(Charge ch:charges){
					ch.setCheck(false);
				}
				if(charges.get(position).isCheck()){
					charges.get(position).setCheck(false);
				}else{
					charges.get(position).setCheck(true);
				}
				if (mAdapter!=null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		});
        // Sizes the list to show every row at 60dp each, e.g. 5 channels give 300dp, so the list
        // itself never needs to scroll.
        ListAdapter chargeAdapter = mListView.getAdapter();
		if(chargeAdapter != null) {
			ViewGroup.LayoutParams params = mListView.getLayoutParams();
			params.height = ActivityUtil.dip2px(this, 60) * chargeAdapter.getCount();
			mListView.setLayoutParams(params);
		}
		
		buyBtn = (TextView) findViewById(R.id.charge_btn);
		
		ticketLayout = (RelativeLayout) findViewById(R.id.ticket_layout);
		ticketNumTV = (TextView) findViewById(R.id.ticket_num);
		ticketListView = (ListView) findViewById(R.id.ticket_list);
		descriptionTV = (TextView) findViewById(R.id.description);
		noChargeTV = (TextView) findViewById(R.id.no_charge);
    }

    /**
     * Must run after `tickets` is parsed; it binds the coupon list and its toggle logic.
     */
    private void initTicketListView() {
    	mTicketAdapter = new ChargeTicketAdapter(this, tickets);
    	ticketListView.setAdapter(mTicketAdapter);
    	ticketListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Rebuilt from scratch on every tap so that it matches the checked flags exactly.
				couponIds = "";
				
				int num = 0;
				for(Ticket t:tickets){
					if(t.isChecked()){
						num+=1;
					}
				}
				if(tickets.get(position).isChecked()){
					tickets.get(position).setChecked(false);
					num-=1;
				}else{
					// Caps coupons at one per purchased unit: with quantity 2 and two already
					// checked, a third tap only shows a toast and changes nothing.
					if(quantity == num){
						Toast.makeText(ChargeActivity.this, "不能再使用优惠券", Toast.LENGTH_LONG).show();
						return;
					}else{
						tickets.get(position).setChecked(true);
						num+=1;
					}
				}
				for(Ticket t:tickets){
					if(t.isChecked()){
						couponIds += t.getDistributeId()+",";
					}
				}
				ticketNumTV.setText(num+"张");
				// Example: price 50, quantity 2, one coupon checked gives 50*(2-1)=50; checking a
				// second gives 0.
				totalPrice = price*(quantity-num);
				descriptionTV.setText("您还有"+price*(quantity-num)+"元需要支付,请选择支付方式");
				mTicketAdapter.notifyDataSetChanged();
				
				// When coupons cover everything, the channel list is hidden and the no-charge
				// notice is shown; `onClick` reads that visibility to choose the zero-payment
				// path.
				if((price*(quantity-num)) == 0){
					noChargeTV.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				} else {
					noChargeTV.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
				}
			}
		});
    	
    	// Same fit-to-content sizing as the channel list, at 35dp per coupon row.
    	ListAdapter ticketAdapter = ticketListView.getAdapter();
		if(ticketAdapter != null) {
			ViewGroup.LayoutParams params = ticketListView.getLayoutParams();
			params.height = ActivityUtil.dip2px(this, 35) * ticketAdapter.getCount();
			ticketListView.setLayoutParams(params);
		}
	}

    @Override
    protected int getRid(String varType, String varName) {
        return super.getRid(varType, varName);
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
		case R.id.charge_btn:
			// The notice is visible only when checked coupons bring the remaining amount to zero.
			if(noChargeTV.getVisibility() == View.VISIBLE) { // 优惠券抵消后无需支付
				getOrderPaySuccess();
			} else {
				// Stays null until a channel row is tapped.
				if (chargeType==null) {
					Toast.makeText(this, "请选择支付方式", Toast.LENGTH_LONG).show();
					return;
				}
				Map<String,String> map = new HashMap<>();
				map.put("orderId", order.getId());
				if(!"".equals(couponIds)) {
					map.put("couponIds", couponIds);
				}
				// The amount is sent in hundredths of the price unit and rounded, e.g. 12.5
				// becomes 1250. The order number, title and summary come from the loaded order.
				new PaymentTask().execute(new PaymentRequest(chargeType, (int)Math.round(totalPrice*100), order.getOrderNo(),"127.0.0.1",order.getHdTitle(),order.getHdSummary(),order.getId(),couponIds,map));
			}
			
			break;
		}
    }
    
    /**
     * Reports a payment of 0 for the order along with the checked coupon ids. On success it closes
     * the screen; on failure it only shows a toast.
     */
    private void getOrderPaySuccess() {
    	final String[] coupIds ={""};
		// Joins the checked ids with commas. The last ticket in the list never gets a trailing
		// comma.
		for (int i = 0; i < tickets.size(); i++) {
			if (i == tickets.size() - 1) {
				if (tickets.get(i).isChecked()) {
					coupIds[0] += tickets.get(i).getDistributeId();
				}
			} else {
				if (tickets.get(i).isChecked()) {
					coupIds[0] += tickets.get(i).getDistributeId() + ",";
				}
			}
		}
		Map<String,String> parms = new HashMap<>();
		parms.put("orderId", order.getId());
		parms.put("payAmount", "0");
		parms.put("couponCodes", coupIds[0]);
    	VolleyUtil request = new VolleyUtil(HttpRequest.getOrderPaySuccess(), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				Toast.makeText(ChargeActivity.this, "支付成功", Toast.LENGTH_LONG).show();
				finish();
			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Toast.makeText(ChargeActivity.this, "支付失败", Toast.LENGTH_LONG).show();
			}
		},parms);
		requestQueue.add(request);
	}

	/**
	 * Builds one message from the title plus each non-null, non-empty extra line, then shows it in
	 * a dialog with a single OK button.
	 */
	public void showMsg(String title, String msg1, String msg2) {
        String str = title;
        if (null != msg1 && msg1.length() != 0) {
            str += "\n" + msg1;
        }
        if (null != msg2 && msg2.length() != 0) {
            str += "\n" + msg2;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(str);
        builder.setTitle("提示");
        builder.setPositiveButton("OK", null);
        builder.create().show();
    }

    /**
     * Blocking OkHttp POST of a JSON body that returns the response body as text. It must run off
     * the main thread, which is why only `doInBackground` calls it.
     */
    private static String postJson(String url, String json) throws IOException {
        Log.e("", "json:" + json);
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();  
        OkHttpClient client = new OkHttpClient(); 
        com.squareup.okhttp.Response response = client.newCall(request).execute();  
        return response.body().string();
    }

    // Fetches a charge from the server and hands it to the payment activity
    class PaymentTask extends AsyncTask<PaymentRequest, Void, String> {
        @Override
        protected void onPreExecute() {}

        @Override
        protected String doInBackground(PaymentRequest... pr) {
            PaymentRequest paymentRequest = pr[0];
            String data = null;
            String json = new Gson().toJson(paymentRequest);
            try {
                data = postJson(HttpRequest.getCharge(), json);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        protected void onPostExecute(String data) {
            if (data == null) {
                String error = "请求出错";
                String errorMsg = "请检查URL";
                String extraMsg = "URL无法获取charge";
                showMsg(error, errorMsg, extraMsg);
            } else {
            	Log.d("charge", data);
                Intent intent = new Intent();
                String packageName = getPackageName();
                ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
                intent.setComponent(componentName);
                intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", data);
                startActivityForResult(intent, REQUEST_CODE_PAYMENT);
            }
        }
    }

    /**
     * Body of the charge request, serialized by Gson field by field. `amount` is in hundredths of
     * the price unit.
     */
    class PaymentRequest {
        String channel;
        int amount;
        String orderNo;
        String clientIp;
        String subject;
        String body;
        String orderId;
        String couponIds;

        public PaymentRequest(String channel, int amount, String orderNo, String clientIp, String subject, String body, String orderId,String couponIds,Map<String,String> metadata) {
            this.channel = channel;
            this.amount = amount;
            this.orderNo = orderNo;
            this.clientIp = clientIp;
            this.subject = subject;
            this.body = body;
            this.orderId = orderId;
            this.couponIds = couponIds;
        }

        /**
         * Leaves all other fields null; Gson leaves null fields out of the JSON by default.
         */
        public PaymentRequest(String channel, int amount) {
            this.channel = channel;
            this.amount = amount;
        }

    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                String errorMsg = data.getExtras().getString("error_msg");
                String extraMsg = data.getExtras().getString("extra_msg");
                showMsg(result, errorMsg, extraMsg);
            }
        }
    }
	
	/**
	 * Fetches the order and fills in all pricing state. The buy button gets its listener only
	 * here, so `onClick` never runs before `order` is set.
	 */
	private void getOrder(String orderId) {
		Map<String,String> parms = new HashMap<>();
		VolleyUtil request = new VolleyUtil(HttpRequest.getOrder(orderId), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				order = JsonUtils.getOrder(jsonObject.toString());
				buyBtn.setOnClickListener(ChargeActivity.this);
				price = order.getPrice();
				quantity = order.getQuantity();
				payNumTV.setText(price*quantity+"元");
				buyNumTV.setText(quantity+"人");
				// Coupons are parsed and listed only when the response has a `couponCodes` key.
				// Without one, `tickets` stays null and the coupon section is hidden.
				if(jsonObject.has("couponCodes")){
					try {
						tickets = JsonUtils.getTickets(jsonObject.getString("couponCodes"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					initTicketListView();
				}
				if(tickets == null || tickets.size() == 0){
					ticketLayout.setVisibility(View.GONE);
				}
				// Starts at the full amount, e.g. price 30 and quantity 3 give 90, until coupon
				// taps lower it.
				totalPrice = price*quantity;
				descriptionTV.setText("您还有"+price*quantity+"元需要支付,请选择支付方式");
			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Toast.makeText(ChargeActivity.this, "网络异常,请稍后再试", Toast.LENGTH_LONG).show();
			}
		},parms);
		requestQueue.add(request);
	}
}
