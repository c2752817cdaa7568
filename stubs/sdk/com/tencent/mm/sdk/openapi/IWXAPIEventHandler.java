/*
 * Stand-in for the WeChat SDK's callback interface (no WeChat SDK can be had here): receives the
 * answer that IWXAPI.handleIntent reads from the intent.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

	/**
	 * The SDK's handler also declares onReq.
	 */
	void onResp(BaseResp resp);
}
