/*
 * Loads the sound names from SoundUtil once, at construction, and shows one row per name with a
 * check mark driven by map.
 */
package com.dortavan.cancerprevent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortavan.cancerprevent.R;
import com.dortavan.cancerprevent.util.SoundUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List of the system's notification sounds, in SoundUtil's order; map marks the chosen position.
 * getItem returns the sound's name, which SoundSettingActivity stores as "ring_type".
 */
public class VoiceAdapter extends BaseAdapter{
	
	private Context context;
	private List<String> list;
	/**
	 * Public, so callers can change the choice directly. Only a TRUE value shows the mark, so
	 * moving the choice means clearing the old key as well as setting the new one.
	 */
	public Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
	
	public VoiceAdapter(Context context , int selectedIndex){
		this.context = context;
		this.list = SoundUtil.getSoundNames(context);
		// An index outside the list just leaves every row unmarked.
		map.put(selectedIndex, true);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_voice, null);
			viewHolder.name = (TextView) convertView.findViewById(R.id.select_imagebtn_ring_tv);
			viewHolder.check = (ImageView) convertView.findViewById(R.id.select_imagebtn_btn);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.name.setText(list.get(position));
		// A missing key gives null, which Boolean.TRUE.equals treats as not chosen. INVISIBLE
		// rather than GONE keeps each name in place.
		viewHolder.check.setVisibility(Boolean.TRUE.equals(map.get(position)) ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
	
	class ViewHolder{
		TextView name;
		ImageView check;
	}

}
