/*
 * Shows the user's insurance policies on two pages of a NoScrollViewPager chosen by a RadioGroup:
 * one with a policy list plus upload buttons, one with premiums. When an access token exists,
 * getInsuranceList fetches the policies, and both list adapters share the resulting insuranceList.
 * Uploading runs through a chain: a button opens TakePhotoDialog, its callback stores a file name
 * in picTempName and starts the gallery or camera under request code 100, onActivityResult hands
 * that file to ActivityUtil.uploadFile, methordCallBack passes the returned picture list to
 * uploadInsurance, and a successful upload refetches the policies.
 */
package com.dortavan.cancerprevent.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortavan.cancerprevent.MyApplication;
import com.dortavan.cancerprevent.R;
import com.dortavan.cancerprevent.adapter.InsuranceAdapter;
import com.dortavan.cancerprevent.adapter.InsurancePayAdapter;
import com.dortavan.cancerprevent.adapter.MyPagerAdapter;
import com.dortavan.cancerprevent.base.BaseActivity;
import com.dortavan.cancerprevent.callback.MethordCallback;
import com.dortavan.cancerprevent.dialog.MyAlertDialog;
import com.dortavan.cancerprevent.dialog.TakePhotoDialog;
import com.dortavan.cancerprevent.http.HttpRequest;
import com.dortavan.cancerprevent.http.VolleyArrayUtil;
import com.dortavan.cancerprevent.http.VolleyBooleanUtil;
import com.dortavan.cancerprevent.inter.TakeCameraCallback;
import com.dortavan.cancerprevent.model.Insurance;
import com.dortavan.cancerprevent.util.ActivityUtil;
import com.dortavan.cancerprevent.util.JsonUtils;
import com.dortavan.cancerprevent.view.NoScrollViewPager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 我的保单
 */
public class MyInsuranceActivity extends BaseActivity{
	
	private RadioGroup mInsuranceRadioGroup;
	private RadioButton insuranceDescriptionBtn;
	private RadioButton insurancePayBtn;
	
	private NoScrollViewPager mInsurancePager;
	private List<View> listInsuranceViews;
	private View insuranceDescriptionView;//0号viewPager
	private View insurancePayView;//1号viewPager
	
	private Button uploadBtn;//上传保单按钮
	private Button uploadTextBtn;//上传保单文字按钮
	
	private ListView insuranceListView;//保单解读列表
	private RelativeLayout insuranceLayout;//展示保单布局	
	
	private ListView insurancePayListView;//保费列表
	
	private ImageButton uploadSmallBtn;//小的上传按钮
	
	private TakePhotoDialog takePhotoDialog;
	/**
	 * File name for the image being picked or taken; written by the dialog callbacks just before
	 * launching, read back in onActivityResult, and kept across recreation through the saved
	 * instance state.
	 */
	private String picTempName;
	/**
	 * Shared by the gallery and camera launches, so onActivityResult cannot tell them apart by
	 * code.
	 */
	private final int TAKE_PIC_REQUESTCODE = 100;
	
	/**
	 * Null until the first successful fetch and replaced on every refetch; the pay-tab check
	 * treats null and empty alike.
	 */
	private List<Insurance> insuranceList;//保单列表
	
	@Override
	protected void showDialog(String message) {
		super.showDialog(message);
	}

	@Override
	protected void dismissDialog() {
		super.dismissDialog();
	}
	
	/*弹出dialog*/
	private void initTakeCameraDialog(){
		// Each call builds a fresh dialog and overwrites the field, so takeCancel can only dismiss
		// the most recent one; its buttons report back through takeCameraCallBack.
		takePhotoDialog = new TakePhotoDialog(this, R.style.sendKeyDialog, takeCameraCallBack);
		Window dialogWindow = takePhotoDialog.getWindow();
		dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
		dialogWindow.setGravity(Gravity.BOTTOM); 
		takePhotoDialog.show();
	}
	
	/*回调接口*/
	private TakeCameraCallback takeCameraCallBack = new TakeCameraCallback() {
		
		@Override
		public void takeCancel() {
			// Dismisses only when the dialog exists and is showing, so a repeated cancel does
			// nothing.
			if((takePhotoDialog != null) && takePhotoDialog.isShowing()){
				takePhotoDialog.dismiss();
			}
		}
		
		@Override
		public void takeCameraImg() {
			// The name is the current time in milliseconds plus .jpg, so each launch targets a new
			// file under the insurance folder that the upload buttons create.
			picTempName=System.currentTimeMillis() + ".jpg";
	        File sdcardTempFile = 
					new File("/sdcard/rgg_cancerprevent/insurance", picTempName);
			//相册
			Intent intent = new Intent(Intent.ACTION_PICK);
			// Asks a picker for images from the internal media store; the output Uri and crop
			// extras are passed along, and onActivityResult also copies any returned Uri into the
			// named file.
			intent.setDataAndType(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "image/*");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
			intent.putExtra("crop", "true");
			startActivityForResult(intent, TAKE_PIC_REQUESTCODE);
		}
		
		@Override
		public void takeCamera() {
			// Same naming as the gallery path; the camera is asked to write straight to that file,
			// so onActivityResult can upload it even when no data Uri comes back.
			picTempName=System.currentTimeMillis() + ".jpg";
	        File sdcardTempFile = 
					new File("/sdcard/rgg_cancerprevent/insurance", picTempName);
			//相机
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
			//放图片位置
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile)); 
			//拍完照后回到程序   
			 startActivityForResult(intent, TAKE_PIC_REQUESTCODE);
		}
	};
 
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the name written in onSaveInstanceState so a result delivered to a recreated
		// instance builds the same path.
		if (savedInstanceState != null) {
			picTempName = savedInstanceState.getString("picTempName");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The picker or camera may outlive this instance; the result then reaches a new one.
		outState.putString("picTempName", picTempName);
	}

	@Override
	protected void initTransitionAnim() {
		super.initTransitionAnim();
	}

	@Override
	protected void init() {
		super.init();
		titleTV.setText("我的保单");
		titleTV.setTextColor(Color.WHITE);
		topLayout.setBackgroundColor(getResources().getColor(R.color.cancer_topbar_red_bg));
		backBtn.setText("");
		initInsuranceViewPager();
	}
	
	
	/*初始化各控件*/
	private void initInsuranceViewPager() {
		mInsuranceRadioGroup = (RadioGroup) findViewById(R.id.insurance_radiogroup);
		insuranceDescriptionBtn = (RadioButton) findViewById(R.id.insurance_description);
		insurancePayBtn = (RadioButton) findViewById(R.id.insurance_pay);
		addInsuranceRadioGroupChangeListener();
		
		mInsurancePager = (NoScrollViewPager) findViewById(R.id.insurance_viewpager);
        // Page order matters: index 0 is the description view and index 1 the pay view, matching
        // the setCurrentItem calls in the tab listener.
        listInsuranceViews = new ArrayList<View>();
        LayoutInflater mInflater = getLayoutInflater();
        insuranceDescriptionView = mInflater.inflate(
                R.layout.viewpager_insurance_description, null);
        insurancePayView = mInflater.inflate(
                R.layout.viewpager_insurance_pay, null);
        listInsuranceViews.add(insuranceDescriptionView);
        listInsuranceViews.add(insurancePayView);
        mInsurancePager.setAdapter(new MyPagerAdapter(listInsuranceViews));
        mInsurancePager.setCurrentItem(0);
        uploadBtn = (Button) insuranceDescriptionView.findViewById(R.id.upload_btn);
        uploadTextBtn = (Button) insuranceDescriptionView.findViewById(R.id.upload_text_btn);
        // Both upload buttons route to this activity's onClick, which opens the photo dialog.
        uploadBtn.setOnClickListener(MyInsuranceActivity.this);
        insuranceLayout = (RelativeLayout) insuranceDescriptionView.findViewById(R.id.insurance_list_layout);
        insuranceListView = (ListView) insuranceDescriptionView.findViewById(R.id.insurance_list);
        insurancePayListView = (ListView) insurancePayView.findViewById(R.id.insurance_pay_list);
        uploadSmallBtn = (ImageButton) insuranceDescriptionView.findViewById(R.id.upload_small_btn);
        uploadSmallBtn.setOnClickListener(this);
        // Without an access token nothing is fetched, and the description page keeps the
        // visibility set in its layout.
        if (MyApplication.accessToken!=null) {
        	getInsuranceList();
		}
	}
	
	/*获得用户保单信息列表*/
	private void getInsuranceList(){
		Map<String, String> map = new HashMap<String, String>();
		VolleyArrayUtil newsUtil = new VolleyArrayUtil(HttpRequest.getInsurances(), 
				new Response.Listener<JSONArray>() {
					
			@Override
			public void onResponse(JSONArray array) {
				// Each response replaces insuranceList, and the adapters built below pick up the
				// fresh list.
				insuranceList = JsonUtils.getInsurances(array.toString());
				// A non-empty list hides both upload buttons and shows the list layout; null or
				// empty shows the upload buttons again and hides the list.
				if(insuranceList != null && insuranceList.size() > 0){
					uploadBtn.setVisibility(View.GONE);
					uploadTextBtn.setVisibility(View.GONE);
					insuranceLayout.setVisibility(View.VISIBLE);
					initInsuranceListView();
					initInsurancePayListView();
				}else{
					//重新上传
					uploadTextBtn.setVisibility(View.VISIBLE);
					uploadBtn.setVisibility(View.VISIBLE);
					insuranceLayout.setVisibility(View.GONE);
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(MyInsuranceActivity.this, "网络异常,请稍后再试", Toast.LENGTH_LONG).show();
			}
		}, map, this);
		requestQueue.add(newsUtil);
	}
	
	/*保单解读列表初始化*/
	private void initInsuranceListView(){
		insuranceListView.setAdapter(new InsuranceAdapter(MyInsuranceActivity.this, insuranceList));
		insuranceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A policy whose insured status equals the empty string stops here with a toast;
				// getInsuredStatus must not return null, since equals is called on its result.
				if (insuranceList.get(position).getInsuredStatus().equals("")) {
					Toast.makeText(MyInsuranceActivity.this, "保单审核通过后才能进行解读", Toast.LENGTH_LONG).show();
					return;
				}
				Intent it = new Intent(MyInsuranceActivity.this,InsuranceActivity.class);
				// Only the policy id is passed, under the key insuranceId.
				it.putExtra("insuranceId", insuranceList.get(position).getId());
				startActivity(it);
			}
		});
	}
	
	/*保费列表初始化*/
	private void initInsurancePayListView(){
		insurancePayListView.setAdapter(new InsurancePayAdapter(MyInsuranceActivity.this, insuranceList));
	}
	
	/*添加tab导航change事件*/
	private void addInsuranceRadioGroupChangeListener(){
		@SuppressWarnings("unused")
		DialogInterface.OnClickListener cancelOnClickListener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				takeCamera();
			}
		};
		
		 @SuppressWarnings("unused")
		DialogInterface.OnClickListener okOnClickListener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				insuranceDescriptionBtn.setChecked(true);
			}
		};
		 
		mInsuranceRadioGroup.setOnCheckedChangeListener(
				new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Both tabs are first reset to the normal color, then only the checked tab
						// is painted red.
						insuranceDescriptionBtn.setTextColor(getResources().getColor(
                                R.color.cancer_topbar_normal_bg));
						insurancePayBtn.setTextColor(getResources().getColor(
                                R.color.cancer_topbar_normal_bg));
						switch (checkedId) {
						case R.id.insurance_description:
							insuranceDescriptionBtn.setTextColor(getResources().getColor(
                                    R.color.cancer_topbar_red_bg));
                            mInsurancePager.setCurrentItem(0);
							break;
						case R.id.insurance_pay:
							// With no policies the pay tab still opens and is highlighted, and the
							// alert shows over it; both alert buttons check the description tab,
							// which re-enters this listener and returns to page 0.
							if (insuranceList==null||insuranceList.size()==0) {
								showAlertDialog();
							}
						
							insurancePayBtn.setTextColor(getResources().getColor(
                                    R.color.cancer_topbar_red_bg));
							mInsurancePager.setCurrentItem(1);

							
							break;

						default:
							break;
						}
					}
				});
	}
	
	/*显示Alert对话框*/
	@SuppressWarnings("deprecation")
	private void showAlertDialog(){
		// The positive slot carries the cancel label and the negative slot the upload label; both
		// paths first move back to the description tab.
		MyAlertDialog.Builder builder=new MyAlertDialog.Builder(this);  
		builder.setMessage("请上传您的保单图片,我们将为您解读保单理赔");  
		builder.setTitle("");  
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {  
		    public void onClick(DialogInterface dialog, int which) {  
		        dialog.dismiss();  
		        insuranceDescriptionBtn.setChecked(true);
		    }  
		});  
		builder.setNegativeButton("上传", new DialogInterface.OnClickListener() {  
		    public void onClick(DialogInterface dialog, int which) { 
		    	insuranceDescriptionBtn.setChecked(true);
		    			    	
		    	//上传一张新的保单
		    	File insuranceDir = new File("/sdcard/rgg_cancerprevent/insurance");  
			    // mkdirs also creates any missing parent folders, so the picker and camera can
			    // target files directly under the insurance folder.
			    if (!insuranceDir.exists()) {  
			    	insuranceDir.mkdirs();  
			    }
			    initTakeCameraDialog();
		        dialog.dismiss();  
		    }  
		
		});  
		builder.create().show();
	}
	
	@Override
	protected int getRid(String type, String name) {
		return super.getRid(type, name);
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
		// The large and small upload buttons behave the same: ensure the folder exists, then show
		// the photo dialog.
		switch (v.getId()) {
        case R.id.upload_btn:
        	//上传保单	    	
	    	//保单Dir
	    	File insuranceDir = new File("/sdcard/rgg_cancerprevent/insurance");  
		    if (!insuranceDir.exists()) {  
		    	insuranceDir.mkdirs();  
		    }
			initTakeCameraDialog();

			break;
        case R.id.upload_small_btn:
	    	//保单Dir
	    	File insuranceDir1 = new File("/sdcard/rgg_cancerprevent/insurance");  
		    if (!insuranceDir1.exists()) {  
		    	insuranceDir1.mkdirs();  
		    }
			initTakeCameraDialog();

			break;

		default:
			break;
		}

	}
	
	
	private void takeCamera(){
		
		// Requires a login: with no access token it shows a toast, opens LoginActivity and
		// launches no camera.
		if (MyApplication.accessToken==null) {
			Toast.makeText(MyInsuranceActivity.this, "没有权限,请登录后再使用", Toast.LENGTH_LONG).show();
			Intent it = new Intent(MyInsuranceActivity.this, LoginActivity.class);
			startActivity(it);
			return;
		}
        // The camera writes to the fixed file tmp_pic_tem.jpg in the insurance folder, and the
        // result arrives under the same request code 100.
        File sdcardTempFile = 
				new File("/sdcard/rgg_cancerprevent/insurance", "tmp_pic_tem.jpg");
		//相机
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
		//放图片位置
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile)); 
		//拍完照后回到程序   
		 startActivityForResult(intent, TAKE_PIC_REQUESTCODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed pick or capture uploads nothing.
		if (resultCode==RESULT_OK) {
			switch (requestCode) {
			case TAKE_PIC_REQUESTCODE:
				 // The file name comes from picTempName, which the launching callback set. The
				 // gallery and camera paths share request code 100, so both end here; a gallery
				 // pick answers the chosen image's Uri, which is copied into that file.
				 File sdcardTempFile1 = 
							new File("/sdcard/rgg_cancerprevent/insurance", picTempName);
				 // A copy failure shows a toast and returns before any upload; when data or its
				 // Uri is null, the file is uploaded as it stands, which is the camera's case.
				 if (data != null && data.getData() != null) {
					 try {
						 ActivityUtil.copyUri(this, data.getData(), sdcardTempFile1);
					 } catch (IOException e) {
						 Toast.makeText(MyInsuranceActivity.this, "保单上传失败", Toast.LENGTH_LONG).show();
						 return;
					 }
				 }
				 // uploadFile receives a one-element list, and its answer comes back through
				 // methordCallBack rather than as a return value.
				 ArrayList<File> files = new ArrayList<File>();
				 files.add(sdcardTempFile1);
				 ActivityUtil.uploadFile(files, methordCallBack);
				break;

			default:
				break;
			}

		}
	}

	/**
	 * Bridges the file upload to the policy upload: the picture list string from
	 * ActivityUtil.uploadFile becomes the pictureList parameter of uploadInsurance.
	 */
	private MethordCallback methordCallBack = new MethordCallback() {
		
		@Override
		public void callback(String pictureList) {
			uploadInsurance(pictureList);
		}
	};
	
	
	//上传保单
	/**
	 * 接收String
	 * @param pictureList
	 */
	private void uploadInsurance(final String pictureList){
		// Looper.prepare gives the current thread a message queue so the Toasts below can be built
		// on it; Android's Looper.prepare throws a RuntimeException when the thread already has a
		// Looper, so this method may only be entered on a thread without one.
		Looper.prepare();
		Map<String, String> map = new HashMap<String, String>();
		map.put("pictureList", pictureList);
		// The listener receives a Boolean; false and a network error both end with the failure
		// toast.
		VolleyBooleanUtil uploadUtil = new VolleyBooleanUtil(HttpRequest.uploadInsurance(), 
				new Response.Listener<Boolean>() {

			@Override
			public void onResponse(Boolean result) {//上传结果
				if (!result) {
					Toast.makeText(MyInsuranceActivity.this, "保单上传失败", Toast.LENGTH_LONG).show();
					return;
				}
				// On success the policies are fetched again, which hides the upload buttons once
				// the list is non-empty.
				Toast.makeText(MyInsuranceActivity.this, "保单上传成功", Toast.LENGTH_LONG).show();
				getInsuranceList();

			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(MyInsuranceActivity.this, "保单上传失败", Toast.LENGTH_LONG).show();
			}
		}, map);
		requestQueue.add(uploadUtil);
	}

}
