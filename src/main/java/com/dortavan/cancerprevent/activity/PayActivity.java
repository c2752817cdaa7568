/*
 * Runs an insurance claim screen. Two agreement toggles are stored in shared preferences under
 * keys built from the "id" extra, and the list of required materials is visible only while both
 * are set. The materials and the terms page address come from a request built from "productId" and
 * "ipId". When a list row reports a material id, that id is kept in bmId and a bottom dialog
 * offers camera, gallery or cancel. A successful result is written to one fixed temp file and
 * uploaded. The returned path is then saved against ipId and bmId, and the materials are fetched
 * again to refresh the list.
 */
package com.dortavan.cancerprevent.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortavan.cancerprevent.MyApplication;
import com.dortavan.cancerprevent.R;
import com.dortavan.cancerprevent.adapter.PayAdapter;
import com.dortavan.cancerprevent.base.BaseActivity;
import com.dortavan.cancerprevent.callback.MethordCallback;
import com.dortavan.cancerprevent.dialog.TakePhotoDialog;
import com.dortavan.cancerprevent.http.HttpRequest;
import com.dortavan.cancerprevent.http.VolleyStringUtil;
import com.dortavan.cancerprevent.http.VolleyUtil;
import com.dortavan.cancerprevent.inter.TakeCameraCallback;
import com.dortavan.cancerprevent.model.Pay;
import com.dortavan.cancerprevent.util.ActivityUtil;
import com.dortavan.cancerprevent.util.JsonUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseActivity{

	private ListView mListView;
	private Button isScope1Btn, isScope2Btn;
	/**
	 * Stays null until a materials response parses successfully; a later response that fails to
	 * parse keeps the previous list.
	 */
	private List<Pay> pays;
	private TextView scopeTV;
	/**
	 * The terms page address from the materials response, used when the scope text is clicked.
	 */
	private String pageUrl;
	/**
	 * Built once and only dismissed, never cleared, so every later open shows the page of the URL
	 * it was first built with.
	 */
	private Dialog dialog;
	private TakePhotoDialog takePhotoDialog;
	/**
	 * The material being uploaded. The adapter callback sets it before the photo flow starts,
	 * saveInsuranceMaterials reads it after the upload, and onSaveInstanceState keeps it across
	 * recreation.
	 */
	private String bmId;
	 //接口对象
	 private MethordCallback takeCameraCallback = new MethordCallback() {
		
		@Override
		public void callback(String json) {
			// The adapter passes the chosen material's id as its string argument.
			bmId = json;
			initTakeCameraDialog();
		}
	};

	/**
	 * The camera and the gallery share this request code, so onActivityResult handles both results
	 * the same way.
	 */
	private final int TAKE_PIC_REQUESTCODE = 100;
	    protected void showDialog(String msg) {
        super.showDialog(msg);   
    }
 
    @Override
    protected void dismissDialog() {
        super.dismissDialog();
    }
   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the material id when the activity comes back, for example after the camera
        // screen caused a recreation.
        if (savedInstanceState != null) {
        	bmId = savedInstanceState.getString("bmId");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The picked material must survive a recreation while the camera or gallery is open.
        outState.putString("bmId", bmId);
    }
 
    @Override
    protected void initTransitionAnim() {
        super.initTransitionAnim();
    }
 
    @Override
    protected void init() {
        super.init();
        topLayout.setBackgroundColor(getResources().getColor(R.color.cancer_topbar_red_bg));
        titleTV.setText("保险理赔");
        titleTV.setTextColor(Color.WHITE);
        backBtn.setText("");
        mListView = (ListView) findViewById(R.id.m_list);
        scopeTV = (TextView) findViewById(R.id.scope_text);
        isScope1Btn = (Button) findViewById(R.id.is_scope1_btn);
        isScope2Btn = (Button) findViewById(R.id.is_scope2_btn);
        // The stored value "open" means agreed; a missing key reads as "" and counts as not
        // agreed. For example, id "42" uses the keys "scope1_42" and "scope2_42".
        if (preferences.getString("scope1_"+getIntent().getStringExtra("id"), "").equals("open")) {
        	isScope1Btn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.gou), null, null, null);
		}
        else {
        	isScope1Btn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.bugou), null, null, null);
		}
        if (preferences.getString("scope2_"+getIntent().getStringExtra("id"), "").equals("open")) {
        	isScope2Btn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.gou), null, null, null);
		}
        else {
        	isScope2Btn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.bugou), null, null, null);
		}
        isScope1Btn.setOnClickListener(this);
        isScope2Btn.setOnClickListener(this);
        // Applies the stored agreement state before any materials arrive.
        showList();
        getInsuranceMaterials(getIntent().getStringExtra("productId"), getIntent().getStringExtra("ipId"));
    }
    
    private void initListView()
    {
    	mListView.setAdapter(new PayAdapter(PayActivity.this, pays, takeCameraCallback));
    }
   
    @Override
    protected int getRid(String tagName, String resName) {
        return super.getRid(tagName, resName);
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
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
        case R.id.is_scope1_btn://是否同意条款
			// Each click flips the value between "open" and "close" and writes it at once with
			// commit, then updates the icon and the list visibility.
			if (preferences.getString("scope1_"+getIntent().getStringExtra("id"), "").equals("open")) {
				editor.putString("scope1_"+getIntent().getStringExtra("id"), "close").commit();
				isScope1Btn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.bugou), null, null, null);
			}
			else {
				editor.putString("scope1_"+getIntent().getStringExtra("id"), "open").commit();
				isScope1Btn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.gou), null, null, null);
			}
			showList();
			break;
		case R.id.is_scope2_btn:
			if (preferences.getString("scope2_"+getIntent().getStringExtra("id"), "").equals("open")) {
				editor.putString("scope2_"+getIntent().getStringExtra("id"), "close").commit();
				isScope2Btn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.bugou), null, null, null);
			}
			else {
				editor.putString("scope2_"+getIntent().getStringExtra("id"), "open").commit();
				isScope2Btn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.gou), null, null, null);
			}
			showList();
			break;
		case R.id.scope_text:
			// The listener is set only once the materials response has set pageUrl.
			ShowDialog(HttpRequest.returnApi(pageUrl));
			break;
		}
    }
    
    private void showList()
    {
		// Both keys must hold "open". With "open" and "close", the list stays hidden.
		if (preferences.getString("scope1_"+getIntent().getStringExtra("id"), "").equals("open")&&
				preferences.getString("scope2_"+getIntent().getStringExtra("id"), "").equals("open")) {
			mListView.setVisibility(View.VISIBLE);
		}
		else {
			// INVISIBLE keeps the list's space in the layout while hiding the rows.
			mListView.setVisibility(View.INVISIBLE);
		}
    }
    
    private void getInsuranceMaterials(String productId, String ipId)
    {
		Map<String, String> params = new HashMap<String, String>();
		// productId goes in the request parameters, while ipId is part of the URL.
		params.put("productId", productId);
		VolleyUtil jsonRequest = new VolleyUtil(HttpRequest.getInsuranceMaterials(ipId), new Response.Listener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject jsonObject) {
				try {
					// If "pageUrl" is missing, getString throws before the listener and pays are
					// set, so the scope text stays unclickable and pays keeps its earlier value.
					pageUrl = jsonObject.getString("pageUrl");
					scopeTV.setOnClickListener(PayActivity.this);
					pays = JsonUtils.getPays(jsonObject.getString("materials"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A null pays means no response has parsed yet, so no adapter is set.
				if (pays!=null) {
					initListView();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(PayActivity.this, "网络异常,请稍后再试", Toast.LENGTH_LONG).show();
			}
		}, params);
		requestQueue.add(jsonRequest);
    	
    }
    
    /**
     * Fetches the terms page for an ipId and opens it in the shared dialog, but only when the
     * response contains "pageUrl".
     */
    private void getScope(String ipId)
    {
    	Map<String, String> params = new HashMap<String, String>();
    	VolleyUtil jsonRequest = new VolleyUtil(HttpRequest.getInsuranceScope(ipId), new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObject) {
				if (jsonObject.has("pageUrl")) {
					try {
						ShowDialog(HttpRequest.returnApi(jsonObject.getString("pageUrl")));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				
			}
		}, params);
    	requestQueue.add(jsonRequest);
    }
    
    /**
     * The url is used only when the dialog is first created; later calls show the existing page.
     */
    private void ShowDialog(String url)
    {
    	if (dialog!=null) {
			dialog.show();
		}
    	else {
			dialog = new Dialog(PayActivity.this, R.style.Transparent);
			View dialogView = getLayoutInflater().inflate(R.layout.dialog_action, null);
			ImageButton closeBtn = (ImageButton) dialogView.findViewById(R.id.close_btn);
			WebView mWebView = (WebView) dialogView.findViewById(R.id.m_webview);
			ActivityUtil.initWebView(mWebView);
			mWebView.loadUrl(url);
			closeBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Dismissing keeps the instance, so the next ShowDialog call reuses it.
					if (dialog!=null) {
						dialog.dismiss();
					}
				}
			});
			dialog.setContentView(dialogView);
			dialog.show();
		}
    }
    
    private void takeCamera()
    {
    	//用于保存调用相机拍照后所生成的文件
    	File path = new File("/sdcard/rgg_cancerprevent/insurance");
		File mFileTemp = new File(path, "tmp_pic_tem.jpg");
		//跳转到调用系统相机
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full image to this file through EXTRA_OUTPUT. onActivityResult
		// reads the same path.
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFileTemp));
		startActivityForResult(cameraIntent, TAKE_PIC_REQUESTCODE);
    }
    
    /**
     * Handles only successful results with this request code. It uploads the fixed temp file, into
     * which a gallery pick's returned image is copied first.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	//判断是否是拍照返回
		if (Activity.RESULT_OK == resultCode && requestCode == TAKE_PIC_REQUESTCODE) {
			//用于保存调用相机拍照后所生成的文件
			File path = new File("/sdcard/rgg_cancerprevent/insurance");
			File mFileTemp = new File(path, "tmp_pic_tem.jpg");
			// A gallery pick returns a content Uri, which is copied over the temp file. A result
			// without a Uri, such as the camera's, uploads the file as the camera left it.
			if (data != null && data.getData() != null) {
				try {
					path.mkdirs();
					ActivityUtil.copyUri(this, data.getData(), mFileTemp);
				} catch (IOException e) {
					Toast.makeText(this, "上传失败", Toast.LENGTH_LONG).show();
					// A failed copy shows the failure toast and skips the upload.
					return;
				}
			}
			ArrayList<File> files = new ArrayList<File>();
			files.add(mFileTemp);
			// Uploads a list of one file; methordCallBack receives the server path and passes it
			// to saveInsuranceMaterials.
			ActivityUtil.uploadFile(files, methordCallBack);
		}
    }
    
    private void saveInsuranceMaterials(String filePath)
    {
    	Map<String, String> params = new HashMap<String, String>();
    	params.put("ipId", getIntent().getStringExtra("ipId"));
    	// bmId must already be set by the adapter callback, or by a restore in onCreate, when the
    	// upload finishes.
    	params.put("bmId", bmId);
    	params.put("filePath", filePath);
		VolleyStringUtil jsonRequest = new VolleyStringUtil(HttpRequest.saveInsuranceMaterials(), new Response.Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				Toast.makeText(MyApplication.currentAct, "上传成功", Toast.LENGTH_LONG).show();
				// Reloading the materials rebuilds the adapter, so the list reflects the newly
				// saved file.
				getInsuranceMaterials(getIntent().getStringExtra("productId"), getIntent().getStringExtra("ipId"));
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(MyApplication.currentAct, "上传失败", Toast.LENGTH_LONG).show();
			}
		}, params);
		requestQueue.add(jsonRequest);
    }
    
    private void initTakeCameraDialog()
    {
      // takeCameraCallBack receives the dialog's three choices: cancel, gallery and camera.
      takePhotoDialog = new TakePhotoDialog(this, R.style.sendKeyDialog, takeCameraCallBack);
      Window dialogWindow = takePhotoDialog.getWindow();
      // The dialog is anchored to the bottom edge and uses the slide animation style.
      dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
      dialogWindow.setGravity(Gravity.BOTTOM);
      takePhotoDialog.show();
    }
    
	/**
	 * Connects the upload result to the save request.
	 */
	private MethordCallback methordCallBack = new MethordCallback() {

		@Override
		public void callback(String filePath) {
			saveInsuranceMaterials(filePath);
		}
	};
	
	 private TakeCameraCallback takeCameraCallBack = new TakeCameraCallback() {
		    
		    @Override
		    public void takeCancel() {
		      // The null and isShowing checks let cancel arrive before or after the dialog has
		      // closed.
		      if (takePhotoDialog != null && takePhotoDialog.isShowing()) {
		        takePhotoDialog.dismiss();
		      }
		    }
		    
		    @Override
		    public void takeCameraImg() {
		    	File path = new File("/sdcard/rgg_cancerprevent/insurance");
		    	File mFileTemp = new File(path, "tmp_pic_tem.jpg");
				//跳转到调用系统图册
				Intent photoIntent = new Intent(Intent.ACTION_PICK);
				// Picks from the internal image store and asks for a crop. The result uses the
				// same request code as the camera, so onActivityResult copies the returned Uri
				// into the temp file.
				photoIntent.setDataAndType(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "image/*");
				photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFileTemp));
				photoIntent.putExtra("crop", "true");
				startActivityForResult(photoIntent, TAKE_PIC_REQUESTCODE);
		    }

		    // The call is qualified with PayActivity.this because this method has the same name;
		    // an unqualified call would call itself.
		    @Override
		    public void takeCamera() {
		      //调用相机拍照
		    	PayActivity.this.takeCamera();
		    }
		  };
}
