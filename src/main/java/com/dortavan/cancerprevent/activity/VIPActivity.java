/*
 * Screen where a user enters a policy number to be matched on the server. init shapes the top bar
 * by the "class" extra: with "home" it keeps Back and hides cancel, otherwise it hides Back and
 * shows cancel, which goes to home. ok_btn sends the number through insuranceMatch; on success,
 * getGroup refreshes MyApplication.groups and a dialog reports the coupon count, which may lead on
 * to GroupTicketsActivity.
 */
package com.dortavan.cancerprevent.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortavan.cancerprevent.MyApplication;
import com.dortavan.cancerprevent.R;
import com.dortavan.cancerprevent.base.BaseActivity;
import com.dortavan.cancerprevent.dialog.MyDialog;
import com.dortavan.cancerprevent.http.HttpRequest;
import com.dortavan.cancerprevent.http.VolleyArrayUtil;
import com.dortavan.cancerprevent.http.VolleyUtil;
import com.dortavan.cancerprevent.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>VIPActivity.java
 * <p>描述:VIP界面
 */
public class VIPActivity extends BaseActivity{

    /**
     * Holds the policy number; its text is what ok_btn submits.
     */
    private EditText noET;
    private Button okBtn;
    private Button cancelBtn;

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
    }

    @Override
    protected void initTransitionAnim(){
        super.initTransitionAnim();
    }

    @Override
    protected void init(){
        super.init();
        // titleTV, topLayout and backBtn come from BaseActivity and must exist once super.init()
        // has run.
        titleTV.setText("");
        topLayout.setBackgroundColor(getResources().getColor(R.color.cancer_topbar_red_bg));
        cancelBtn = (Button)findViewById(R.id.cancel_btn);
        cancelBtn.setVisibility(View.VISIBLE);
        cancelBtn.setOnClickListener(this);
        okBtn = (Button)findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(this);
        noET = (EditText)findViewById(R.id.account);
        // Without the "home" extra, as when the splash opens this screen, Back is hidden, so
        // cancel or a match are the ways forward; with it, cancel is hidden and Back's label is
        // cleared.
        if(!"home".equals(this.getIntent().getStringExtra("class"))){
            backBtn.setVisibility(View.INVISIBLE);
        }else{
            cancelBtn.setVisibility(View.INVISIBLE);
            backBtn.setText("");
        }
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

    @Override
    protected void onHandleMessage(Message msg){
        super.onHandleMessage(msg);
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
        switch (v.getId()){
            case R.id.cancel_btn:
                // Cancel opens home even when no groups were found, and finishes this screen.
                startActivity(new Intent(VIPActivity.this,HomeActivity.class));
                finish();
                break;
            case R.id.ok_btn:
                // Only an exactly empty entry is rejected locally; text is not trimmed, so spaces
                // alone are sent to the server.
                if(noET.getText().toString().equals("")){
                    Toast.makeText(VIPActivity.this,"保单号不能为空",Toast.LENGTH_LONG).show();
                }else{
                    insuranceMatch(noET.getText().toString());
                }
                break;
        }
    }

    private void insuranceMatch(String no){
        Map<String,String> form = new HashMap<>();
        VolleyUtil jsonRequest = new VolleyUtil(HttpRequest.getInsuranceNoMatch(no),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        try {
                            // result "success" means the number matched, "fail" means it was not
                            // found, and any other value is shown as already used.
                            if ("success".equals(response.getString("result"))) {
                                // Runs alongside the dialog so that MyApplication.groups reflects
                                // the match for later screens.
                                getGroup();
                                MyDialog.Builder builder = new MyDialog.Builder(VIPActivity.this);
                                // count is the number of coupons granted; when it is nonzero, for
                                // example 3, the message shows 3 and the button opens the group's
                                // tickets.
                                if (response.getInt("count") != 0) {
                                    builder.setMessage("获得" + response.getInt("count") + "张优惠券");
                                    builder.setNegativeButton("查看VIP特权",
                                            new android.content.DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    Intent intent = new Intent(VIPActivity.this,GroupTicketsActivity.class);
                                                    try {
                                                        // response is final so this later click can read it;
                                                        // if group.id is missing the error is logged and the
                                                        // activity opens without groupId.
                                                        intent.putExtra("groupId",response.getJSONObject("group").getString("id"));
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                    startActivity(intent);
                                                }
                                            });
                                } else {
                                    // With zero coupons the message is blank and the button only
                                    // closes the dialog.
                                    builder.setMessage("");
                                    builder.setNegativeButton("确定",
                                            new android.content.DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                }
                                builder.setTitle("恭喜您晋级为");
                                builder.create().show();
                            } else if ("fail".equals(response.getString("result"))) {
                                Toast.makeText(VIPActivity.this, "保单号不存在", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(VIPActivity.this, "保单号已使用", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
            }
        }, form);
        requestQueue.add(jsonRequest);
    }

    /**
     * Unlike the splash's getGroup, this one only stores the groups: it routes nowhere, and errors
     * are ignored.
     */
    private void getGroup(){
        Map<String,String> form = new HashMap<>();
        VolleyArrayUtil jsonRequest = new VolleyArrayUtil(HttpRequest.getGroup(),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        MyApplication.groups = JsonUtils.getGroups(response.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
            }
        }, form,this);
        requestQueue.add(jsonRequest);
    }

}
