/*
 * Runs the app's main screen: a NoScrollViewPager holding four pages (home, check, baike, me),
 * switched from a bottom RadioGroup, each page inflated once and then wired by its own init
 * method. Start-up sends getRecommendAction, whose response chains into getActionListByPage; page
 * 1 of that list builds the home banner and list through initHomeViewPager, and later pages are
 * fetched when a drag ends at the bottom of the home scroll view. onResume refreshes the account
 * label and group info, reloads both baike requests, and can jump to the page index left in
 * MyApplication.HOME_PAGE. A policy upload goes camera capture to a fixed file, then
 * onActivityResult, then ActivityUtil.uploadFile, then methordCallBack, then uploadInsurance, then
 * getInsuranceList. The shared state is the actions and recommandActions lists plus the
 * currentPage/canLoad paging pair; every network call goes through the inherited requestQueue.
 */
package com.dortavan.cancerprevent.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortavan.cancerprevent.MyApplication;
import com.dortavan.cancerprevent.R;
import com.dortavan.cancerprevent.adapter.BaikeTypeAdapter;
import com.dortavan.cancerprevent.adapter.HomeAdapter;
import com.dortavan.cancerprevent.adapter.InsuranceAdapter;
import com.dortavan.cancerprevent.adapter.InsurancePayAdapter;
import com.dortavan.cancerprevent.adapter.MeAdapter;
import com.dortavan.cancerprevent.adapter.MyPagerAdapter;
import com.dortavan.cancerprevent.adapter.MyViewPagerAdapter;
import com.dortavan.cancerprevent.base.BaseActivity;
import com.dortavan.cancerprevent.callback.MethordCallback;
import com.dortavan.cancerprevent.dialog.MyAlertDialog;
import com.dortavan.cancerprevent.http.HttpRequest;
import com.dortavan.cancerprevent.http.VolleyArrayUtil;
import com.dortavan.cancerprevent.http.VolleyBooleanUtil;
import com.dortavan.cancerprevent.http.VolleyStringUtil;
import com.dortavan.cancerprevent.model.Action;
import com.dortavan.cancerprevent.model.BaikeRecommend;
import com.dortavan.cancerprevent.model.BaikeType;
import com.dortavan.cancerprevent.model.Insurance;
import com.dortavan.cancerprevent.util.ActivityUtil;
import com.dortavan.cancerprevent.util.JsonUtils;
import com.dortavan.cancerprevent.view.CirclePageIndicator;
import com.dortavan.cancerprevent.view.DropDownToRefreshListView;
import com.dortavan.cancerprevent.view.NoScrollViewPager;
import com.dortavan.cancerprevent.view.PagerScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * One activity owns the views of every tab; the fields below are found once in the init methods
 * and are then read by click listeners, page listeners and the Volley response handlers.
 */
public class HomeActivity extends BaseActivity{

	
	private RadioGroup mRadioGroup;
	private ListView mListView;
	private ListView baikeListView;
	private TextView baikeTitleTV, noContentTV,actionTitleTV, groupNum, mAccountTV;
	private RadioButton insuranceBtn,checkBtn,baikeBtn,meBtn;
	private ImageView cursor,joinIV,join2IV, homePointIV,pointIV;
	private RelativeLayout pushLayout,insuranceLayout, meLayout;
	private LinearLayout vipLayout;
	/** 滑动条图片的宽度 **/
	private int bmpW;
	/** 动画图片偏移量 **/
	private int offset = 0;
	/** 当前页卡编号 **/
	private int currIndex = 0;
	/**
	 * Time of the last back press, in milliseconds. It starts at 0, so the first press is always
	 * far more than 3000 ms after it and only shows the toast.
	 */
	private long firstTime;
	/**
	 * Labels of the "me" page menu. The click handler dispatches on the label text, not the
	 * position, so the order of the adds only sets the display order.
	 */
	private List<String> list = null;
	private NoScrollViewPager mPager;// 页卡内容
	private List<View> listViews; // Tab页面列表
	private View homeView,baikeView, insuranceView,checkView, meView, insuranceDescriptionView, insurancePayView;
	private Dialog dialog;
	private ImageButton mActionBtn;
	private NoScrollViewPager mInsurancePager;// 页卡内容
	private List<View> listInsuranceViews; // Tab页面列表
	private RadioGroup mInsuranceRadioGroup;
	private RadioButton insuranceDescriptionBtn,insurancePayBtn;
	private Button uploadBtn,startBtn,mCheckBtn,resultBtn;
	private ImageButton uploadSmallBtn;
	/**
	 * Request code that onActivityResult must see before it treats the result as the policy photo.
	 */
	private final int TAKE_PIC_REQUESTCODE = 100;
	private ListView insuranceListView, insurancePayListView;
	private DropDownToRefreshListView homeListView;
	/**
	 * The two "what" codes passed to sendMessageDelayed; onHandleMessage matches them to scroll
	 * the baike or the home scroll view back to the top.
	 */
	private final int SCROLLVIEW_TO_TOP = 1000;
	private final int SCROLLVIEW_HOME_TO_TOP = 1001;
	private List<ImageView> mLists;
	private MyViewPagerAdapter adapter,actionAdapter;
	private List<Insurance> insuranceList;
	private List<ImageView> mActionLists;
	private List<BaikeType> baikeTypeList;
	private List<BaikeRecommend> baikeRecommendList;
	/**
	 * The same list object is handed to HomeAdapter in initHomeViewPager, so it is only cleared
	 * and appended to, never replaced; replacing it would leave the adapter showing a stale list.
	 */
	private List<Action> actions = new ArrayList<Action>();
	/**
	 * Unlike actions, this field is reassigned by the recommend responses. The banner images and
	 * actionChangeListener's titles both index into whatever list is stored here, so the two must
	 * stay in step. It starts empty so the size checks work before any response.
	 */
	private List<Action> recommandActions = new ArrayList<Action>();
	private PagerScrollView homeScrollView;
	private ViewPager mActionViewPager = null;
	private CirclePageIndicator actionIndicator = null;
	
	private HomeAdapter mHomeAdapter;
	/**
	 * Counts ACTION_MOVE events since the last ACTION_UP. A plain tap leaves it at 0, so only a
	 * real drag can trigger a page load.
	 */
	private int index = 0;
	/**
	 * 1-based page number sent as targPage. A response for page 1 builds the home page; a response
	 * for any higher page appends to the existing list.
	 */
	private int currentPage = 1;
	/**
	 * Cleared when a page comes back empty; while false, a drag to the bottom only shows a toast.
	 */
	private boolean canLoad = true;
	private ViewPager mViewPager = null;
	private CirclePageIndicator cpIndicator = null;
	private long currentTime = 0;
	
	@Override
	protected void showDialog(String message) {
		super.showDialog(message);
	}


	@Override
	protected void dismissDialog() {
		super.dismissDialog();
	}
	

	/**
	 * Receives the string produced by ActivityUtil.uploadFile after the photo upload and passes it
	 * on unchanged as the pictureList form field.
	 */
	private MethordCallback methordCallBack = new MethordCallback(){
		@Override
		public void callback(String str) {
			uploadInsurance(str);
		}
		
	};
	/**
	 * Builds the home page from the current recommandActions and actions. Each recommended action
	 * becomes a full-bleed ImageView in the banner, with its image loaded through requestQueue.
	 * The method is called from the page-1 branch of getActionListByPage (and from getActionList),
	 * and every call replaces mActionLists, actionAdapter and mHomeAdapter with new objects.
	 */
	private void initHomeViewPager(){
		mActionViewPager = (ViewPager) homeView.findViewById(R.id.m_action_viewpager);
		actionIndicator = (CirclePageIndicator) homeView.findViewById(R.id.action_indicator);
        actionTitleTV = (TextView) homeView.findViewById(R.id.action_title);
        homePointIV = (ImageView) homeView.findViewById(R.id.home_page_point);
        
        mActionLists = new ArrayList<ImageView>();
        
        // The action is final so each image's click listener opens its own action, passing its id
        // and "way" flag to ActionActivity.
        for(final Action action:recommandActions){
			ImageView image = new ImageView(HomeActivity.this);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			ActivityUtil.readBitmapFromNetwork(action.getRecmImage(), image, requestQueue);
			image.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(HomeActivity.this,ActionActivity.class);
					intent.putExtra("id", action.getId());
					intent.putExtra("way", action.isWay());
					startActivity(intent);
				}
			});
			mActionLists.add(image);
		}
        // The adapter keeps a reference to mActionLists; updateRecommandActions later refills that
        // same list and calls notifyDataSetChanged on this adapter.
        actionAdapter = new MyViewPagerAdapter(this,mActionLists);
		mActionViewPager.setAdapter(actionAdapter);
		// The indicator takes over page-change callbacks, so actionChangeListener is registered on
		// it rather than on the pager. That listener keeps the title text and the point image in
		// step with the visible banner page.
		if(actionIndicator!=null){
			actionIndicator.setOnPageChangeListener(actionChangeListener);
			actionIndicator.setViewPager(mActionViewPager);
		}
        
        
        homeScrollView =(PagerScrollView)homeView.findViewById(R.id.action_scrollview);

        // Drives the paging of the home list. Moves are counted, and when the finger lifts after
        // at least one move the handler checks whether the view is scrolled to its end.
        homeScrollView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
					case MotionEvent.ACTION_MOVE:
						index++;
						break;
				}
				// load the next page once a drag ends at the bottom of the scroll view
				if(event.getAction() == MotionEvent.ACTION_UP && index>0){
					index = 0;
					ScrollView sv = (ScrollView)v;
					View layout = sv.getChildAt(0);  
			        // At the end of scrolling, the child's measured height is no more than the
			        // scroll offset plus the viewport height. For example, content 2000 px tall, a
			        // viewport of 800 px and scrollY 1200 give 2000 <= 2000, so the next page is
			        // requested.
			        if(layout.getMeasuredHeight() <= (sv.getScrollY() + sv.getHeight())){
			        	if(canLoad){
			        		// currentPage goes up before the request is sent; a failed request
			        		// rolls it back, so the next drag asks for that page again.
			        		currentPage++;
				        	getActionListByPage();
			        	}else{
			        		Toast.makeText(HomeActivity.this, "没有更多活动", Toast.LENGTH_LONG).show();
			        	}
			        }
				}
				// Returning false leaves the event to the ScrollView itself, so scrolling still
				// works while the moves are counted.
				return false;
			}
        });
        homeListView = (DropDownToRefreshListView)homeView.findViewById(R.id.home_list);
        // The adapter reads the actions list directly, so later pages only need
        // notifyDataSetChanged plus a height update.
        mHomeAdapter = new HomeAdapter(HomeActivity.this, actions, requestQueue);
        homeListView.setAdapter(mHomeAdapter);
        homeListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent intent = new Intent(HomeActivity.this, ActionActivity.class);
				// position indexes actions as shown. "out" is true once the sign-up count has
				// reached the maximum, for example 30 of 30.
				intent.putExtra("id", actions.get(position).getId());
				intent.putExtra("quantity", actions.get(position).getQuantity());
				intent.putExtra("out", actions.get(position).getSignUpNum()>=actions.get(position).getMaxPeopleNum());
				intent.putExtra("need_signup", actions.get(position).isNeedSignUp());
				startActivity(intent);
			}
        });
        // The list sits inside a scroll view, so its height is set by hand to 105 dp per row,
        // converted to pixels. For example, 4 actions give 4 × dip2px(105). Every path that
        // changes actions repeats this calculation.
        ViewGroup.LayoutParams params = homeListView.getLayoutParams();
        params.height = ActivityUtil.dip2px(HomeActivity.this, 105)*actions.size();
        homeListView.setLayoutParams(params);
        // The banner title and the first point image are set only when there is at least one
        // recommended action; otherwise they keep their layout defaults.
        if(recommandActions.size()>0){
        	actionTitleTV.setText(recommandActions.get(0).getTitle());
        	homePointIV.setImageResource(R.drawable.home_point_1);
        }
        
        // Asks onHandleMessage to scroll the home scroll view to the top 500 ms after the banner
        // and list have been rebuilt.
        sendMessageDelayed(SCROLLVIEW_HOME_TO_TOP,500);
	}
	/**
	 * Only looks up the baike page's views. Their contents are filled later by the
	 * getBaikeRecommendList and getBaikeList responses, which onResume sends every time.
	 */
	private void initBaikeViewPager(){
		pushLayout =  (RelativeLayout)baikeView.findViewById(R.id.push_baike_layout);
		mViewPager = (ViewPager) baikeView.findViewById(R.id.m_viewpager);
        cpIndicator = (CirclePageIndicator) baikeView.findViewById(R.id.myindicator);
        baikeListView = (ListView)baikeView.findViewById(R.id.baike_list);
        baikeTitleTV = (TextView)baikeView.findViewById(R.id.baike_title);
        noContentTV = (TextView)baikeView.findViewById(R.id.no_content);
        pointIV = (ImageView)baikeView.findViewById(R.id.baike_page_point);
	}
	
	/**
	 * Builds the two-page policy pager (description and payment) inside insuranceView. The change
	 * listener is attached before mInsurancePager is looked up; that works because the listener
	 * reads the field only when a button is checked.
	 */
	private void initInsuranceViewPager(){
		mInsuranceRadioGroup = (RadioGroup)insuranceView.findViewById(R.id.insurance_radiogroup);
		insuranceDescriptionBtn = (RadioButton)insuranceView.findViewById(R.id.insurance_description);
		insurancePayBtn = (RadioButton)insuranceView.findViewById(R.id.insurance_pay);
		addInsuranceRadioGroupChangeListener();
		mInsurancePager = (NoScrollViewPager)insuranceView.findViewById(R.id.insurance_viewpager);
				
		listInsuranceViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		insuranceDescriptionView = mInflater.inflate(R.layout.viewpager_insurance_description, null);
		insurancePayView = mInflater.inflate(R.layout.viewpager_insurance_pay, null);
		listInsuranceViews.add(insuranceDescriptionView);
		listInsuranceViews.add(insurancePayView);
		mInsurancePager.setAdapter(new MyPagerAdapter(listInsuranceViews));
		mInsurancePager.setCurrentItem(0);
		// Both upload buttons go to the upload case of onClick, which makes sure the photo folder
		// exists before it opens the camera.
		uploadBtn = (Button)insuranceDescriptionView.findViewById(R.id.upload_btn);
		uploadBtn.setOnClickListener(this);
		insuranceLayout = (RelativeLayout)insuranceDescriptionView.findViewById(R.id.insurance_list_layout);
		insuranceListView = (ListView)insuranceDescriptionView.findViewById(R.id.insurance_list);
		insurancePayListView = (ListView)insurancePayView.findViewById(R.id.insurance_pay_list);
        uploadSmallBtn = (ImageButton)insuranceDescriptionView.findViewById(R.id.upload_small_btn);
        uploadSmallBtn.setOnClickListener(this);
	}
	
	/**
	 * The three health-check buttons are handled in onClick, where each one first requires an
	 * access token.
	 */
	private void initCheckViewPager(){
		startBtn = (Button)checkView.findViewById(R.id.start_btn);
		mCheckBtn = (Button)checkView.findViewById(R.id.m_check_btn);
		resultBtn = (Button)checkView.findViewById(R.id.result_btn);
		startBtn.setOnClickListener(this);
		mCheckBtn.setOnClickListener(this);
		resultBtn.setOnClickListener(this);
	}
	
	/**
	 * Fills the "me" page: a fixed menu, the account label, the activity button and the two
	 * join-VIP images. The VIP layout's visibility is decided later, in onResume.
	 */
	private void initMeViewPager(){
		mListView = (ListView)meView.findViewById(R.id.me_list);
		list = new ArrayList<String>();
		list.add("我的保单");
        list.add("我的检测");
        list.add("我的活动");
        list.add("我的优惠券");
        list.add("我的收藏");
        list.add("设置");
		mListView.setAdapter(new MeAdapter(HomeActivity.this,list));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				// Four entries (coupons, activities, collection, policies) require
				// MyApplication.accessToken. Without one, a user with a WeChat profile gets
				// weixinIsBind called with the openid; anyone else gets the login toast and
				// LoginActivity. Settings and "my checks" open without a token.
				if(list.get(position).equals("设置")){
					Intent intent = new Intent(HomeActivity.this,SettingActivity.class);
					startActivity(intent);
				}
				else if(list.get(position).equals("我的优惠券")){
					if(MyApplication.accessToken==null){
						if(MyApplication.weixinUser!=null){
							HttpRequest.weixinIsBind(MyApplication.weixinUser.getOpenid());
						}else{
							Toast.makeText(HomeActivity.this, "没有权限,请登录后再使用", Toast.LENGTH_LONG).show();
							startActivity(new Intent(HomeActivity.this,LoginActivity.class));
						}
					}else{
						Intent intent = new Intent(HomeActivity.this,CouponsActivity.class);
						startActivity(intent);
					}
				}
				else if(list.get(position).equals("我的活动")){
					if(MyApplication.accessToken==null){
						if(MyApplication.weixinUser!=null){
							HttpRequest.weixinIsBind(MyApplication.weixinUser.getOpenid());
						}else{
							Toast.makeText(HomeActivity.this, "没有权限,请登录后再使用", Toast.LENGTH_LONG).show();
							startActivity(new Intent(HomeActivity.this,LoginActivity.class));
						}
					}else{
						Intent intent = new Intent(HomeActivity.this,MyActionActivity.class);
						startActivity(intent);
					}
				}
				else if(list.get(position).equals("我的收藏")){
					if(MyApplication.accessToken==null){
						if(MyApplication.weixinUser!=null){
							HttpRequest.weixinIsBind(MyApplication.weixinUser.getOpenid());
						}else{
							Toast.makeText(HomeActivity.this, "没有权限,请登录后再使用", Toast.LENGTH_LONG).show();
							startActivity(new Intent(HomeActivity.this,LoginActivity.class));
						}
					}else{
						Intent intent = new Intent(HomeActivity.this,MyCollectActivity.class);
						startActivity(intent);
					}
				}
				else if(list.get(position).equals("我的保单")){
					if(MyApplication.accessToken==null){
						if(MyApplication.weixinUser!=null){
							HttpRequest.weixinIsBind(MyApplication.weixinUser.getOpenid());
						}else{
							Toast.makeText(HomeActivity.this, "没有权限,请登录后再使用", Toast.LENGTH_LONG).show();
							startActivity(new Intent(HomeActivity.this,LoginActivity.class));
						}
					}else{
						Intent intent = new Intent(HomeActivity.this,MyInsuranceActivity.class);
						startActivity(intent);
					}
				}
				else if(list.get(position).equals("我的检测")){
					Intent intent = new Intent(HomeActivity.this,ResultListActivity.class);
					intent.putExtra("title", "我的检测");
					startActivity(intent);
				}
			}
			
		});
		mActionBtn = (ImageButton)meView.findViewById(R.id.me_active_btn);
		mAccountTV = (TextView)meView.findViewById(R.id.account);
		// The label prefers the WeChat nickname, then the token's account, then the guest text.
		// onResume repeats the same order so the label follows a login made elsewhere.
		if(MyApplication.weixinUser!=null){
			mAccountTV.setText(MyApplication.weixinUser.getNickname());
		}else if(MyApplication.token!=null){
			mAccountTV.setText(MyApplication.token.getAccount());
		}else{
			mAccountTV.setText("游客");
		}
		mActionBtn.setOnClickListener(this);
		joinIV = (ImageView)meView.findViewById(R.id.join_vip_img); 
		join2IV = (ImageView)meView.findViewById(R.id.join_vip2_img); 
		joinIV.setOnClickListener(this);
		join2IV.setOnClickListener(this);
		
		vipLayout = (LinearLayout)meView.findViewById(R.id.vip_layout); 
		groupNum = (TextView)meView.findViewById(R.id.group_num);
		meLayout = (RelativeLayout)meView.findViewById(R.id.me_top_layout);
	}
    /**
     * On every change, both tab texts are first reset to the normal color, and then the checked
     * one is made red and its page shown. Picking the payment tab with no policies loaded opens
     * showAlertDialog, but the pager still moves to page 1.
     */
    private void addInsuranceRadioGroupChangeListener(){
    	DialogInterface.OnClickListener btnOne = new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				takeCamera();
			}
    		
    	};
    	DialogInterface.OnClickListener btnTwo = new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				insuranceDescriptionBtn.setChecked(true);
			}
    		
    	};
    	mInsuranceRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				insuranceDescriptionBtn.setTextColor(getResources().getColor(R.color.cancer_topbar_normal_bg));
				insurancePayBtn.setTextColor(getResources().getColor(R.color.cancer_topbar_normal_bg));
				switch(checkedId){
					case R.id.insurance_description:
						insuranceDescriptionBtn.setTextColor(getResources().getColor(R.color.cancer_topbar_red_bg));
						mInsurancePager.setCurrentItem(0);
						break;
					case R.id.insurance_pay:
						 if(insuranceList==null || insuranceList.size() ==0){
							 showAlertDialog();
						 }
						insurancePayBtn.setTextColor(getResources().getColor(R.color.cancer_topbar_red_bg));
						mInsurancePager.setCurrentItem(1);
						break;
				}
			}
			
    	});
    }

    /**
     * getRecommendAction only queues a request. Its response chain ends in initHomeViewPager,
     * which reads homeView, so InitViewPager must have inflated the pages before any response is
     * handled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getRecommendAction();
        
        InitViewPager();
    }
    /**
     * Inflates the page views and adds four of them in the order home, check, baike, me. Indices 0
     * to 3 here must match the setCurrentItem calls in the bottom RadioGroup listener and
     * MyApplication.HOME_PAGE. The home page is not wired here; that happens once the first action
     * page arrives.
     */
    private void InitViewPager() {
		mPager = (NoScrollViewPager) findViewById(R.id.m_viewpager);
		listViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		baikeView = mInflater.inflate(R.layout.viewpager_baike, null);
		insuranceView = mInflater.inflate(R.layout.viewpager_insurance, null);
		checkView = mInflater.inflate(R.layout.viewpager_check, null);
		meView = mInflater.inflate(R.layout.viewpager_me, null);
		homeView = mInflater.inflate(R.layout.viewpager_home, null);
		listViews.add(homeView);
		listViews.add(checkView);
		listViews.add(baikeView);
		listViews.add(meView);
		mPager.setAdapter(new MyPagerAdapter(listViews));
		mPager.setCurrentItem(0);
		
		initBaikeViewPager();
		initMeViewPager();
		initCheckViewPager();
	}

    @Override
    protected void initTransitionAnim() {
        super.initTransitionAnim();
    }
    /**
     * Sets up the inherited top bar (hidden back, search and action buttons, white title, red
     * background) and attaches the bottom tab listener. insuranceBtn is the tab for pager index 0,
     * which is titled as the home page.
     */
    @Override
    protected void init() {
        super.init();
        backBtn.setVisibility(View.INVISIBLE);
        searchBtn.setVisibility(View.INVISIBLE);
        actionBtn.setVisibility(View.INVISIBLE);
        actionBtn.setOnClickListener(this);
        titleTV.setText("首页");
        titleTV.setTextColor(getResources().getColor(R.color.white));
        topLayout.setBackgroundColor(getResources().getColor(R.color.cancer_topbar_red_bg));
        
        mRadioGroup = (RadioGroup)findViewById(R.id.radiogroup);
        insuranceBtn = (RadioButton)findViewById(R.id.insurance_btn);
        checkBtn = (RadioButton)findViewById(R.id.check_btn);
        baikeBtn = (RadioButton)findViewById(R.id.baike_btn);
        meBtn = (RadioButton)findViewById(R.id.me_btn);
        addRadioGroupChangeListener();
    }
    
    
    /**
     * Each tab change resets all four tab colors, hides the search and action buttons and shows
     * the top bar, then styles the chosen tab and moves the pager. Only the baike tab shows the
     * search button.
     */
    private void addRadioGroupChangeListener(){
    	mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				insuranceBtn.setTextColor(getResources().getColor(R.color.cancer_radio_default));
				checkBtn.setTextColor(getResources().getColor(R.color.cancer_radio_default));
				baikeBtn.setTextColor(getResources().getColor(R.color.cancer_radio_default));
				meBtn.setTextColor(getResources().getColor(R.color.cancer_radio_default));
				
				 searchBtn.setVisibility(View.INVISIBLE);
				 actionBtn.setVisibility(View.INVISIBLE);
				 
				 topLayout.setVisibility(View.VISIBLE);
				 
				 switch(checkedId){
				 	case R.id.insurance_btn:
				 		titleTV.setText("首页");
				 		insuranceBtn.setTextColor(getResources().getColor(R.color.cancer_topbar_red_bg));
				 		mPager.setCurrentItem(0);
				 		// A 0 ms message scrolls the home scroll view to the top through
				 		// onHandleMessage.
				 		sendMessageDelayed(SCROLLVIEW_HOME_TO_TOP, 0);
				 		break;
				 	case R.id.check_btn:
				 		titleTV.setText("健康管家");
				 		checkBtn.setTextColor(getResources().getColor(R.color.cancer_topbar_red_bg));
				 		mPager.setCurrentItem(1);
				 		break;
				 	case R.id.baike_btn:
				 		titleTV.setText("健康百科");
				 		searchBtn.setVisibility(View.VISIBLE);
				 		baikeBtn.setTextColor(getResources().getColor(R.color.cancer_topbar_red_bg));
				 		mPager.setCurrentItem(2);
				 		// The baike scroll view is scrolled to the top at once and then once more
				 		// by the SCROLLVIEW_TO_TOP message 500 ms later.
				 		PagerScrollView sv = (PagerScrollView)baikeView.findViewById(R.id.baike_scrollview);
				 		sv.scrollTo(0,0);
				 		sendMessageDelayed(SCROLLVIEW_TO_TOP, 500);
				 		break;
				 	case R.id.me_btn:
				 		titleTV.setText("个人中心");
				 		meBtn.setTextColor(getResources().getColor(R.color.cancer_topbar_red_bg));
				 		mPager.setCurrentItem(3);
				 		break;
				 }
			}
			
    	});
    }
    private void initFragment(int checkId){
    }
    @Override
    protected int getRid(String tag, String fileName) {
        return super.getRid(tag, fileName);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

	/**
	 * Runs on every return to this screen, so the account label, group count and baike data are
	 * refreshed after logins or purchases made in other activities.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		if(MyApplication.weixinUser!=null){
			mAccountTV.setText(MyApplication.weixinUser.getNickname());
		}else if(MyApplication.token!=null){
			mAccountTV.setText(MyApplication.token.getAccount());
		}else{
			mAccountTV.setText("游客");
		}
		// With groups present, the VIP row shows the count (3 groups show "× 3"), the join image
		// hides, and tapping the top layout opens GroupListActivity through onClick.
		if(MyApplication.groups!=null && MyApplication.groups.size()>0){
			vipLayout.setVisibility(View.VISIBLE);
			groupNum.setText("× "+MyApplication.groups.size());
			joinIV.setVisibility(View.GONE);
			meLayout.setOnClickListener(this);
		}else{
			joinIV.setVisibility(View.VISIBLE);
			vipLayout.setVisibility(View.GONE);
		}
		
		getBaikeRecommendList();
		getBaikeList();
		
		// A non-zero HOME_PAGE is a one-shot request to open a given pager index; it is reset to 0
		// after use. setChecked on checkBtn can fire the tab listener, but the setCurrentItem call
		// that follows uses HOME_PAGE itself, so that index is where the pager ends.
		if(MyApplication.HOME_PAGE!=0){
			insuranceBtn.setTextColor(getResources().getColor(R.color.cancer_radio_default));
			baikeBtn.setTextColor(getResources().getColor(R.color.cancer_radio_default));
			meBtn.setTextColor(getResources().getColor(R.color.cancer_radio_default));
			
			 searchBtn.setVisibility(View.INVISIBLE);
			 actionBtn.setVisibility(View.INVISIBLE);
			 
			 topLayout.setVisibility(View.VISIBLE);
			 
			 titleTV.setText("健康管家");
		 	 checkBtn.setChecked(true);
		 	checkBtn.setTextColor(getResources().getColor(R.color.cancer_topbar_red_bg));
		 	mPager.setCurrentItem(MyApplication.HOME_PAGE);
			 MyApplication.HOME_PAGE = 0;
		}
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

	/**
	 * Each scroll view is looked up by id on every message, so the handler does not depend on a
	 * field being set.
	 */
	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		if(msg.what == SCROLLVIEW_TO_TOP){
			PagerScrollView sv = (PagerScrollView)baikeView.findViewById(R.id.baike_scrollview);
			sv.scrollTo(0,0);
		}else if(msg.what == SCROLLVIEW_HOME_TO_TOP){
			PagerScrollView sv = (PagerScrollView)homeView.findViewById(R.id.action_scrollview);
			sv.scrollTo(0,0);
		}
	}

	@Override
	protected void showInfoDialog() {
		super.showInfoDialog();
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * Two presses within 3000 ms clear the access token, finish the activity and end the process
	 * with System.exit. For example, presses at t and t+2500 exit. A second press at t+3500 only
	 * shows the toast again and restarts the window.
	 */
	@Override
	public void onBackPressed() {
		if(System.currentTimeMillis() - firstTime < 3000){
			MyApplication.accessToken = null;
			finish();
			System.exit(0);
		}else{
			firstTime = System.currentTimeMillis();
			Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Shared click handler for the top bar, the check page, the policy upload buttons, the "me"
	 * page and the recommend dialog's buttons. The base class sees each click first.
	 */
	@Override
	public void onClick(View view){
		super.onClick(view);
		Intent intent = null;
		switch(view.getId()){
			case R.id.me_active_btn:
			// The top bar's action button and the "me" page's activity button both open the full
			// activity list.
			case R.id.action_btn:
				intent = new Intent(HomeActivity.this,ActionListActivity.class);
				startActivity(intent);
				break;
			case R.id.m_check_btn:
				if(MyApplication.accessToken==null){
					Toast.makeText(this, "没有权限,请登录后再使用", Toast.LENGTH_LONG).show();
					startActivity(new Intent(HomeActivity.this,LoginActivity.class));
				}else{
					startActivity(new Intent(HomeActivity.this,HealthyListActivity.class));
				}
				break;
			case R.id.result_btn:
				if(MyApplication.accessToken==null){
					Toast.makeText(this, "没有权限,请登录后再使用", Toast.LENGTH_LONG).show();
					startActivity(new Intent(HomeActivity.this,LoginActivity.class));
				}else{
					startActivity(new Intent(HomeActivity.this,ResultListActivity.class));
				}
				break;
			case R.id.start_btn:
				if(MyApplication.accessToken == null){
					Toast.makeText(this, "没有权限,请登录后再使用", Toast.LENGTH_LONG).show();
					startActivity(new Intent(HomeActivity.this,LoginActivity.class));
				}else{
					intent = new Intent(HomeActivity.this,QuestionActivity.class);
					intent.putExtra("type", "random");
					startActivity(intent);
				}
				break;
			// The photo folder is created if missing, because the camera is told to write its file
			// into that folder.
			case R.id.upload_btn:
			case R.id.upload_small_btn:
				final File file1 = new File("/sdcard/rgg_cancerprevent/insurance");
				if(!file1.exists()){
					file1.mkdirs();
				}
				takeCamera();
				break;
			// sign_btn and close_btn belong to the dialog built in showRecommendActionDialog.
			// Closing drops the dialog reference, so the next showRecommendActionDialog call
			// builds a new dialog and reloads the page.
			case R.id.sign_btn:
				intent = new Intent(this,BuyActivity.class);
				startActivity(intent);
				break;
			case R.id.close_btn:
				if(dialog!=null){
	        		dialog.dismiss();
	        		dialog = null;
				}
				break;
			// This layout only gets a click listener from onResume, and only when
			// MyApplication.groups is non-empty.
			case R.id.me_top_layout:
				startActivity(new Intent(HomeActivity.this,GroupListActivity.class));
				break;
			// Both join images follow the same login rule as the protected menu entries. With a
			// token, VIPActivity opens with "class" set to "home".
			case R.id.join_vip2_img:
			case R.id.join_vip_img:
				if(MyApplication.accessToken==null){
					if(MyApplication.weixinUser!=null){
						HttpRequest.weixinIsBind(MyApplication.weixinUser.getOpenid());
					}else{
						// Unlike the other login prompts, this one shows the toast and starts
						// login through MyApplication.currentAct rather than this activity.
						Toast.makeText(MyApplication.currentAct, "没有权限,请登录后再使用", Toast.LENGTH_LONG).show();
						MyApplication.currentAct.startActivity(new Intent(MyApplication.currentAct,LoginActivity.class));
					}
				}else{
					Intent intent1 = new Intent(HomeActivity.this,VIPActivity.class);
					intent1.putExtra("class", "home");
					startActivity(intent1);
				}
				break;
		}
	}
	/**
	 * Requires an access token. The camera is given EXTRA_OUTPUT, so it writes the full-size
	 * picture to the same fixed tmp_pic_tem.jpg each time, replacing the previous capture;
	 * onActivityResult reads that same path.
	 */
	private void takeCamera()
	{
		if(MyApplication.accessToken==null){
			Toast.makeText(this, "没有权限,请登录后再使用", Toast.LENGTH_LONG).show();
			startActivity(new Intent(HomeActivity.this,LoginActivity.class));
		}else{
    		File sdcardTempFile = new File("/sdcard/rgg_cancerprevent/insurance", "tmp_pic_tem.jpg");
    		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
			startActivityForResult(intent, TAKE_PIC_REQUESTCODE);
		}
	}
	/**
	 * Only a RESULT_OK for TAKE_PIC_REQUESTCODE is handled. The returned Intent is not read,
	 * because the picture is already at the path given in EXTRA_OUTPUT.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		if(Activity.RESULT_OK == resultCode && requestCode == TAKE_PIC_REQUESTCODE){
			File file = new File("/sdcard/rgg_cancerprevent/insurance","tmp_pic_tem.jpg");   
			ArrayList<File> files = new ArrayList<File>();
			files.add(file);
			ActivityUtil.uploadFile(files,methordCallBack);
	    }
	}
	/**
	 * Sends the uploaded picture list as the "pictureList" form field. On a response it shows the
	 * success toast and reloads the policies, so the policy lists and the upload button reflect
	 * the new upload.
	 */
	private void uploadInsurance(String picList){
		Map<String, String> form = new HashMap<String, String>();
        form.put("pictureList",picList);
        VolleyBooleanUtil jsonRequest = new VolleyBooleanUtil(
                HttpRequest.uploadInsurance(),
                // 正确返回时的监听器
                new Response.Listener<Boolean>() {
                    @Override
                    public void onResponse(Boolean b) {
                        Toast.makeText(HomeActivity.this,
                                "保单上传成功", Toast.LENGTH_LONG).show();
                        getInsuranceList();
                        
                    }
                }
                // 错误时的监听器
                , new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                    	
                    }
                },
                form);
        // 放入请求队列
        requestQueue.add(jsonRequest);
	}
	/**
	 * Loads the baike categories into baikeListView. The list's height is set to 50.5 dp per row
	 * in pixels, for example 6 types give 6 × dip2px(50.5). A click opens BaikeListActivity with
	 * the type's name and id, read from baikeTypeList when the click happens.
	 */
	private void getBaikeList()
	{
		Map<String, String> form = new HashMap<String, String>();
        VolleyArrayUtil jsonRequest = new VolleyArrayUtil(
                HttpRequest.getBaikeList(),
                // 正确返回时的监听器
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray s) {
                        baikeTypeList = JsonUtils.getBaikeList(s.toString());
                        baikeListView.setAdapter(new BaikeTypeAdapter(HomeActivity.this,baikeTypeList,requestQueue));
                        
                        ViewGroup.LayoutParams params = baikeListView.getLayoutParams();
                        params.height = ActivityUtil.dip2px(HomeActivity.this, 50.5f)*baikeTypeList.size();
                        baikeListView.setLayoutParams(params);
                        ListAdapter adapter = baikeListView.getAdapter();
                        if (adapter != null) {
                            baikeListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
								@Override
								public void onItemClick(AdapterView<?> arg0,View arg1,int position,long id) {
									Intent intent = new Intent(HomeActivity.this,BaikeListActivity.class);
									intent.putExtra("title",baikeTypeList.get(position).getName());
									intent.putExtra("id", baikeTypeList.get(position).getId());
									startActivity(intent);
								}
                            });
                            // An empty category list hides the list and shows the no-content text
                            // instead.
                            if(baikeTypeList==null || baikeTypeList.size()==0){
                            	baikeListView.setVisibility(View.GONE);
                            	noContentTV.setVisibility(View.VISIBLE);
                            }
                        }
                        
                        
                    	
                    }
                }
                // 错误时的监听器
                , new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        
                    }
                },
                form,HomeActivity.this);
        // 放入请求队列
        requestQueue.add(jsonRequest);
	}
	/**
	 * Loads the baike banner. An empty or null result hides the whole push layout. Otherwise one
	 * clickable image per item is built, each opening BaikeActivity with its title and id, and the
	 * first item's title and the first point image are shown.
	 */
	private void getBaikeRecommendList() 
	{
		Map<String, String> form = new HashMap<String, String>();
        VolleyArrayUtil jsonRequest = new VolleyArrayUtil(
                HttpRequest.getBaikeRecommendList(),
                // 正确返回时的监听器
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray s) {
                        baikeRecommendList = JsonUtils.getBaikeRecommendList(s.toString());
                        if (baikeRecommendList==null || baikeRecommendList.size() == 0) {
                            // 隐藏滚动广告
                            pushLayout.setVisibility(View.GONE);
                        }else{
                        	pointIV.setImageResource(R.drawable.point_1);
                        	baikeTitleTV.setText(baikeRecommendList.get(0).getTitle());
                        	mLists = new ArrayList<ImageView>();
	                        for(final BaikeRecommend baikeRecommend:baikeRecommendList){
	                        	ImageView image = new ImageView(HomeActivity.this);
	                        	image.setScaleType(ImageView.ScaleType.FIT_XY);
	                        	ActivityUtil.readBitmapFromNetwork(baikeRecommend.getPicture(), image, requestQueue);
	                        	image.setOnClickListener(new View.OnClickListener(){
									@Override
									public void onClick(View arg0) {
										Intent intent = new Intent(HomeActivity.this,BaikeActivity.class);
	                        			intent.putExtra("title",baikeRecommend.getTitle());
	                        			intent.putExtra("id", baikeRecommend.getId());
	                        			startActivity(intent);
									}
	                        	});
	                        	mLists.add(image);
	                        }
	                        // A new adapter and image list are created on each response, and the
	                        // indicator is re-attached so pageChangeListener follows the new
	                        // pages.
	                        adapter = new MyViewPagerAdapter(HomeActivity.this,mLists);
	                        mViewPager.setAdapter(adapter);
	                        if(cpIndicator!=null){
	                        	cpIndicator.setOnPageChangeListener(pageChangeListener);
	                        	cpIndicator.setViewPager(mViewPager);
	                        }
                        }
                        
                    }
                }
                // 错误时的监听器
                , new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	// Failures are only printed; the banner keeps whatever it showed before.
                    	System.out.println("getBaikeRecommendList onErrorResponse:"+error);
                    	if(error.networkResponse != null){
                        	byte[] htmlBodyBytes = error.networkResponse.data;
	                    }
                        
                    }
                },
                form,HomeActivity.this);
        // 放入请求队列
        requestQueue.add(jsonRequest);
	}
	/**
	 * Shows the title of the selected recommended action. It indexes recommandActions, so that
	 * list must match the banner pages. The point image has two states: first page, or any later
	 * page.
	 */
	private ViewPager.OnPageChangeListener actionChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			actionTitleTV.setText(recommandActions.get(position).getTitle());
			if(position==0){
				homePointIV.setImageResource(R.drawable.home_point_1);
			}else{
				homePointIV.setImageResource(R.drawable.home_point_2);
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
    };
	/**
	 * Shows the selected baike item's title. There are three point images for pages 0 to 2; from
	 * page 3 on, the title still changes but the point image keeps its last state.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			baikeTitleTV.setText(baikeRecommendList.get(position).getTitle());
			switch (position) {
			case 0:
				pointIV.setImageResource(R.drawable.point_1);
				break;
			case 1:
				pointIV.setImageResource(R.drawable.point_2);
				break;
			case 2:
				pointIV.setImageResource(R.drawable.point_3);
				break;

			default:
				break;
			}
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
	};
	
    /**
     * Binds the policy list. Entries whose insured status is an empty string only show a toast;
     * all others open InsuranceActivity with the policy id.
     */
    private void initInsuranceListView(){
        insuranceListView.setAdapter(new InsuranceAdapter(HomeActivity.this,insuranceList));
        insuranceListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				if(insuranceList.get(position).getInsuredStatus().equals("")){
					Toast.makeText(HomeActivity.this, "保单审核通过后才能进行解读", Toast.LENGTH_LONG).show();
				}else{
					Intent intent = new Intent(HomeActivity.this,InsuranceActivity.class);
					intent.putExtra("insuranceId", insuranceList.get(position).getId());
					startActivity(intent);
				}
			}
        	
        });
    }
    /**
     * The payment list shares the same insuranceList as the description list.
     */
    private void initInsurancePayListView(){
        insurancePayListView.setAdapter(new InsurancePayAdapter(HomeActivity.this,insuranceList));
    }
	/**
	 * Stores the policies in insuranceList, which the payment tab also checks. A non-empty list
	 * hides the upload button and shows both lists; an empty or null list shows the upload button
	 * and hides the list layout.
	 */
	private void getInsuranceList(){
		Map<String, String> form = new HashMap<String, String>();
        VolleyArrayUtil jsonRequest = new VolleyArrayUtil(
                HttpRequest.getInsurances(),
                // 正确返回时的监听器
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray s) {
                        insuranceList = JsonUtils.getInsurances(s.toString());
                        if (insuranceList != null && insuranceList.size() > 0) {
                        	uploadBtn.setVisibility(View.GONE);
                        	insuranceLayout.setVisibility(View.VISIBLE);
                        	initInsuranceListView();
                        	initInsurancePayListView();
                        	
                        }else{
                        	uploadBtn.setVisibility(View.VISIBLE);
                        	insuranceLayout.setVisibility(View.GONE);
                        }
                        
                    }
                }
                // 错误时的监听器
                , new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                    }
                },
                form,HomeActivity.this);
        // 放入请求队列
        requestQueue.add(jsonRequest);
	}
	/**
	 * Reuses an existing dialog as it is. Otherwise it builds a transparent dialog whose WebView
	 * loads the given path through HttpRequest.returnPublicApi, and routes the sign and close
	 * buttons to onClick.
	 */
	private void showRecommendActionDialog(String url) {
		if (dialog != null) {
			dialog.show();
		} else {
			dialog = new Dialog(HomeActivity.this, R.style.Transparent);
			View dialogView = getLayoutInflater().inflate(
					R.layout.dialog_push, null);
			ImageButton closeBtn = (ImageButton)dialogView.findViewById(R.id.close_btn);
			TextView signTV = (TextView)dialogView.findViewById(R.id.sign_btn);
			WebView mWebView = (WebView)dialogView.findViewById(R.id.m_webview);
			initWebView(mWebView);
			mWebView.loadUrl(HttpRequest.returnPublicApi(url));
			signTV.setOnClickListener(this);
			closeBtn.setOnClickListener(this);
			dialog.setContentView(dialogView);
			dialog.show();
		}
	}

	/**
	 * JavaScript, DOM storage, database and app cache are turned on for the loaded page. The wide
	 * viewport and overview mode together let the page fit the dialog's width.
	 */
	private void initWebView(WebView mWebview) {
		// 如果访问的页面中有Javascript，则WebView必须设置支持Javascript
		mWebview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		mWebview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		mWebview.getSettings().setDomStorageEnabled(true);
		mWebview.getSettings().setDatabaseEnabled(true);
		mWebview.getSettings().setAppCacheEnabled(true);
		mWebview.getSettings().setJavaScriptEnabled(true);
		mWebview.getSettings().setSupportZoom(false);
		mWebview.getSettings().setBuiltInZoomControls(true);
		mWebview.getSettings().setUseWideViewPort(true);
		mWebview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebview.getSettings().setLoadWithOverviewMode(true);
	}
	/**
	 * The button set with setPositiveButton carries the cancel label and only returns to the
	 * description tab. The button set with setNegativeButton carries the upload label, returns to
	 * the description tab and opens the camera. Both return to the description tab so the payment
	 * tab is not left selected without policies.
	 */
	private void showAlertDialog(){
		 MyAlertDialog.Builder builder = new MyAlertDialog.Builder(HomeActivity.this);
		 builder.setMessage("请上传您的保单图片,我们将为您解读保单理赔");
		 builder.setTitle("");
		 builder.setPositiveButton("取消",new DialogInterface.OnClickListener() {
		 	@Override
		 	public void onClick(DialogInterface dialog, int which) {
		 			dialog.dismiss();
		 			insuranceDescriptionBtn.setChecked(true);
		 	}
		 });
		 builder.setNegativeButton("上传", new DialogInterface.OnClickListener() {
		 	@Override
		 	public void onClick(DialogInterface dialog, int whichButton) {
		 			insuranceDescriptionBtn.setChecked(true);
		 			takeCamera();
	                dialog.dismiss();
		 		}
		 	});
		 builder.create().show();
	}
	/**
	 * Reloads the banner in place: the response's images go into the same mActionLists held by
	 * actionAdapter, then the adapter is notified and the indicator reset to page 0. mActionLists
	 * must already exist, so this needs initHomeViewPager to have run first. The method ends by
	 * calling updateActionList.
	 */
	private void updateRecommandActions(){
		recommandActions.clear();
		mActionLists.clear();
		Map<String, String> form = new HashMap<String, String>();
		form.put("type","PREVENTION");
        VolleyArrayUtil jsonRequest = new VolleyArrayUtil(
                HttpRequest.getRecommendAction(),
                // 正确返回时的监听器
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray s) {
                        recommandActions = JsonUtils.getActions(s.toString());
                        for(final Action action:recommandActions){
                			ImageView image = new ImageView(HomeActivity.this);
                			image.setScaleType(ImageView.ScaleType.FIT_XY);
                			ActivityUtil.readBitmapFromNetwork(action.getRecmImage(), image, requestQueue);
                			image.setOnClickListener(new View.OnClickListener(){
                				@Override
                				public void onClick(View arg0) {
                					Intent intent = new Intent(HomeActivity.this,ActionActivity.class);
                					intent.putExtra("id", action.getId());
                					intent.putExtra("way", action.isWay());
                					startActivity(intent);
                				}
                			});
                			mActionLists.add(image);
                		}
                        if(actionAdapter!=null){
                        	actionAdapter.notifyDataSetChanged();
                        	if(actionIndicator!=null){
                        		actionIndicator.setCurrentItem(0);
                        	}
                        }
                        updateActionList();
                    }
                }
                // 错误时的监听器
                , new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                    	
                    }
                },
                form,HomeActivity.this);
        // 放入请求队列
        requestQueue.add(jsonRequest);
	}
	/**
	 * Reloads the whole home list without paging. actions is cleared first, refilled from the
	 * response and its height recomputed, but only if mHomeAdapter has been created.
	 */
	private void updateActionList(){
		actions.clear();
		Map<String, String> form = new HashMap<String, String>();
        form.put("type","PREVENTION");
        VolleyArrayUtil jsonRequest = new VolleyArrayUtil(
                HttpRequest.getAllAction(),
                // 正确返回时的监听器
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray s) {
                        List<Action> mActions = JsonUtils.getActions(s.toString());
                        if(mActions!=null && mActions.size()>0){
	                        for(Action action:mActions){
	                        	boolean tag = false;
	                        	// The inner loop compares against actions itself, so an id that
	                        	// appears twice in the response is added only once. Each added
	                        	// action has its type set to "normal".
	                        	for(Action recommandAction:actions){
	                        		if(recommandAction.getId().equals(action.getId())){
	                        			tag = true;
	                        			break;
	                        		}
	                        	}
	                        	if(!tag){
	                        		action.setType("normal");
	                        		actions.add(action);
	                        	}
	                        }
	                        if(mHomeAdapter!=null){
	                        	mHomeAdapter.notifyDataSetChanged();
	                        	ViewGroup.LayoutParams params = homeListView.getLayoutParams();
	                            params.height = ActivityUtil.dip2px(HomeActivity.this, 105)*actions.size();
	                            homeListView.setLayoutParams(params);
	                        }
                        }
                    }
                }
                // 错误时的监听器
                , new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                    	
                    }
                },
                form,HomeActivity.this);
        // 放入请求队列
        requestQueue.add(jsonRequest);
	}
	/**
	 * First step of loading the home page: both lists are cleared, the recommended actions are
	 * fetched, and then getActionListByPage runs. On success, the recommended ids are passed to it
	 * as ignoreIds.
	 */
	private void getRecommendAction(){
		actions.clear();
		recommandActions.clear();
		Map<String, String> form = new HashMap<String, String>();
		form.put("type","PREVENTION");
        VolleyArrayUtil jsonRequest = new VolleyArrayUtil(
                HttpRequest.getRecommendAction(),
                // 正确返回时的监听器
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray s) {
                        recommandActions = JsonUtils.getActions(s.toString());
                        getActionListByPage();
                    }
                }
                // 错误时的监听器
                , new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	System.out.println("getRecommendAction onErrorResponse:"+error);
                    	// Without the recommended actions the list still loads, with no ignoreIds.
                    	getActionListByPage();
                    }
                },
                form,HomeActivity.this);
        // 放入请求队列
        requestQueue.add(jsonRequest);
	}
	/**
	 * Compares the server's string with the "recommend_action" preference. A different or missing
	 * stored value shows the huodongdian icon on both activity buttons; an equal value shows the
	 * iconfont_highvolume icon.
	 */
	private void getRecommendActionDate(){
		Map<String, String> form = new HashMap<String, String>();
        VolleyStringUtil jsonRequest = new VolleyStringUtil(
                HttpRequest.getRecommendActionDate(),
                // 正确返回时的监听器
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                    	if(!preferences.getString("recommend_action", "").equals(s)){
                    		 actionBtn.setImageResource(R.drawable.huodongdian);
                    		 mActionBtn.setImageResource(R.drawable.huodongdian);
                    	}else{
                    		 actionBtn.setImageResource(R.drawable.iconfont_highvolume);
                    		 mActionBtn.setImageResource(R.drawable.iconfont_highvolume);
                    	}
                    	
                        
                    }
                }
                // 错误时的监听器
                , new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        
                    }
                },
                form);
        // 放入请求队列
        requestQueue.add(jsonRequest);
	}
	/**
	 * Unpaged version of the action list load: it appends actions whose ids are not already in
	 * actions, then builds the home page through initHomeViewPager.
	 */
	private void getActionList(){
		Map<String, String> form = new HashMap<String, String>();
        form.put("type","PREVENTION");
        VolleyArrayUtil jsonRequest = new VolleyArrayUtil(
                HttpRequest.getAllAction(),
                // 正确返回时的监听器
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray s) {
                        List<Action> mActions = JsonUtils.getActions(s.toString());
                        if(mActions!=null && mActions.size()>0){
	                        for(Action action:mActions){
	                        	boolean tag = false;
	                        	for(Action recommandAction:actions){
	                        		if(recommandAction.getId().equals(action.getId())){
	                        			tag = true;
	                        			break;
	                        		}
	                        	}
	                        	if(!tag){
	                        		action.setType("normal");
	                        		actions.add(action);
	                        	}
	                        }
	                        initHomeViewPager();
	                        
                        }
                    }
                }
                // 错误时的监听器
                , new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        
                    }
                },
                form,HomeActivity.this);
        // 放入请求队列
        requestQueue.add(jsonRequest);
	}
	/**
	 * Requests page currentPage of the actions. The ids of the recommended actions are sent as
	 * ignoreIds, each followed by a comma, for example ids 7 and 9 give "7,9,". The field is left
	 * out when there are none.
	 */
	private void getActionListByPage(){
		Map<String, String> form = new HashMap<String, String>();
        form.put("type","PREVENTION");
        String ignoreIds = "";
        if(recommandActions.size()>0){
        	for(Action action:recommandActions){
        		ignoreIds+=action.getId()+",";
        	}
        	form.put("ignoreIds", ignoreIds);
        }
        form.put("targPage", currentPage+"");
        VolleyArrayUtil jsonRequest = new VolleyArrayUtil(
                HttpRequest.getAllActionByPage(),
                // 正确返回时的监听器
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray s) {
                        // New actions are appended to the shared actions list after the same
                        // duplicate-id check used elsewhere, so a repeated id within the page or
                        // across pages is added only once.
                        List<Action> mActions = JsonUtils.getActions(s.toString());
                        if(mActions!=null && mActions.size()>0){
	                        for(Action action:mActions){
	                        	boolean tag = false;
	                        	for(Action recommandAction:actions){
	                        		if(recommandAction.getId().equals(action.getId())){
	                        			tag = true;
	                        			break;
	                        		}
	                        	}
	                        	if(!tag){
	                        		action.setType("normal");
	                        		actions.add(action);
	                        	}
	                        }
	                        // Page 1 builds the whole home page, including a fresh HomeAdapter
	                        // over actions. Later pages only notify the existing adapter and grow
	                        // the list by 105 dp per row in total, for example 12 actions give 12
	                        // × dip2px(105).
	                        if(currentPage==1){
	                        	initHomeViewPager();
	                        }else{
	                        	if(mHomeAdapter!=null){
		                        	mHomeAdapter.notifyDataSetChanged();
		                        	ViewGroup.LayoutParams params = homeListView.getLayoutParams();
		                            params.height = ActivityUtil.dip2px(HomeActivity.this, 105)*actions.size();
		                            homeListView.setLayoutParams(params);
		                        }
	                        }
                        }else{
                        	// An empty or null page turns paging off for good. The scroll handler
                        	// then shows "没有更多活动" instead of asking for more. Nothing in this
                        	// class sets canLoad back to true. An empty page 1 still builds the
                        	// home page, so the banner of the recommended actions shows.
                        	canLoad = false;
                        	if(currentPage==1){
                        		initHomeViewPager();
                        	}
                        }
                    }
                }
                // 错误时的监听器
                , new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        // the failed page is asked for again on the next drag
                        currentPage--;
                    }
                },
                form,HomeActivity.this);
        // 放入请求队列
        requestQueue.add(jsonRequest);
	}
    
}
