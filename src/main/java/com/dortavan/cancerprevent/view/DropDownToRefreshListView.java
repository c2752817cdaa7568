package com.dortavan.cancerprevent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView that asks for the next page each time a scroll comes to rest with the last row shown.
 * It adds no header or footer rows, so click positions index the caller's list directly.
 */
public class DropDownToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Called when the list has been scrolled to its bottom.
	 */
	public interface OnLoadListener {
		void onLoad();
	}

	private OnLoadListener onLoadListener;

	public DropDownToRefreshListView(Context context) {
		super(context);
		// The view listens to itself; a caller's setOnScrollListener would replace this and stop
		// the loading.
		setOnScrollListener(this);
	}

	public DropDownToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public DropDownToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnScrollListener(this);
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A drag on a list too short to scroll also ends in IDLE, so short pages load too.
		if (scrollState == SCROLL_STATE_IDLE && onLoadListener != null && getCount() > 0
				&& getLastVisiblePosition() == getCount() - 1) {
			onLoadListener.onLoad();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
