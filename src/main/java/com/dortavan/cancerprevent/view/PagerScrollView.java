/*
 * Scrolls vertically like a ScrollView but declines to intercept a gesture once its summed
 * sideways travel exceeds its summed vertical travel, leaving that gesture to the child pager;
 * scroll offsets reach the listener after the ScrollView has handled them.
 */
package com.dortavan.cancerprevent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.dortavan.cancerprevent.inter.ScrollViewListener;

/**
 * ScrollView holding a banner pager: a mostly sideways drag is left to the pager, and every scroll
 * change is reported to the ScrollViewListener.
 */
public class PagerScrollView extends ScrollView {

	private ScrollViewListener scrollViewListener;
	private float xDistance, yDistance, xLast, yLast;

	public PagerScrollView(Context context) {
		super(context);
	}

	public PagerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PagerScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDistance = yDistance = 0f;
			xLast = ev.getX();
			yLast = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			xDistance += Math.abs(ev.getX() - xLast);
			yDistance += Math.abs(ev.getY() - yLast);
			xLast = ev.getX();
			yLast = ev.getY();
			// Totals run from the last ACTION_DOWN: moves of (5, 2) then (3, 4) give x 8 against y
			// 6, so the move is left to the child; a tie or more vertical travel goes to
			// ScrollView's own check.
			if (xDistance > yDistance) {
				return false;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
