/*
 * Lets the user pick a notification sound from a single-choice list. The adapter starts from the
 * "ring" index saved in preferences. A tap marks only that row in the adapter's map, plays the
 * sound for that position through SoundUtil, and saves both the row's item text ("ring_type") and
 * its index ("ring"), so the next visit starts from the same index.
 */
package com.dortavan.cancerprevent.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavan.cancerprevent.R;
import com.dortavan.cancerprevent.adapter.VoiceAdapter;
import com.dortavan.cancerprevent.base.BaseActivity;
import com.dortavan.cancerprevent.util.SoundUtil;

public class SoundSettingActivity extends BaseActivity{
	
	private VoiceAdapter mAdapter;
	private ListView listView;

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
		topLayout.setBackgroundColor(getResources().getColor(R.color.cancer_topbar_red_bg));
		titleTV.setText("提示音设置");
		titleTV.setTextColor(Color.WHITE);
		backBtn.setText("");
		
		listView = (ListView) findViewById(R.id.ring_lv);
		// When nothing has been saved yet, getInt returns 0, so the adapter is given the first
		// position.
		mAdapter = new VoiceAdapter(this, preferences.getInt("ring", 0));
		listView.setAdapter(mAdapter);
		listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(mOnItemClickListener);
		
		
	}
	
	/**
	 * The map is cleared before the put, so at most one position is marked true, and
	 * notifyDataSetChanged redraws the rows from that map.
	 */
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// view is the clicked row, so these lookups find that row's own views.
			ViewHolder mHolder = new ViewHolder(view);
			mHolder.iv.setClickable(false);
			mAdapter.map.clear();
			mAdapter.map.put(position, true);
			mAdapter.notifyDataSetChanged();
			
			SoundUtil.playSystemSound(SoundSettingActivity.this, position);
			// Both values come from the same position, so ring_type and ring stay paired. Each one
			// is committed on its own, which makes two separate writes.
			editor.putString("ring_type", listView.getItemAtPosition(position).toString()).commit();
			editor.putInt("ring", position).commit();
			Toast.makeText(SoundSettingActivity.this, "提示音保存成功", Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * Finds a row's text and image by id. A new holder is built on each click rather than stored
	 * on the view.
	 */
	private class ViewHolder {
		TextView tv;
		ImageView iv;

		public ViewHolder(View v) {
			tv = (TextView) v.findViewById(R.id.select_imagebtn_ring_tv);
			iv = (ImageView) v.findViewById(R.id.select_imagebtn_btn);
		}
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
	
	
}
