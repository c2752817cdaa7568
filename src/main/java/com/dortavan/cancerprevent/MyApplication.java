/*
 * Installs a process-wide crash handler that reports each uncaught exception to the server before
 * passing it on, and holds static session and configuration values shared by the activities.
 * onCreate builds a private request queue and then registers this object as the default handler.
 * uncaughtException builds a log entry and calls postLog. The callbacks of postLog release a latch
 * that the crashing thread waits on for up to five seconds.
 */
package com.dortavan.cancerprevent;

import android.app.Activity;
import android.app.Application;
import android.os.Build;

import com.android.volley.ExecutorDelivery;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.dortavan.cancerprevent.http.HttpRequest;
import com.dortavan.cancerprevent.http.VolleyUtil;
import com.dortavan.cancerprevent.model.Group;
import com.dortavan.cancerprevent.model.Log;
import com.dortavan.cancerprevent.model.Token;
import com.dortavan.cancerprevent.model.WeixinUser;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class MyApplication extends Application implements Thread.UncaughtExceptionHandler{
	/**
	 * Holds the handler that was installed before onCreate replaced it. Crash handling ends by
	 * delegating to it, so the platform's normal crash behaviour still runs.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;  
	private RequestQueue requestQueue;
	/**
	 * Created fresh for each crash, before postLog is called, because both of its response
	 * callbacks count it down. A count of one means one log request has finished, whether it
	 * succeeded or failed.
	 */
	private CountDownLatch logSent;
	public static WeixinUser weixinUser;
	public static String accessToken;
	public static String refreshToken;
	public static String account;
	public static String apk_version="1.0.0";
	public static Token token;
	public static Activity currentAct;
	public static String publicKey=null;
	public static final String FOLDER_APP_INSURANCE="/sdcard/rgg_cancerprevent/insurance";
	public static final String FOLDER_APP="/sdcard/rgg_cancerprevent/";
	public static final String BROADCAST_NO_TOKEN="BROADCAST_NO_TOKEN";
	public static final String BROADCAST_WEIXIN="BROADCAST_WEIXIN";
	public static final String BROADCAST_INVOID_TOKEN="BROADCAST_INVOID_TOKEN";
	public static final String BROADCAST_LOGOUT="BROADCAST_LOGOUT";
	public static final String APP_SECRET="YOUR_WEIXIN_APP_SECRET";
	public static final String APP_ID="YOUR_WEIXIN_APP_ID";
	public static IWXAPI api;
	public static final String TICKET_UNUSED="unused";
	public static final String TICKET_USED="used";
	public static final String TICKET_TIMEOUT="overdue";
	public static int HOME_PAGE=0;
	
	public static List<Group> groups;
	
	@Override
	public void onCreate() {
	    super.onCreate();		
	    defaultHandler = Thread.getDefaultUncaughtExceptionHandler();  
        // 日志的回调不经主线程,崩溃时主线程可等日志发出
        requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()), 1,
                new ExecutorDelivery(Executors.newSingleThreadExecutor()));
        // The queue has one network thread and no cache, and it is started before this object
        // becomes the default handler. Any crash handled here therefore has a running queue to
        // post to.
        requestQueue.start();
		Thread.setDefaultUncaughtExceptionHandler(MyApplication.this); 
	}
	
	@Override  
    public void uncaughtException(Thread thread, Throwable ex) {  
		StringWriter writer_s = new StringWriter();   
        PrintWriter printWriter = new PrintWriter(writer_s, true);   
        ex.printStackTrace(printWriter);   
        System.out.println("数据异常" + writer_s.toString()); 
        Log log=new Log();
        log.setEquip(Build.MODEL);
        log.setInfo(writer_s.toString());
        log.setType("ERROR");
        
        logSent = new CountDownLatch(1);
        postLog(log);
        // The return value of await is ignored. Whether the log arrived, five seconds passed or
        // the thread was interrupted, handling continues to the previous handler.
        try {
            logSent.await(5, TimeUnit.SECONDS); // 等日志发出后再交给默认处理(结束进程)
        } catch (InterruptedException e) {
        }

        // When no handler existed before onCreate, this method returns without passing the
        // exception on.
        if (defaultHandler != null)  
            defaultHandler.uncaughtException(thread, ex);   
    }
	
	/**
	 * 发起log
	 */
	private void postLog(Log log) {

		// The form fields are app, equip, type and info. For a crash, equip is the device model
		// and info is the full stack trace text.
		Map<String, String> paraValues = new HashMap<String, String>();
		paraValues.put("app",log.getApp());
		paraValues.put("equip",log.getEquip());
		paraValues.put("type",log.getType());
		paraValues.put("info",log.getInfo());

		System.out.println("post log para:" + paraValues);
		VolleyUtil jsonRequest = new VolleyUtil(HttpRequest.postLog(),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {	
						System.out.println("post log:"+response.toString());
						// Counting down here and in the error listener releases the waiting crash
						// thread as soon as the server answers either way, instead of after the
						// full timeout.
						logSent.countDown();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						arg0.printStackTrace();
						logSent.countDown();
					}
				}, paraValues);
		requestQueue.add(jsonRequest);
	}
}
