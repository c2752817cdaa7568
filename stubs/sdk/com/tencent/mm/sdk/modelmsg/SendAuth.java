/*
 * Stand-in for the WeChat SDK's sign-in messages (no WeChat SDK can be had here): the request the
 * app sends, and the answer carrying the authorisation code.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

	private SendAuth() {
	}

	public static class Req extends BaseReq {
		public String scope;
		public String state;
	}

	/**
	 * No state field, unlike the SDK's SendAuth.Resp.
	 */
	public static class Resp extends BaseResp {
		public String code;
	}
}
