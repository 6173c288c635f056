// Stand-in for the wheel picker library: what a WheelView asks its adapter for.
package com.gghl.view.wheelcity.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
	int getItemsCount();

	View getItem(int index, View convertView, ViewGroup parent);
}
