/*
 * Forwards vertical scroll moves. onScrollChanged lets the base class act first, then passes this
 * view with the new and old positions to the listener.
 */
package com.alreto.aercoach.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.alreto.action.ScrollViewListener;

/**
 * A ScrollView that reports each scroll move to its ScrollViewListener.
 */
public class MyScrollView extends ScrollView {
	ScrollViewListener scrollViewListener = null;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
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
