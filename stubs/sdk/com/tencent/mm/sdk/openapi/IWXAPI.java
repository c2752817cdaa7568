/*
 * Stand-in for the WeChat SDK's API handle (no WeChat SDK can be had here). See WXAPIFactory for
 * what it does.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	/**
	 * The SDK's IWXAPI also has registerApp and more.
	 */
	boolean sendReq(BaseReq req);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
