/*
 * Shows the settings screen as a fixed list of labels and routes each tap by matching the label's
 * text rather than its position. The update entry runs a chain of two requests: getConfig reads
 * the server's version and update mode, getVersionInfo then fetches that version's download
 * address, and checkApkVersion hands the address to an UpdateManager whose callbacks in
 * appUpdateCb drive the confirm and progress dialogs. The logout entry clears the token table and
 * the static session fields on MyApplication, broadcasts a logout action and opens the login
 * screen. The click handlers and those callbacks share the fields updateProgressDialog and
 * updateMan.
 */
package com.dortavan.cancerprevent.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortavan.cancerprevent.MyApplication;
import com.dortavan.cancerprevent.R;
import com.dortavan.cancerprevent.adapter.SettingAdapter;
import com.dortavan.cancerprevent.auto.DialogHelper;
import com.dortavan.cancerprevent.auto.UpdateManager;
import com.dortavan.cancerprevent.base.BaseActivity;
import com.dortavan.cancerprevent.db.dao.TokenDao;
import com.dortavan.cancerprevent.dialog.MyAlertDialog;
import com.dortavan.cancerprevent.http.HttpRequest;
import com.dortavan.cancerprevent.http.VolleyArrayUtil;
import com.dortavan.cancerprevent.http.VolleyUtil;
import com.dortavan.cancerprevent.model.AppVersion;
import com.dortavan.cancerprevent.model.SystemConfig;
import com.dortavan.cancerprevent.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity {
	private ListView settingListView;
	private List<String> list;
	
	private AppVersion appVersion;
	private List<SystemConfig> configs;
	private ProgressDialog updateProgressDialog = null;
	private UpdateManager updateMan = null;
	
	/**
	 * Callbacks for the UpdateManager built in checkApkVersion; they reach that manager only
	 * through the updateMan field, so they act on whichever manager was created last.
	 */
	private UpdateManager.UpdateCallback appUpdateCb = new UpdateManager.UpdateCallback() {
        @Override
        public void downloadProgressChanged(int progress) {
            // Progress is applied only when the dialog exists and is on screen, so a dismissed or
            // never-created dialog is left alone.
            if (updateProgressDialog != null && updateProgressDialog.isShowing())
                updateProgressDialog.setProgress(progress);
        }
        @Override
        public void downloadCompleted(Boolean sucess,CharSequence errorMsg) {
            // The dialog is closed before either branch, so after a failure only the retry prompt
            // is visible.
            if (updateProgressDialog != null
                    && updateProgressDialog.isShowing())
                updateProgressDialog.dismiss();
            if (sucess) {
                updateMan.update();
            } else {
                // On failure the first button retries the download and the second button is given
                // a null listener, so choosing it starts nothing.
                DialogHelper.Confirm(SettingActivity.this, R.string.dialog_error_title,
                        R.string.dialog_downfailed_msg,
                        R.string.dialog_downfailed_btndown,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog was dismissed just above, so in the usual case it is
                                // reset to 0 and shown again before the download restarts.
                                if (updateProgressDialog != null &&
                                        !updateProgressDialog.isShowing()) {
                                    updateProgressDialog.setProgress(0);
                                    updateProgressDialog.show();
                                }
                                updateMan.downloadPackage();
                            }
                        }, R.string.dialog_downfailed_btnnext, null);
            }
        }
        @Override
        public void downloadCanceled() {
        }
        @Override
        public void checkUpdateCompleted(Boolean hasUpdate,
                                         CharSequence updateInfo) {
            // A prompt appears only while isLive is true and an update exists. Its message joins
            // dialog_update_msg, then updateInfo, then dialog_update_msg2 into one string.
            if (isLive&&hasUpdate) {
                DialogHelper.Confirm(SettingActivity.this,
                        getText(R.string.dialog_update_title),
                        new StringBuilder(getText(R.string.dialog_update_msg)
                                .toString()).append(updateInfo)
                                .append(getText(R.string.dialog_update_msg2).toString()).toString(),
                        getText(R.string.dialog_update_btnupdate),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A new horizontal dialog is built each time the user accepts.
                                // Because its max is 100, the values passed to
                                // downloadProgressChanged are shown on a 0 to 100 scale.
                                updateProgressDialog = new ProgressDialog(SettingActivity.this);
                                updateProgressDialog.setMessage(getText(R.string.dialog_downloading_msg));
                                updateProgressDialog.setIndeterminate(false);
                                updateProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                updateProgressDialog.setMax(100);
                                updateProgressDialog.setProgress(0);
                                updateProgressDialog.show();
                                updateMan.downloadPackage();
                            }
                        }, getText(R.string.dialog_update_btnnext),
                        new DialogInterface.OnClickListener() {
                            // The listener for the later button is empty, so declining starts no
                            // download.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
            }
        }
    };

	/**
	 * These overrides only call the superclass and add no behavior of their own.
	 */
	@Override
	protected void showDialog(String content) {
		super.showDialog(content);
	}

	@Override
	protected void dismissDialog() {
		super.dismissDialog();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initTransitionAnim() {
		super.initTransitionAnim();
	}

	/**
	 * Sets up the red title bar, white title text and empty back-button text, then builds the
	 * list. settingListView must be found before initListView runs, because that method sets its
	 * adapter and click listener.
	 */
	@Override
	protected void init() {
		super.init();
		topLayout.setBackgroundColor(getResources().getColor(R.color.cancer_topbar_red_bg));
		titleTV.setText("设置");
		titleTV.setTextColor(Color.WHITE);
		backBtn.setText("");
		
		settingListView = (ListView) findViewById(R.id.setting_list);
		
		initListView();
	}
	
	/**
	 * Holds the five labels in display order. Clicks compare the tapped label with fixed strings,
	 * so a label renamed here must also be renamed in onItemClick, or tapping it does nothing.
	 */
	private void initListView() {
		list = new ArrayList<String>();
		list.add("新消息提醒");
		list.add("检查版本更新");
		list.add("账号与安全");
		list.add("关于我们");
		list.add("退出");
		settingListView.setAdapter(new SettingAdapter(this,list));
		settingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(list.get(position).equals("新消息提醒")){
					Intent intent = new Intent(SettingActivity.this, AlertActivity.class);
					startActivity(intent);
				}else if(list.get(position).equals("账号与安全")){
					// With an access token the account screen opens. Without one, a non-null
					// weixinUser sends HttpRequest.weixinIsBind with its openid and no screen
					// opens here. With neither, the user gets a toast and the login screen.
					if(MyApplication.accessToken!=null){
						Intent intent = new Intent(SettingActivity.this, AccountActivity.class);
						startActivity(intent);
					}else{
						if(MyApplication.weixinUser != null){
							HttpRequest.weixinIsBind(MyApplication.weixinUser.getOpenid());
						}else{
							Toast.makeText(SettingActivity.this, "没有权限,请登录后再使用", Toast.LENGTH_LONG).show();
							startActivity(new Intent(SettingActivity.this,LoginActivity.class));
						}
					}
				}else if(list.get(position).equals("密码修改")){
					// Opens RePwdActivity with the extra "sourse" set to "repwd" when a token
					// exists; otherwise it shows the same login prompt as the account entry.
					if(MyApplication.accessToken!=null){
						Intent intent = new Intent(SettingActivity.this, RePwdActivity.class);
						intent.putExtra("sourse", "repwd");
						startActivity(intent);
					}else{
						Toast.makeText(SettingActivity.this, "没有权限,请登录后再使用", Toast.LENGTH_LONG).show();
						startActivity(new Intent(SettingActivity.this,LoginActivity.class));
					}
				}else if(list.get(position).equals("退出")){
					showLogoutDialog();
				}else if(list.get(position).equals("关于我们")){
					Intent intent = new Intent(SettingActivity.this, AboutActivity.class);
					startActivity(intent);
				}else if(list.get(position).equals("检查版本更新")){
					getConfig();
				}
			}
		});
	}
	
	@Override
	protected int getRid(String tag, String fileName) {
		return super.getRid(tag, fileName);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
	}

	@Override
	protected void showInfoDialog() {
		super.showInfoDialog();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
	
	/**
	 * The positive button carries the cancel label and only dismisses. The negative button carries
	 * the confirm label and holds the logout steps.
	 */
	private void showLogoutDialog() {
		MyAlertDialog.Builder builder = new MyAlertDialog.Builder(this);
		builder.setMessage("确定退出吗?");
		builder.setTitle("");
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Deletes every row of t_token, then nulls the in-memory tokens and groups, so a
				// later check of MyApplication.accessToken sees a logged-out state. The
				// BROADCAST_LOGOUT intent lets any registered receiver react before the login
				// screen opens.
				new TokenDao(SettingActivity.this).rawQuery("delete from t_token", new String[]{});
				MyApplication.accessToken = null;
				MyApplication.refreshToken = null;
				MyApplication.token = null;
				MyApplication.groups = null;
				Intent mIntent = new Intent("BROADCAST_LOGOUT");
				sendBroadcast(mIntent);
				Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
				startActivity(intent);
			}
		});
		builder.create().show();
	}
	
	
	/**
	 * Fetches the server config list and acts on two keys, once all entries are read, so their
	 * order in the response does not matter.
	 */
	private void getConfig(){
		// The params map stays empty and is passed to the request as is.
		Map<String, String> params = new HashMap<String, String>();
		VolleyArrayUtil jsonRequest = new VolleyArrayUtil(HttpRequest.getConfig(), new Response.Listener<JSONArray>() {
				@Override
				public void onResponse(JSONArray response) {
					configs = JsonUtils.getConfigs(response.toString());
					// If a key appears more than once, the last entry wins. If the update key is
					// missing, update stays null, matches none of the modes below, and nothing is
					// shown.
					String update = null;
					for (SystemConfig mSystemConfig : configs) {
						if(mSystemConfig.getKey().equals("android_prevent_version")){
							MyApplication.apk_version = mSystemConfig.getValue();
						}else if(mSystemConfig.getKey().equals("android_prevent_update")){
							update = mSystemConfig.getValue();
						}
					}
					// If the package lookup throws, the trace is printed and the mode checks below
					// still run, as if the version names differed.
					try {
						PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
						// A matching version name needs no update, whatever the update mode.
						if(pInfo.versionName.equals(MyApplication.apk_version)){
							Toast.makeText(SettingActivity.this, "不需要更新", Toast.LENGTH_LONG).show();
							return;
						}
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					// For example, with an installed versionName "1.0", a server version "1.1" and
					// a mode of "1", the names differ, so getVersionInfo("1.1", true) runs. A mode
					// of "2" would pass false instead, and any value other than "0", "1" or "2"
					// does nothing.
					if("0".equals(update)){
                        //不需要更新
						Toast.makeText(SettingActivity.this, "不需要更新", Toast.LENGTH_LONG).show();
                    }else if("1".equals(update)){
                        //强制更新
                        System.out.println("MyApplication.apk_version:" + MyApplication.apk_version);
                        getVersionInfo(MyApplication.apk_version,true);;
                    }else if("2".equals(update)){
                        //可选更新
                        getVersionInfo(MyApplication.apk_version,false);;
                    }
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Toast.makeText(SettingActivity.this, "网络异常,请稍后再试", Toast.LENGTH_LONG).show();
				}
			}, params, this);
			//add the request object to the queue to be executed
		requestQueue.add(jsonRequest);
	}
	
	
	/**
	 * Fetches details for the given version and picks the download address: externalLink if it is
	 * non-empty, else url, else a toast. needUpdate is passed through unchanged to
	 * checkApkVersion.
	 */
	private void getVersionInfo(String version,final boolean needUpdate){
		Map<String, String> params = new HashMap<String, String>();
		VolleyUtil jsonRequest = new VolleyUtil(HttpRequest.getVersionInfo(version), new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					appVersion = JsonUtils.getVersionInfo(response.toString());
					if(appVersion.getExternalLink()!=null && !"".equals(appVersion.getExternalLink())){
						checkApkVersion(appVersion.getExternalLink(),needUpdate);
					}else if(appVersion.getUrl()!=null && !"".equals(appVersion.getUrl())){
						checkApkVersion(appVersion.getUrl(),needUpdate);
					}else{
						Toast.makeText(SettingActivity.this, "下载地址不存在,请联系管理员", Toast.LENGTH_LONG).show();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Toast.makeText(SettingActivity.this, "网络异常,请稍后再试", Toast.LENGTH_LONG).show();
				}
			}, params);
			//add the request object to the queue to be executed
		requestQueue.add(jsonRequest);
	}
	
	/**
     * 检查新版本
     * @param packageUrl 新版本文件地址
     */
    private void checkApkVersion(String packageUrl,boolean needUpdate) {
    	// Creating a new manager replaces any earlier one in updateMan, and appUpdateCb then
    	// refers to the new one.
    	updateMan = new UpdateManager(SettingActivity.this,appUpdateCb,packageUrl,needUpdate);
        
    }
	
	
}
