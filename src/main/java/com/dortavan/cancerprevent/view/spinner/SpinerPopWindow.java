/*
 * Shows a list of strings in a focusable popup, one padded black TextView per row. refreshData
 * swaps in the new list and moves to the chosen row; a tap dismisses the popup first and then
 * hands the position to the listener from setItemListener, which must be set before any row can be
 * tapped.
 */
package com.dortavan.cancerprevent.view.spinner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * Drop-down list of strings; a tap closes it and reports the row's position to the item listener.
 */
public class SpinerPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {

	private ListView mListView;
	private AbstractSpinerAdapter<String> mAdapter;
	private AbstractSpinerAdapter.IOnItemSelectListener mItemSelectListener;

	public SpinerPopWindow(final Context context) {
		super(context);
		mAdapter = new AbstractSpinerAdapter<String>(context) {
			@Override
			public View getView(int pos, View convertView, ViewGroup parent) {
				// A non-null convertView is a row this adapter built before, so it already has its
				// colour, size and padding; only the text is set again.
				TextView textView = (TextView) convertView;
				if (textView == null) {
					textView = new TextView(context);
					textView.setTextColor(Color.BLACK);
					textView.setTextSize(16);
					textView.setPadding(24, 16, 24, 16);
				}
				textView.setText(getItem(pos));
				return textView;
			}
		};
		mListView = new ListView(context);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		setContentView(mListView);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// A background lets a touch outside the window dismiss it.
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	public void setItemListener(AbstractSpinerAdapter.IOnItemSelectListener listener) {
		mItemSelectListener = listener;
	}

	public void refreshData(List<String> list, int selIndex) {
		mAdapter.refreshData(list);
		// The new list is set first so that selIndex refers to its rows.
		mListView.setSelection(selIndex);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		dismiss();
		mItemSelectListener.onItemClick(pos);
	}
}
