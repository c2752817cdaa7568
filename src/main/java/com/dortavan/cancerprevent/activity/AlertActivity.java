/*
 * Settings screen with three on/off switches (new message, voice and quake), each stored in shared
 * preferences under its own key as "open" or "close". init reads each key to pick the switch
 * image, and onClick flips the stored value and the image together, committing at once. The
 * voice-type row opens SoundSettingActivity and is shown only while voice is on. onResume reloads
 * its label from "ring_type", so a choice made on that screen appears on return.
 */
package com.dortavan.cancerprevent.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortavan.cancerprevent.R;
import com.dortavan.cancerprevent.base.BaseActivity;

public class AlertActivity extends BaseActivity {
	private ImageButton newMsgAlertBtn;
	private ImageButton voiceBtn;
	private ImageButton quakeBtn;
	private TextView voiceTypeTV;
	private RelativeLayout voiceTypeLayout;
	@Override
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
	}
	@Override
	protected void initTransitionAnim() {
		super.initTransitionAnim();
	}
	@Override
	protected void init() {
		super.init();
		topLayout.setBackgroundColor(getResources().getColor(R.color.cancer_topbar_red_bg));
		titleTV.setText("新消息提醒");
		titleTV.setTextColor(Color.WHITE);
		backBtn.setText("");
		voiceTypeLayout=(RelativeLayout)findViewById(R.id.voice_type_layout);
		voiceTypeTV=(TextView)findViewById(R.id.voice_type);
		newMsgAlertBtn=(ImageButton)findViewById(R.id.new_msg_btn);
		voiceBtn=(ImageButton)findViewById(R.id.voice_btn);
		quakeBtn=(ImageButton)findViewById(R.id.quake_btn);
		newMsgAlertBtn.setOnClickListener(this);
		voiceBtn.setOnClickListener(this);
		quakeBtn.setOnClickListener(this);
		voiceTypeLayout.setOnClickListener(this);
		// Any value other than "open", including a missing key, counts as off, so a fresh install
		// shows all three switches off.
		if(preferences.getString("voice", "").equals("open")){
			// Visibility is set only in the "open" branch; when voice is off the row keeps
			// whatever visibility the layout gives it.
			voiceTypeLayout.setVisibility(View.VISIBLE);
			voiceBtn.setImageResource(R.drawable.switch_on);
		}else{
			voiceBtn.setImageResource(R.drawable.switch_off);
		}
		if(preferences.getString("new_msg", "").equals("open")){
			newMsgAlertBtn.setImageResource(R.drawable.switch_on);
		}else{
			newMsgAlertBtn.setImageResource(R.drawable.switch_off);
		}
		if(preferences.getString("quake", "").equals("open")){
			quakeBtn.setImageResource(R.drawable.switch_on);
		}else{
			quakeBtn.setImageResource(R.drawable.switch_off);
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
		// This runs on every return to the screen, including coming back from
		// SoundSettingActivity, and falls back to the default label when no ring type is stored.
		voiceTypeTV.setText(preferences.getString("ring_type", "跟随系统"));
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
		// Base handling runs first; the switch then reacts only to the four views registered in
		// init.
		super.onClick(v);
		switch(v.getId()){
		case R.id.new_msg_btn:
			// Each toggle is decided by the stored preference, not by the image, and commit writes
			// the new value before the image changes, so the two stay in step.
			if(preferences.getString("new_msg", "").equals("open")){
				editor.putString("new_msg", "close").commit();
				newMsgAlertBtn.setImageResource(R.drawable.switch_off);
			}else{
				editor.putString("new_msg", "open").commit();
				newMsgAlertBtn.setImageResource(R.drawable.switch_on);
			}
			break;
		case R.id.voice_btn:
			if(preferences.getString("voice", "").equals("open")){
				// Hiding the row together with turning voice off keeps the ring type choice out of
				// reach while voice is off; turning it on shows the row again.
				voiceTypeLayout.setVisibility(View.GONE);
				editor.putString("voice", "close").commit();
				voiceBtn.setImageResource(R.drawable.switch_off);
			}else{
				voiceTypeLayout.setVisibility(View.VISIBLE);
				editor.putString("voice", "open").commit();
				voiceBtn.setImageResource(R.drawable.switch_on);
			}
			break;
		case R.id.voice_type_layout:
			// The label is not updated here; onResume picks up the new value when this screen
			// returns.
			Intent soundSettingIntent=new Intent(this,SoundSettingActivity.class);
			startActivity(soundSettingIntent);
			break;
		case R.id.quake_btn:
			if(preferences.getString("quake", "").equals("open")){
				editor.putString("quake", "close").commit();
				quakeBtn.setImageResource(R.drawable.switch_off);
			}else{
				editor.putString("quake", "open").commit();
				quakeBtn.setImageResource(R.drawable.switch_on);
			}
			break;
		}
	}
}
