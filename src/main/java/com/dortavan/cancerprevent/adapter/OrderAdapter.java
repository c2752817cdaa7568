/*
 * Builds each order row from item_order, reusing recycled rows through a ViewHolder tag. Text
 * fields come straight from the Order, the status word from its status code, and the total from
 * price times quantity. The cover image is cleared and then requested through ActivityUtil with
 * the shared request queue.
 */
package com.dortavan.cancerprevent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.dortavan.cancerprevent.R;
import com.dortavan.cancerprevent.model.Order;
import com.dortavan.cancerprevent.util.ActivityUtil;

import java.util.List;

/**
 * List adapter for the user's orders: campaign cover and title, order number, status, date and
 * total.
 */
public class OrderAdapter extends BaseAdapter{
	
	private Context context;
	private List<Order> list;
	private RequestQueue request;
	
	public OrderAdapter(Context context , List<Order> list , RequestQueue request){
		this.context = context;
		this.list = list;
		this.request = request;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the Order.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_order, null);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.img);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.orderNo = (TextView) convertView.findViewById(R.id.order_no);
			viewHolder.status = (TextView) convertView.findViewById(R.id.status);
			viewHolder.date = (TextView) convertView.findViewById(R.id.date);
			viewHolder.money = (TextView) convertView.findViewById(R.id.money);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Order order = list.get(position);
		// Cleared so that a recycled row does not show another order's cover until this one is
		// set.
		viewHolder.icon.setImageDrawable(null);
		ActivityUtil.readActionPic(order.getHdCoverImage(), viewHolder.icon, request);
		viewHolder.title.setText(order.getHdTitle());
		viewHolder.orderNo.setText("订单号:" + order.getOrderNo());
		// Same status words as OrderActivity; any other status, null included, counts as paid.
		if("unpaid".equals(order.getStatus())){
			viewHolder.status.setText("未支付");
		}else if("nopaid".equals(order.getStatus())){
			viewHolder.status.setText("免费");
		}else if("invalid".equals(order.getStatus())){
			viewHolder.status.setText("已失效");
		}else{
			viewHolder.status.setText("已支付");
		}
		viewHolder.date.setText(order.getCreateTime());
		// The total for the whole order. For example, a price of 25 with quantity 2 shows 50
		// before the 元 suffix, written in Java's string form for the fields' types.
		viewHolder.money.setText(order.getPrice()*order.getQuantity() + "元");
		return convertView;
	}
	
	class ViewHolder{
		ImageView icon;
		TextView title;
		TextView orderNo;
		TextView status;
		TextView date;
		TextView money;
	}

}
