package com.dortavan.cancerprevent.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dortavan.cancerprevent.R;
import com.dortavan.cancerprevent.inter.TakeCameraCallback;

/**
 * Bottom sheet offering camera, album and cancel; the choice goes to the TakeCameraCallback.
 * It closes itself before the camera or album opens; on cancel the caller dismisses it.
 */
public class TakePhotoDialog extends Dialog implements View.OnClickListener {

	private TakeCameraCallback callback;

	public TakePhotoDialog(Context context, int theme, TakeCameraCallback callback) {
		super(context, theme);
		this.callback = callback;
		setContentView(R.layout.dialog_take_photo);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		findViewById(R.id.take_camera_btn).setOnClickListener(this);
		findViewById(R.id.take_album_btn).setOnClickListener(this);
		findViewById(R.id.take_cancel_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.take_camera_btn:
			dismiss();
			callback.takeCamera();
			break;
		case R.id.take_album_btn:
			dismiss();
			callback.takeCameraImg();
			break;
		default:
			callback.takeCancel();
			break;
		}
	}
}
