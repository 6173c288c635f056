// Stand-in for the wheel picker library: an adapter whose items are a layout with a text view showing getItemText.
package com.gghl.view.wheelcity.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	protected Context context;
	protected int itemResourceId;
	protected int itemTextResourceId;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	/**
	 * Any index gets text here; the wheel library returns null for an index outside the items.
	 */
	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(itemResourceId, parent, false);
		}
		((TextView) view.findViewById(itemTextResourceId)).setText(getItemText(index));
		return view;
	}

	protected abstract CharSequence getItemText(int index);
}
