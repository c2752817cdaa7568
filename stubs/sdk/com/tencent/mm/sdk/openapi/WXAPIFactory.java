/*
 * Stand-in for the WeChat SDK and the WeChat app on the phone (neither can be had here). sendReq
 * plays the WeChat app: its user approves the sign-in at once, and it starts the calling app's
 * &lt;package&gt;.wxapi.WXEntryActivity with a fresh random authorisation code. handleIntent reads
 * that code back into a SendAuth.Resp for the handler. The code is turned into a token by the
 * api.weixin.qq.com stand-in of the test server, not here.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.UUID;

public class WXAPIFactory {

	private static final String EXTRA_CODE = "stand_in_auth_code";

	/**
	 * appId and checkSignature are ignored here, unlike in the SDK.
	 */
	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {

			@Override
			public boolean sendReq(BaseReq req) {
				String packageName = context.getPackageName();
				Intent intent = new Intent();
				intent.setComponent(new ComponentName(packageName, packageName + ".wxapi.WXEntryActivity"));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(EXTRA_CODE, UUID.randomUUID().toString().replace("-", ""));
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.code = intent.getStringExtra(EXTRA_CODE);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
