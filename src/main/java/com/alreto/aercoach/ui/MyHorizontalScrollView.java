package com.alreto.aercoach.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.alreto.aercoach.HeartRateMonitorActivity;
import com.alreto.aercoach.MainActivity;

/**
 * The chart's scroll view in TjbsView. While move is 1 (the long-press popup follows the finger)
 * it leaves the drag to the chart. Scrolled back to its start, it asks its screen (context) to
 * load the week before the ones shown, for the chart named by keymsg.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {
	public Context context;
	public String keymsg;
	public int move = 0;
	boolean inLayout = false;

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (move == 1) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// A layout may clamp the scroll to 0; that is no scroll of the user's.
		inLayout = true;
		super.onLayout(changed, l, t, r, b);
		inLayout = false;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (l == 0 && oldl > 0 && !inLayout) {
			if (context instanceof MainActivity) {
				((MainActivity) context).loadWeekBefore(keymsg);
			} else if (context instanceof HeartRateMonitorActivity) {
				((HeartRateMonitorActivity) context).loadWeekBefore(keymsg);
			}
		}
	}
}
