/*
 * Runs the launch screen: it fetches server config, decides whether an app update is offered, then
 * routes the user to login, home or the VIP screen. getConfig, called from onCreate, starts the
 * chain. Its result either posts SPLASH_LOGIN after SPLASH_TIME or calls getVersionInfo, whose
 * result hands a download URL to UpdateManager, and UpdateManager reports back through
 * appUpdateCb. Paths that continue startup post SPLASH_LOGIN, which onHandleMessage handles by
 * reading the stored token and then calling getGroup to pick VIP or home. Config values are
 * written into static fields of MyApplication and HttpRequest that later screens read.
 */
package com.dortavan.cancerprevent.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortavan.cancerprevent.MyApplication;
import com.dortavan.cancerprevent.R;
import com.dortavan.cancerprevent.auto.DialogHelper;
import com.dortavan.cancerprevent.auto.UpdateManager;
import com.dortavan.cancerprevent.base.BaseActivity;
import com.dortavan.cancerprevent.db.dao.TokenDao;
import com.dortavan.cancerprevent.http.HttpRequest;
import com.dortavan.cancerprevent.http.VolleyArrayUtil;
import com.dortavan.cancerprevent.http.VolleyUtil;
import com.dortavan.cancerprevent.model.AppVersion;
import com.dortavan.cancerprevent.model.SystemConfig;
import com.dortavan.cancerprevent.model.Token;
import com.dortavan.cancerprevent.util.JsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>SplashActivity.java
 * <p>描述:应用APP程序闪屏界面
 */
public class SplashActivity extends BaseActivity{

    /**
     * Delay in milliseconds passed to sendMessageDelayed before the login step is handled.
     */
    private final int SPLASH_TIME = 1000;//停留1s后跳转
    /**
     * Message codes for the routes handled in onHandleMessage; SPLASH_VIP shares the value 1000
     * with SPLASH_TIME, but one is used as msg.what and the other as a delay, so they never meet.
     */
    private final int SPLASH_VIP = 1000;
    private final int SPLASH_HOME = 1001;
    private final int SPLASH_LOGIN = 1002;
    /**
     * Filled from the config response in getConfig and only read inside that callback.
     */
    private List<SystemConfig> configs;
    /**
     * Set from the version response in getVersionInfo, where its external link is preferred over
     * its url as the download source.
     */
    private AppVersion appVersion;

    /**
     * 更新管理对象
     */
    private UpdateManager updateMan;
    /**
     * 用于更新应用时显示下载进度\安装联网下载apk文件的等待对话框
     */
    private ProgressDialog updateProgressDialog = null;

    @Override
    protected void showDialog(String content){
        super.showDialog(content);
    }

    @Override
    protected void dismissDialog(){
        super.dismissDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        getConfig();
    }

    @Override
    protected void initTransitionAnim(){
        super.initTransitionAnim();
    }

    @Override
    protected void init(){
        super.init();
    }

    @Override
    protected int getRid(String tag,String fileName){
        return super.getRid(tag,fileName);
    }

    @Override
    protected void onStart(){
        super.onStart();
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onStop(){
        super.onStop();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    /**
     * Routes on msg.what after super has handled the message; the VIP and home branches finish the
     * splash so Back does not return to it.
     */
    @Override
    protected void onHandleMessage(Message msg){
        super.onHandleMessage(msg);
        if(msg.what == SPLASH_VIP) {
            startActivity(new Intent(this, VIPActivity.class));
            finish();
        }else if(msg.what == SPLASH_HOME){
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        }else if(msg.what == SPLASH_LOGIN){
            // For the login step, a stored token row means a previous sign-in: the first row is
            // copied into MyApplication's static token fields and getGroup picks the next screen.
            // With no rows, or a null result, the login screen opens instead.
            TokenDao dao = new TokenDao(this);
            List<Token> tokens = dao.rawQuery("select * from t_token", new String[0]);
            if(tokens != null && tokens.size() > 0){
                // editor comes from BaseActivity; commit writes the role synchronously before the
                // group request is queued.
                editor.putString("loginRole","user").commit();
                MyApplication.token = tokens.get(0);
                MyApplication.accessToken = tokens.get(0).getAccessToken();
                MyApplication.refreshToken = tokens.get(0).getRefreshToken();
                getGroup();
            }else {
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            }
        }
    }

    @Override
    protected void showInfoDialog(){
        super.showInfoDialog();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        return super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    @Override
    public void onClick(View v){
        super.onClick(v);
    }

    /**
     * Fetches the groups as a JSON array into MyApplication.groups, then posts VIP when the list
     * is null or empty and home otherwise, with zero delay since the splash wait has already run.
     */
    private void getGroup() {
        // Resets the static weixinUser to null before the next screen is chosen.
        MyApplication.weixinUser = null;
        Map<String,String> form = new HashMap<>();
        VolleyArrayUtil jsonRequest = new VolleyArrayUtil(HttpRequest.getGroup(),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        MyApplication.groups = JsonUtils.getGroups(response.toString());
                        if(MyApplication.groups == null || MyApplication.groups.size() <=0){
                            sendMessageDelayed(SPLASH_VIP,0);
                        }else {
                            sendMessageDelayed(SPLASH_HOME,0);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // On a request error the splash closes without opening any other screen.
                finish();
            }
        }, form,this);
        requestQueue.add(jsonRequest);
    }

    /**
     * Loads the server config list. It is called once from onCreate, and every later startup step
     * follows from its callbacks.
     */
    private void getConfig(){
        Map<String,String> form = new HashMap<>();
        VolleyArrayUtil jsonRequest = new VolleyArrayUtil(HttpRequest.getConfig(),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        configs = JsonUtils.getConfigs(response.toString());
                        // Entries come in server order, so the loop only reads them; the version and
                        // the update flag are acted on once, after all entries are read.
                        String update = null;
                        for(SystemConfig config : configs){
                            if(config.getKey().equals("android_prevent_version")){
                                // apk_version keeps the server's version string; it is compared
                                // below with the installed versionName and passed on to
                                // getVersionInfo.
                                MyApplication.apk_version = config.getValue();
                            }else if(config.getKey().equals("android_prevent_update")){
                                update = config.getValue();
                            }else if(config.getKey().equals("domain_res")){
                                // Replaces the static file domain that HttpRequest uses for later
                                // requests.
                                HttpRequest.DOMAIN_FILE = config.getValue();
                            }
                        }
                        try {
                            // If the package lookup throws, the catch falls through to the update
                            // flag just as a version mismatch would.
                            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                            // A matching version skips the update check. A mismatch leaves the
                            // decision to the android_prevent_update entry.
                            if(pInfo.versionName.equals(MyApplication.apk_version)) {
                                sendMessageDelayed(SPLASH_LOGIN, SPLASH_TIME);
                                return;
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        // Update flag values: "0" continues to login, while "1" and "2" fetch
                        // version info with needUpdate true and false. Example: installed "1.0",
                        // server "1.1", flag "1" gives getVersionInfo("1.1", true).
                        if("0".equals(update)) {
                            sendMessageDelayed(SPLASH_LOGIN, SPLASH_TIME);
                        }else if("1".equals(update)) {
                            getVersionInfo(MyApplication.apk_version,true);
                        }else if("2".equals(update)){
                            getVersionInfo(MyApplication.apk_version,false);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // A failed config request does not stop startup; it goes to the login step after
                // the usual delay.
                sendMessageDelayed(SPLASH_LOGIN,SPLASH_TIME);
            }
        }, form,this);
        requestQueue.add(jsonRequest);
    }

    /**
     * 检查更新，如果有新的App版本则提示用户并进行更新
     */
    private void checkApkVersion(String url,boolean needUpdate) {
        // UpdateManager gets appUpdateCb, so check results and download progress come back through
        // it; needUpdate is carried through from the update flag.
        updateMan = new UpdateManager(this,appUpdateCb,url,needUpdate);
    }

    /**
     * 更新APP过程中的事件回调处理对象
     */
    private UpdateManager.UpdateCallback appUpdateCb = new UpdateManager.UpdateCallback() {

        /**
         * 下载进度改变时触发
         */
        @Override
        public void downloadProgressChanged(int progress) {

            // The progress dialog exists only once the user accepts the update, so progress
            // reported before that is dropped.
            if (updateProgressDialog != null && updateProgressDialog.isShowing()) {
                updateProgressDialog.setProgress(progress);
            }
        }

        /**
         * 当下载完成时触发
         */
        @Override
        public void downloadCompleted(Boolean sucess, CharSequence errorMsg) {

            if (updateProgressDialog != null && updateProgressDialog.isShowing()) {
                updateProgressDialog.dismiss();
            }
            // A successful download is handed to updateMan.update().
            if (sucess) {
                updateMan.update();
            } else {
                // On failure a confirm dialog offers to retry the download or to move on.
                DialogHelper.Confirm(SplashActivity.this,
                        R.string.dialog_error_title,
                        R.string.dialog_downfailed_msg,
                        R.string.dialog_downfailed_btndown,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int whichButton){
                                // The retry reuses the dialog from the first attempt, resetting it
                                // to 0 and showing it again only if it exists and is hidden.
                                if (updateProgressDialog != null && !updateProgressDialog.isShowing()) {
                                    updateProgressDialog.setProgress(0);
                                    updateProgressDialog.show();
                                }
                                updateMan.downloadPackage();
                            }
                        },
                        R.string.dialog_downfailed_btnnext,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int whichButton){
                                // Choosing later continues to login, the same as later in the
                                // update dialog.
                                sendMessageDelayed(SPLASH_LOGIN, SPLASH_TIME);
                            }
                        });
            }
        }

        /**
         * 下载应用程序的apk过程中，用户取消了下载。
         */
        @Override
        public void downloadCanceled() {
        }

        /**
         * 当检测新版本时触发
         */
        @Override
        public void checkUpdateCompleted(Boolean hasUpdate,
                                         CharSequence updateInfo) {

            // The prompt appears only while the activity is live. With no update, startup goes on
            // to login.
            if (isLive && hasUpdate) {
                // The message joins two string resources around the updateInfo text from
                // UpdateManager.
                DialogHelper.Confirm(SplashActivity.this,
                        getText(R.string.dialog_update_title),
                        getText(R.string.dialog_update_msg)
                                .toString()
                                + updateInfo
                                + getText(R.string.dialog_update_msg2)
                                .toString(),
                        getText(R.string.dialog_update_btnupdate),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // 显示下载对话框
                                updateProgressDialog = new ProgressDialog(
                                        SplashActivity.this);
                                updateProgressDialog
                                        .setMessage(getText(R.string.dialog_downloading_msg));
                                updateProgressDialog.setIndeterminate(false);
                                updateProgressDialog
                                        .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                updateProgressDialog.setMax(100);
                                updateProgressDialog.setProgress(0);
                                updateProgressDialog.show();
                                // The download starts after show() so that the first progress
                                // callback finds the dialog showing.
                                updateMan.downloadPackage();
                            }
                        },
                        getText(R.string.dialog_update_btnnext),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                sendMessageDelayed(SPLASH_LOGIN, SPLASH_TIME);
                            }
                        });
            } else if (!hasUpdate) {
                sendMessageDelayed(SPLASH_LOGIN, SPLASH_TIME);
            }
        }
    };

    /**
     * 检测终端APP更新版本信息
     * @param version
     */
    private void getVersionInfo(final String version,final boolean needUpdate){
        // Requests details for the given version. The listener picks a download URL and passes it
        // to checkApkVersion together with the needUpdate flag chosen in getConfig.
        Map<String,String> form = new HashMap<>();
        VolleyUtil jsonRequest = new VolleyUtil(HttpRequest.getVersionInfo(version),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        appVersion = JsonUtils.getVersionInfo(response.toString());
                        // A non-empty external link wins over url; for example, an external link
                        // of "" with url set uses url. When neither is set, a toast is shown and
                        // startup goes on to login.
                        if(appVersion.getExternalLink() != null && !"".equals(appVersion.getExternalLink())) {
                            checkApkVersion(appVersion.getExternalLink(),needUpdate);
                        }else if(appVersion.getUrl() != null && !"".equals(appVersion.getUrl())){
                            checkApkVersion(appVersion.getUrl(),needUpdate);
                        }else {
                            Toast.makeText(SplashActivity.this,"下载地址不存在,请联系管理员",Toast.LENGTH_LONG).show();
                            sendMessageDelayed(SPLASH_LOGIN, SPLASH_TIME);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                // A failed version request skips the update and continues to the login step.
                sendMessageDelayed(SPLASH_LOGIN, SPLASH_TIME);
            }
        }, form);
        requestQueue.add(jsonRequest);
    }

}
