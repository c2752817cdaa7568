/*
 * Stand-in for the payment SDK's PaymentActivity (no payment SDK or payment channel can be had
 * here). It takes the charge made by the server and at once answers RESULT_OK with "pay_result"
 * "fail": the order is not paid. It never tells the server that an order is paid.
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The charge extra is never read here, unlike the SDK's PaymentActivity.
 */
public class PaymentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("pay_result", "fail");
		data.putExtra("error_msg", "未支付");
		data.putExtra("extra_msg", "此环境没有可用的支付渠道");
		setResult(RESULT_OK, data);
		finish();
	}
}
