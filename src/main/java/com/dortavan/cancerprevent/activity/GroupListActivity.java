/*
 * Reads the shared group list once in init. It either fills the list with group names or, when
 * there are none, shows the empty button instead. Row positions match list indices, and the click
 * handler uses them to pick the group id.
 */
package com.dortavan.cancerprevent.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.dortavan.cancerprevent.MyApplication;
import com.dortavan.cancerprevent.R;
import com.dortavan.cancerprevent.base.BaseActivity;
import com.dortavan.cancerprevent.model.Group;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's VIP groups from MyApplication.groups; tapping a row opens GroupTicketsActivity for
 * that group.
 */
public class GroupListActivity extends BaseActivity {
	private ListView mListView;
	private Button noBtn;
	private List<Group> groups;
	@Override
	protected void init() {
		super.init();
		topLayout.setBackgroundColor(getResources().getColor(R.color.cancer_topbar_red_bg));
		titleTV.setText("VIP特权");
		titleTV.setTextColor(Color.WHITE);
		backBtn.setText("");
		mListView=(ListView)findViewById(R.id.m_list);
		noBtn=(Button)findViewById(R.id.no_btn);
		groups=MyApplication.groups;
		// Null and an empty list are both treated as having no groups.
		if(groups!=null&&groups.size()>0){
			initListView();
		}else{
			noBtn.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}
	}
	private void initListView(){
		// Names are added in the groups' order, so row N shows groups.get(N).
		List<String> names=new ArrayList<String>();
		for(Group group:groups){
			names.add(group.getName());
		}
		mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent=new Intent(GroupListActivity.this,GroupTicketsActivity.class);
				// For example, tapping the third row passes groups.get(2).getId().
				intent.putExtra("groupId", groups.get(arg2).getId());
				startActivity(intent);
			}
		});
	}
}
