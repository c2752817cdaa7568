package com.dortavan.cancerprevent.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dortavan.cancerprevent.R;

/**
 * Bottom sheet that shares a page through the system's ACTION_SEND chooser, or is cancelled.
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

	private String url, title, summary;

	public ShareDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_share);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		findViewById(R.id.share_send_btn).setOnClickListener(this);
		findViewById(R.id.share_cancel_btn).setOnClickListener(this);
	}

	/**
	 * The page to share; all may still be null while the page loads.
	 */
	public void setData(String url, String title, String summary, String picture) {
		this.url = url;
		this.title = title;
		this.summary = summary;
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getId() != R.id.share_send_btn) {
			return;
		}
		if (url == null) {
			Toast.makeText(getContext(), "页面加载中,请稍后再分享", Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + summary + "\n" + url);
		getContext().startActivity(Intent.createChooser(intent, "分享到"));
	}
}
