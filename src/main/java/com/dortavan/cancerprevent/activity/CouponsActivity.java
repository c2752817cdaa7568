/*
 * Shows the user's coupons, fetched from the server as a JSON array when the screen is created.
 * When the list is empty, the list view is cleared and a no-coupons layout is shown instead. Each
 * row's adapter gets the shared request queue and a callback. A successful delete reports back
 * through that callback, which shows a toast and loads the whole list again.
 */
package com.dortavan.cancerprevent.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortavan.cancerprevent.R;
import com.dortavan.cancerprevent.adapter.CouponsAdapter;
import com.dortavan.cancerprevent.base.BaseActivity;
import com.dortavan.cancerprevent.callback.VoiceCallback;
import com.dortavan.cancerprevent.http.HttpRequest;
import com.dortavan.cancerprevent.http.VolleyArrayUtil;
import com.dortavan.cancerprevent.model.Ticket;
import com.dortavan.cancerprevent.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class CouponsActivity extends BaseActivity {

    private ListView couponsListView;
    private LinearLayout noTicketBtn;
	/**
	 * Replaced with a freshly parsed list on every load, not changed in place.
	 */
	private List<Ticket> tickets = new ArrayList<>();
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
        // Loads the list at creation; it loads again after each successful delete.
        getCouponList();
    }

    @Override
    protected void initTransitionAnim() {
        super.initTransitionAnim();
    }

    @Override
    protected void init() {
        super.init();
        topLayout.setBackgroundColor(this.getResources().getColor(
                R.color.cancer_topbar_red_bg));
        titleTV.setText("优惠券");
        titleTV.setTextColor(Color.WHITE);
        backBtn.setText("");
        couponsListView = (ListView) findViewById(R.id.coupons_list);
        noTicketBtn = (LinearLayout) findViewById(R.id.no_tickets_layout);
    }

    /**
     * The adapter gets the request queue so it can send delete requests, and the callback so it
     * can report the result.
     */
    private void initListView() {
        couponsListView.setAdapter(new CouponsAdapter(this, tickets, requestQueue,deleteCouponCallback));
    }

	@Override
    protected int getRid(String varType, String varName) {
        return super.getRid(varType, varName);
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
    }
    
    private void getCouponList() {
		Map<String,String> parms = new HashMap<>();
		VolleyArrayUtil request = new VolleyArrayUtil(HttpRequest.getCouponFlow(), new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				// A null or empty result falls through to the empty-state branch.
				tickets = JsonUtils.getTickets(response.toString());
				if(tickets !=null && tickets.size()>0){
					initListView();
				} else {
					// Removing the adapter clears rows left over from an earlier load, for example
					// after the last coupon is deleted.
					couponsListView.setAdapter(null);
					noTicketBtn.setVisibility(View.VISIBLE);
				}
			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {

			}
		},parms,this);
		requestQueue.add(request);
	}
    
    /**
     * Success triggers a full reload so that the list matches the server after a delete. Failure
     * only shows a toast and leaves the list as it is.
     */
    private VoiceCallback	deleteCouponCallback = new VoiceCallback() {
		@Override
		public void success() {
			Toast.makeText(CouponsActivity.this, "删除成功", Toast.LENGTH_LONG).show();
			getCouponList();
		}

		@Override
		public void failure() {
			Toast.makeText(CouponsActivity.this, "删除失败", Toast.LENGTH_LONG).show();
		}
	};
}
