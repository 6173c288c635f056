/*
 * Callback that receives a horizontal scroll view's new and previous scroll offsets.
 */
package com.alreto.action;

import android.widget.HorizontalScrollView;

public interface HScrollViewListener {
		public void onScrollChanged(
				HorizontalScrollView scrollView,
				int x, int y,
				int oldx, int oldy);
}
