/*
 * Callback that receives a ScrollView's new and previous scroll offsets.
 */
package com.alreto.action;

import android.widget.ScrollView;

public interface ScrollViewListener {
		public void onScrollChanged(
				ScrollView scrollView,
				int x, int y,
				int oldx, int oldy);
}
