/*
 * Binds a list of Ticket coupons into item_ticket rows, styling each row by its use status and
 * validity period, and lets overdue or used coupons be deleted. Tapping a row's delete button
 * opens a confirm dialog through showAlertDialog. Confirming calls deleteCoupon, which queues a
 * Boolean request on the shared RequestQueue and reports the outcome to the VoiceCallback given at
 * construction. The adapter never changes its own list, so removing a row after success() is left
 * to the code holding that callback.
 */
package com.dortavan.cancerprevent.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dortavan.cancerprevent.R;
import com.dortavan.cancerprevent.callback.VoiceCallback;
import com.dortavan.cancerprevent.dialog.MyAlertDialog;
import com.dortavan.cancerprevent.http.HttpRequest;
import com.dortavan.cancerprevent.http.VolleyBooleanUtil;
import com.dortavan.cancerprevent.model.Ticket;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponsAdapter  extends BaseAdapter{
	
	private Context context;
	private List<Ticket> list;
	private RequestQueue request;
	/**
	 * Receives success() when the server answers true to a delete, and failure() when it answers
	 * false or a network error occurs.
	 */
	private VoiceCallback deleteCouponCallback;
	
	
	public CouponsAdapter(Context context , List<Ticket> list , RequestQueue request,VoiceCallback deleteCouponCallback){
		this.context = context;
		this.list = list;
		this.request = request;
		this.deleteCouponCallback = deleteCouponCallback;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the Ticket at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder viewHolder;
		// Child views are looked up only for a freshly inflated row; a recycled row reuses the
		// ViewHolder stored in its tag, so every view below must be reset on each bind.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_ticket, null);
			viewHolder.leftLayout = (RelativeLayout) convertView.findViewById(R.id.left_bg);
			viewHolder.endDateLayout = (LinearLayout) convertView.findViewById(R.id.end_date_layout);
			viewHolder.deleteIV = (ImageButton) convertView.findViewById(R.id.delete_img);
			viewHolder.statusIV = (ImageView) convertView.findViewById(R.id.status_img);
			viewHolder.nameTV = (TextView) convertView.findViewById(R.id.ticket_name);
			viewHolder.amountTV = (TextView) convertView.findViewById(R.id.money);
			viewHolder.rangeTV = (TextView) convertView.findViewById(R.id.range);
			viewHolder.endTimeTV = (TextView) convertView.findViewById(R.id.date);
			viewHolder.intervalDayTV = (TextView) convertView.findViewById(R.id.end_date);
			viewHolder.intervalDayNameTV = (TextView) convertView.findViewById(R.id.end_date_name);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Every branch sets all four status views, because a recycled row may still hold another
		// status's background, delete button or hidden end-date block. Any status other than
		// overdue or used, including null, is shown as usable with no delete button.
		if("overdue".equals(list.get(position).getUseStatus())){//过期
			viewHolder.leftLayout.setBackgroundResource(R.drawable.hs_2);
			viewHolder.deleteIV.setVisibility(View.VISIBLE);
			viewHolder.statusIV.setImageResource(R.drawable.guoqi);
			viewHolder.endDateLayout.setVisibility(View.GONE);
		}else if("used".equals(list.get(position).getUseStatus())){//已使用
			viewHolder.leftLayout.setBackgroundResource(R.drawable.hs_2);
			viewHolder.deleteIV.setVisibility(View.VISIBLE);
			viewHolder.statusIV.setImageResource(R.drawable.shiyong);
			viewHolder.endDateLayout.setVisibility(View.GONE);
		}else{//可用
			viewHolder.leftLayout.setBackgroundColor(Color.parseColor("#FFCC80"));
			viewHolder.deleteIV.setVisibility(View.GONE);
			viewHolder.statusIV.setImageDrawable(null);
			viewHolder.endDateLayout.setVisibility(View.VISIBLE);
		}
		
		
		viewHolder.nameTV.setText(list.get(position).getName());
		String money = String.valueOf(list.get(position).getAmount());
		// Amounts longer than four characters lose their last four characters and get the
		// ten-thousand unit. This truncates rather than rounds: text 123456 becomes 12万, 50000
		// becomes 5万, and 9999 is shown as is.
		if(money.length() > 4){
			System.out.println("money:"+money);
			money = money.substring(0, money.length()-4);
			viewHolder.amountTV.setText(money+"万");
		}else{
			viewHolder.amountTV.setText(""+list.get(position).getAmount());
		}
		
		viewHolder.rangeTV.setText(list.get(position).getDescription());
		//未启用,显示启用日期，已启用,显示有效期至
		if(list.get(position).getIntervalDays() == -1){
			// An interval of exactly -1 marks a coupon that is not yet active, so the day count is
			// hidden. Any other value, zero included, is shown as days remaining next to the end
			// date.
			viewHolder.intervalDayNameTV.setText("未启用");
			viewHolder.endTimeTV.setText("启用日期"+list.get(position).getUseBeginTime());
			viewHolder.intervalDayTV.setVisibility(View.GONE);
		}else{
			viewHolder.intervalDayNameTV.setText("剩余");
			viewHolder.endTimeTV.setText("有效期至"+list.get(position).getUseEndTime());
			viewHolder.intervalDayTV.setVisibility(View.VISIBLE);
			viewHolder.intervalDayTV.setText(list.get(position).getIntervalDays()+"天");
		}
		
		
		// The listener is replaced on every bind so that it captures this call's position. The
		// button is visible only on overdue and used rows, so only those rows can start a delete.
		viewHolder.deleteIV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				showAlertDialog(list.get(position).getDistributeId());
			}
		});
		
		
		return convertView;
	}
	
	class ViewHolder{
		RelativeLayout leftLayout;
		ImageButton deleteIV;
		ImageView statusIV;
		LinearLayout endDateLayout;
		TextView nameTV;
		TextView amountTV;
		TextView rangeTV;
		TextView endTimeTV;
		TextView intervalDayNameTV;
		TextView intervalDayTV;
	}
	
	/**
	 * The positive button, labeled cancel, only dismisses. The negative button, labeled delete,
	 * dismisses and then starts the request, so nothing is sent unless the user confirms.
	 */
	private void showAlertDialog(final String id){
		MyAlertDialog.Builder builder = new MyAlertDialog.Builder(context);
		builder.setMessage("确定删除吗?");
		builder.setTitle("");
		builder.setPositiveButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("删除",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						deleteCoupon(id);
					}
				});
		builder.create().show();
	}
	
	private void deleteCoupon(String id){
		// The form sent with the request is always empty; the coupon id travels only in the URL
		// built by HttpRequest.getDeleteCoupon.
		Map<String, String> form = new HashMap<String, String>();
		System.out.println(form);
		VolleyBooleanUtil jsonRequest = new VolleyBooleanUtil(
				HttpRequest.getDeleteCoupon(id), new Response.Listener<Boolean>() {
					@Override
					public void onResponse(Boolean response) {
						System.out.println("deleteCoupon onResponse:" + response);
						// The result arrives later on Volley's response callback; true maps to
						// success() and false to failure().
						if(response){
							deleteCouponCallback.success();
						}else{
							deleteCouponCallback.failure();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("deleteCoupon onErrorResponse:" + error);
						deleteCouponCallback.failure();
					}
				}, form);
		// Adding the request to the queue starts it asynchronously, so this method returns before
		// either callback fires.
		request.add(jsonRequest);
	}
	
	

}
