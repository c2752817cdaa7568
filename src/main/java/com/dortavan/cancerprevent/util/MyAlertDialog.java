/*
 * Shows an AlertDialog at once with a title, a message and one or two buttons. The four showDialog
 * overloads differ only in which buttons get listeners and whether they take an Activity or any
 * Context.
 */
package com.dortavan.cancerprevent.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MyAlertDialog {
	public static void showDialog(Activity act, String title, String content,
			String okMsg,
			DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(act).setTitle(title).setMessage(content)
				.setPositiveButton(okMsg, okListener).show();
	}

	// 系统自动消失的
	public static void showDialog(Activity act, String title, String content,
			String okMsg, String cancelMsg) {
		// Both buttons have null listeners, so either tap only closes the dialog.
		new AlertDialog.Builder(act).setTitle(title).setMessage(content)
				.setPositiveButton(okMsg, null)
				.setNegativeButton(cancelMsg, null).show();
	}

	public static void showDialog(Context act, String title, String content,
			String okMsg) {
		new AlertDialog.Builder(act).setTitle(title).setMessage(content)
				.setPositiveButton(okMsg, null).show();
	}

	// 两个button分别带有传入的监听事件
	public static void showDialog(Context act, String title, String content,
			String okMsg, String cancelMsg,
			DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener) {
		// Each button runs its own listener, and the dialog then closes as with the other
		// overloads.
		new AlertDialog.Builder(act).setTitle(title).setMessage(content)
				.setPositiveButton(okMsg, okListener)
				.setNegativeButton(cancelMsg, cancelListener).show();
	}
}
