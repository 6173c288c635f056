/*
 * Forwards scroll positions. onScrollChanged lets the base class act first, then passes this view
 * with the new and old x and y to the listener.
 */
package com.alreto.aercoach.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.alreto.action.HScrollViewListener;

/**
 * A HorizontalScrollView that reports each scroll move to its HScrollViewListener.
 */
public class MyHScrollView extends HorizontalScrollView {
	HScrollViewListener scrollViewListener = null;

	public MyHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(HScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		// Until a listener is set, or after null is set, moves are not reported.
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}
}
