package com.dortavan.cancerprevent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavan.cancerprevent.R;
import com.dortavan.cancerprevent.model.Ticket;

import java.util.List;

/**
 * List adapter for the coupons usable on an order: name and a mark on the checked ones. Rows are
 * 35dp tall, which ChargeActivity relies on when it sizes the list.
 */
public class ChargeTicketAdapter extends BaseAdapter{
	
	private Context context;
	private List<Ticket> list;
	
	/**
	 * A null list is accepted and shows as empty.
	 */
	public ChargeTicketAdapter(Context context , List<Ticket> list){
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// ChargeActivity builds this adapter even when the order's coupons could not be read.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the coupon.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_charge_ticket, null);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.check = (ImageView) convertView.findViewById(R.id.check_img);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Only reached with a non-null list, since getCount gives 0 rows otherwise.
		viewHolder.name.setText(list.get(position).getName());
		// Both marks are set on every bind, so a recycled row shows each coupon's own state.
		viewHolder.check.setImageResource(list.get(position).isChecked() ? R.drawable.gou : R.drawable.bugou);
		return convertView;
	}
	
	class ViewHolder{
		TextView name;
		ImageView check;
	}

}
