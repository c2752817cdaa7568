package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the payment SDK's PaymentActivity (no payment SDK or payment channel can be had
 * here). It takes the charge made by the server and at once answers RESULT_OK with "pay_result"
 * "fail": the order is not paid. Only a test's own call of payNextOrder() makes the next answer
 * "success"; nothing in the app calls it. It never tells the server that an order is paid.
 */
public class PaymentActivity extends Activity {

	private static boolean payNext = false;

	/** For tests only: the next payment answers "success". */
	public static void payNextOrder() {
		payNext = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		if (payNext) {
			data.putExtra("pay_result", "success");
			data.putExtra("error_msg", "");
			data.putExtra("extra_msg", "");
		} else {
			data.putExtra("pay_result", "fail");
			data.putExtra("error_msg", "未支付");
			data.putExtra("extra_msg", "此环境没有可用的支付渠道");
		}
		payNext = false;
		setResult(RESULT_OK, data);
		finish();
	}
}
