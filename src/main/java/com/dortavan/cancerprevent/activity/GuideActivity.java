/*
 * Shows a four-page image guide. Tapping the last page opens LoginActivity. The "need_guide"
 * preference is set to "false" on each pass through init, and when init finds it already "false"
 * it starts SplashActivity. The file also holds an app-update flow. getConfig reads server config
 * entries, stores "android_version" in MyApplication.apk_version, and uses the "android_update"
 * value to decide whether to build an UpdateManager with appUpdateCb. That callback then drives
 * the confirm dialogs and a download progress dialog.
 */
package com.dortavan.cancerprevent.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortavan.cancerprevent.MyApplication;
import com.dortavan.cancerprevent.R;
import com.dortavan.cancerprevent.adapter.MyViewPagerAdapter;
import com.dortavan.cancerprevent.auto.DialogHelper;
import com.dortavan.cancerprevent.auto.UpdateManager;
import com.dortavan.cancerprevent.base.BaseActivity;
import com.dortavan.cancerprevent.http.HttpRequest;
import com.dortavan.cancerprevent.http.VolleyArrayUtil;
import com.dortavan.cancerprevent.model.SystemConfig;
import com.dortavan.cancerprevent.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 引导页
 */
public class GuideActivity extends BaseActivity{

	private ViewPager mViewPager = null;
	/**
	 * Created only when the user accepts an update, so it stays null until then.
	 */
	private ProgressDialog updateProgressDialog = null;
	private UpdateManager updateMan = null;
	/**
	 * Holds the config list from the most recent config response.
	 */
	private List<SystemConfig> configs;
	/**
	 * The callback handed to UpdateManager. It reacts to the update check, to download progress
	 * and to the download result by showing dialogs and by calling back into updateMan.
	 */
	private UpdateManager.UpdateCallback appUpdateCb = new UpdateManager.UpdateCallback() {

        @Override
        public void downloadProgressChanged(int progress) {
        	// Progress reports that arrive before the user accepts the update are dropped, because
        	// the dialog is still null.
        	if (updateProgressDialog != null && updateProgressDialog.isShowing())
        		updateProgressDialog.setProgress(progress);
        }

        @Override
        public void downloadCompleted(Boolean sucess, CharSequence errorMsg) {
        	if (updateProgressDialog != null && updateProgressDialog.isShowing())
        		updateProgressDialog.dismiss();
            // If the download succeeds, updateMan.update() is called. If it fails, a confirm
            // dialog offers a retry button, and the other button has no listener.
            if (sucess) {
                updateMan.update();
            } else {
            	DialogHelper.Confirm(GuideActivity.this,
                    R.string.dialog_error_title, R.string.dialog_downfailed_msg,
                    R.string.dialog_downfailed_btndown,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        	// A retry reuses the existing progress dialog, resets it to 0 and
                        	// shows it again if it is hidden, then restarts the download.
                        	if (updateProgressDialog != null && !updateProgressDialog.isShowing())
                        	{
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
            // The prompt appears only if isLive is true and an update exists. The message joins
            // dialog_update_msg, the update info text and dialog_update_msg2.
            if (isLive && hasUpdate) {
            	DialogHelper.Confirm(GuideActivity.this,
            			getText(R.string.dialog_update_title),
                        getText(R.string.dialog_update_msg).toString()
                                + updateInfo
                                + getText(R.string.dialog_update_msg2).toString(),
                        getText(R.string.dialog_update_btnupdate),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // A new horizontal determinate dialog is built each time the user
                                // accepts.
                                updateProgressDialog = new ProgressDialog(GuideActivity.this);
                                updateProgressDialog
                                        .setMessage(getText(R.string.dialog_downloading_msg));
                                updateProgressDialog
                                        .setIndeterminate(false);
                                updateProgressDialog
                                        .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                // With a maximum of 100, a reported progress of 45 fills 45% of
                                // the bar.
                                updateProgressDialog.setMax(100);
                                updateProgressDialog.setProgress(0);
                                updateProgressDialog.show();
                                updateMan.downloadPackage();
                            }

                        },
                        getText(R.string.dialog_update_btnnext),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                            }
                        });
            }
        }
    };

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

	@Override
	protected void init() {
		super.init();
		// The default is "", so a first launch with no saved value does not match "false" and the
		// guide is shown.
		if(preferences.getString("need_guide", "").equals("false")){
			startActivity(new Intent(this, SplashActivity.class));
			finish();
		}
		// commit writes the flag synchronously, before the pager is built.
		editor.putString("need_guide", "false").commit();
		mViewPager = (ViewPager) findViewById(R.id.m_viewpager);

		// Four full-screen images, stretched with FIT_XY. Only the last one has a click listener.
		List<ImageView> mLists = new ArrayList<ImageView>();
		ImageView image = new ImageView(this);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setImageResource(R.drawable.guide_1);
		mLists.add(image);
		ImageView image1 = new ImageView(this);
		image1.setScaleType(ImageView.ScaleType.FIT_XY);
		image1.setImageResource(R.drawable.guide_2);
		mLists.add(image1);
		ImageView image2 = new ImageView(this);
		image2.setScaleType(ImageView.ScaleType.FIT_XY);
		image2.setImageResource(R.drawable.guide_3);
		mLists.add(image2);
		ImageView image3 = new ImageView(this);
		image3.setScaleType(ImageView.ScaleType.FIT_XY);
		image3.setImageResource(R.drawable.guide_4);
		image3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuideActivity.this, LoginActivity.class));
				finish();
			}
		});
		mLists.add(image3);
		MyViewPagerAdapter adapter = new MyViewPagerAdapter(this, mLists);
		mViewPager.setAdapter(adapter);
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

	private void getConfig(){
		Map<String, String> form = new HashMap<String, String>();
		VolleyArrayUtil jsonRequest = new VolleyArrayUtil(HttpRequest.getConfig(),
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						configs = JsonUtils.getConfigs(response.toString());
						// Every entry is checked, so each key that matches updates state in the
						// order the server lists the entries.
						for(SystemConfig config:configs){
							if(config.getKey().equals("android_version")){
								MyApplication.apk_version = config.getValue();
							}else if(config.getKey().equals("android_update")){
								// An "android_update" of "0" does nothing. "1" builds the
								// UpdateManager with needUpdate true, "2" builds it with
								// needUpdate false, and any other value does nothing.
								if(!"0".equals(config.getValue())){
									if("1".equals(config.getValue())){
										checkApkVersion("", true);
									}else if("2".equals(config.getValue())){
										checkApkVersion("", false);
									}
								}
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, form, this);
		requestQueue.add(jsonRequest);
	}

	/**
	 * Assigns updateMan, which the callbacks above use to download and to apply the package.
	 */
	private void checkApkVersion(final String url, final boolean needUpdate) {
		// 检查软件更新
		updateMan = new UpdateManager(this, appUpdateCb, url, needUpdate);
	}
}
