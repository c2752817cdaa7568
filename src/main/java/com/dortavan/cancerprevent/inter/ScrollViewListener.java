package com.dortavan.cancerprevent.inter;

import com.dortavan.cancerprevent.view.PagerScrollView;

/** 
* @ClassName: ScrollViewListener 
* @Description: ScrollViewListener
*/
public interface ScrollViewListener {
    /**
    * @Title: onScrollChanged
    * @Description: scroll changed
    * @return void 
    * @param @param scrollView
    * @param @param x
    * @param @param y
     */
    void onScrollChanged(PagerScrollView scrollView,
            int x, int y, int oldx, int oldy);
}
