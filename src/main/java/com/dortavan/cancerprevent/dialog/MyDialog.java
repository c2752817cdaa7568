package com.dortavan.cancerprevent.dialog;

import android.content.Context;

import com.dortavan.cancerprevent.R;

/**
 * The VIP promotion dialog (layout dialog_my): title, VIP badge, message and one button, built
 * like MyAlertDialog.
 */
public class MyDialog {

	public static class Builder extends MyAlertDialog.Builder {

		public Builder(Context context) {
			super(context, R.layout.dialog_my);
		}
	}
}
