/*
 * Fills each row of item_question with one questionnaire's title, reusing recycled rows through a
 * ViewHolder kept as the view's tag.
 */
package com.dortavan.cancerprevent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.dortavan.cancerprevent.R;
import com.dortavan.cancerprevent.model.Question;

import java.util.List;

/**
 * List adapter for the questionnaires, one title per row.
 */
public class QuestionAdapter extends BaseAdapter{
	
	private Context context;
	private List<Question> list;
	
	public QuestionAdapter(Context context , List<Question> list , RequestQueue request){
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the Question; callers index the list.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_question, null);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			// The tag stores the found view so that reuses skip findViewById.
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Set on every call so a recycled row loses its old title.
		viewHolder.title.setText(list.get(position).getTitle());
		return convertView;
	}
	
	class ViewHolder{
		TextView title;
	}

}
