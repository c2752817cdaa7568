package com.dortavan.cancerprevent.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dortavan.cancerprevent.MyApplication;
import com.dortavan.cancerprevent.activity.HomeActivity;
import com.dortavan.cancerprevent.activity.LoginActivity;
import com.dortavan.cancerprevent.db.dao.UserDao;
import com.dortavan.cancerprevent.db.dao.WeixinTokenDao;
import com.dortavan.cancerprevent.http.HttpRequest;
import com.dortavan.cancerprevent.http.RequestExecutor;
import com.dortavan.cancerprevent.http.StudyHttpRequest;
import com.dortavan.cancerprevent.model.User;
import com.dortavan.cancerprevent.model.WeixinToken;
import com.dortavan.cancerprevent.util.JsonUtils;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives WeChat's answer to the sign-in request sent by LoginActivity. The authorisation code
 * becomes a token and openid, kept in t_weixintoken; the WeChat user is loaded into
 * MyApplication.weixinUser, BROADCAST_WEIXIN closes the open screens, and the user then goes on as
 * after LoginActivity.getUserInfo: a login with the stored account bound to that openid, or the
 * home screen as a "weixin" user. Any failure just closes this screen.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, MyApplication.APP_ID, true).handleIntent(getIntent(), this);
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only sign-in answers are expected here; another response type fails this cast.
		getWeixinToken(((SendAuth.Resp) resp).code);
	}

	private void getWeixinToken(String code) {
		RequestExecutor.doAsync(new StudyHttpRequest(HttpRequest
				.getWeixinToken(code), "get", new ArrayList<NameValuePair>()) {

			@Override
			protected void onSuccess(String response) {
				try {
					JSONObject json = new JSONObject(response);
					WeixinToken weixinToken = new WeixinToken();
					weixinToken.setToken(json.getString("access_token"));
					weixinToken.setOpenId(json.getString("openid"));
					WeixinTokenDao dao = new WeixinTokenDao(WXEntryActivity.this);
					// Clearing the table first keeps a single current token.
					dao.execSql("delete from t_weixintoken", new Object[0]);
					dao.insert(weixinToken);
					getUserInfo(weixinToken.getToken(), weixinToken.getOpenId());
				} catch (JSONException e) {
					e.printStackTrace();
					finish();
				}
			}

			@Override
			protected void onFailure(String response) {
				finish();
			}
		});
	}

	private void getUserInfo(String token, String openId) {
		RequestExecutor.doAsync(new StudyHttpRequest(HttpRequest
				.getWeixinUserInfo(token, openId), "get", new ArrayList<NameValuePair>()) {

			@Override
			protected void onSuccess(String response) {
				MyApplication.weixinUser = JsonUtils.getWeixinUser(response);
				// Sent before the next screen starts, so that screen is not closed by it.
				sendBroadcast(new Intent(MyApplication.BROADCAST_WEIXIN));
				List<User> users = new UserDao(WXEntryActivity.this).rawQuery(
						"select * from t_user where openId = ?",
						new String[] { MyApplication.weixinUser.getOpenid() });
				// With no stored account for this openid the user goes on as a "weixin" user;
				// otherwise the first matching row is used.
				if (users.size() == 0) {
					getSharedPreferences("mydata", Context.MODE_WORLD_READABLE).edit()
							.putString("loginRole", "weixin").commit();
					startActivity(new Intent(WXEntryActivity.this, HomeActivity.class));
				} else {
					// LoginActivity's automatic login with the stored account.
					Intent intent = new Intent(WXEntryActivity.this, LoginActivity.class);
					intent.putExtra("login", true);
					intent.putExtra("account", users.get(0).getName());
					intent.putExtra("pwd", users.get(0).getPwd());
					startActivity(intent);
				}
				// Every path closes this screen, so it never stays on the back stack.
				finish();
			}

			@Override
			protected void onFailure(String response) {
				finish();
			}
		});
	}
}
