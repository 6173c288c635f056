// Stand-in for the wheel picker library: a vertical wheel that shows its adapter's items around the current one; a drag moves it.
package com.gghl.view.wheelcity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.gghl.view.wheelcity.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends LinearLayout {

	private WheelViewAdapter viewAdapter;
	private int currentItem;
	/** Items shown above and below the current one (at least one each side). */
	private int visibleItems = 2;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private float lastY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		fill();
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		fill();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Moves to index (kept within the items); on a change the changing listeners get the old and new index. */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		fill();
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, currentItem);
		}
	}

	/** Lays out the current item in the middle with its neighbours; rows past either end stay blank. */
	private void fill() {
		removeAllViews();
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		int side = Math.max(1, visibleItems);
		for (int i = currentItem - side; i <= currentItem + side; i++) {
			boolean inside = i >= 0 && i < viewAdapter.getItemsCount();
			View item = viewAdapter.getItem(inside ? i : currentItem, null, this);
			item.setVisibility(inside ? VISIBLE : INVISIBLE);
			item.setAlpha(i == currentItem ? 1f : 0.4f);
			addView(item);
		}
	}

	/** A vertical drag moves the wheel one item per row height: down shows earlier items. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			int rowHeight = getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
			if (rowHeight > 0) {
				int steps = (int) ((event.getY() - lastY) / rowHeight);
				if (steps != 0) {
					lastY += steps * rowHeight;
					setCurrentItem(currentItem - steps);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			return true;
		}
		return super.onTouchEvent(event);
	}
}
