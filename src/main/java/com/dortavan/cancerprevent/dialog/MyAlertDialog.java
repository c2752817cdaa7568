package com.dortavan.cancerprevent.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dortavan.cancerprevent.R;

/**
 * Confirm dialog in the app's own look (layout dialog_alert): title, message and two buttons.
 * An empty title or message is hidden; a button without a listener just dismisses.
 */
public class MyAlertDialog {

	public static class Builder {
		private Context context;
		private int layout;
		private String title, message, positiveText, negativeText;
		private DialogInterface.OnClickListener positiveListener, negativeListener;

		public Builder(Context context) {
			this(context, R.layout.dialog_alert);
		}

		protected Builder(Context context, int layout) {
			this.context = context;
			this.layout = layout;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public Dialog create() {
			Dialog dialog = new Dialog(context, R.style.Transparent);
			View view = LayoutInflater.from(context).inflate(layout, null);
			initText(view, R.id.alert_title, title);
			initText(view, R.id.alert_message, message);
			initButton(dialog, view, R.id.alert_positive, positiveText, positiveListener,
					DialogInterface.BUTTON_POSITIVE);
			initButton(dialog, view, R.id.alert_negative, negativeText, negativeListener,
					DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(view);
			return dialog;
		}

		private void initText(View view, int id, String text) {
			TextView textView = (TextView) view.findViewById(id);
			if (text == null || text.equals("")) {
				textView.setVisibility(View.GONE);
			} else {
				textView.setText(text);
			}
		}

		private void initButton(final Dialog dialog, View view, int id, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			Button button = (Button) view.findViewById(id);
			if (button == null) {
				return;
			}
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
