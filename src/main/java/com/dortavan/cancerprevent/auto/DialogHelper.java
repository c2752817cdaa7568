/*
 * Builds and shows a titled message dialog with a confirm and a cancel button. The resource-id
 * overload turns its ids into text and hands over to the text overload.
 */
package com.dortavan.cancerprevent.auto;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Two-button confirm dialogs of the update flow; a null listener just dismisses.
 */
public class DialogHelper {

	public static void Confirm(Context ctx, int titleId, int msgId, int okTextId,
			DialogInterface.OnClickListener ok, int cancelTextId,
			DialogInterface.OnClickListener cancel) {
		Confirm(ctx, ctx.getText(titleId), ctx.getText(msgId), ctx.getText(okTextId), ok,
				ctx.getText(cancelTextId), cancel);
	}

	public static void Confirm(Context ctx, CharSequence title, CharSequence msg,
			CharSequence okText, DialogInterface.OnClickListener ok, CharSequence cancelText,
			DialogInterface.OnClickListener cancel) {
		// Not cancelable, so a back press or a touch outside can't close it; one of the two
		// buttons must be tapped.
		new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg)
				.setPositiveButton(okText, ok).setNegativeButton(cancelText, cancel)
				.setCancelable(false).show();
	}
}
