// Stand-in for the wheel picker library: told when a WheelView's current item changes.
package com.gghl.view.wheelcity;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
