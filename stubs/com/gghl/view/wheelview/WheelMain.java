// Stand-in for the wheel picker library: runs the hour (0-23) and minute (0-59) wheels of R.layout.timepicker.
package com.gghl.view.wheelview;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alreto.aercoach.R;
import com.gghl.view.wheelcity.WheelView;
import com.gghl.view.wheelcity.adapters.AbstractWheelTextAdapter;

public class WheelMain {

	/** Set by the caller before initDateTimePicker. */
	public Context context;
	/** Screen height in pixels; the wheels' text is sized from it when set. */
	public int screenheight;
	private final WheelView wv_hours;
	private final WheelView wv_mins;

	public WheelMain(View view) {
		wv_hours = (WheelView) view.findViewById(R.id.hour);
		wv_mins = (WheelView) view.findViewById(R.id.min);
	}

	public void initDateTimePicker(int hour, int minute) {
		wv_hours.setViewAdapter(new NumberAdapter(context, 24));
		wv_hours.setCurrentItem(hour);
		wv_mins.setViewAdapter(new NumberAdapter(context, 60));
		wv_mins.setCurrentItem(minute);
	}

	/** The wheels' time as "hour:minute". */
	public String getTime() {
		return wv_hours.getCurrentItem() + ":" + wv_mins.getCurrentItem();
	}

	/** The numbers 0 to count - 1, two digits each. */
	private class NumberAdapter extends AbstractWheelTextAdapter {
		private final int count;

		NumberAdapter(Context context, int count) {
			super(context, R.layout.wheelcity_country_layout, R.id.wheelcity_country_name);
			this.count = count;
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			View view = super.getItem(index, convertView, parent);
			if (screenheight > 0) {
				((TextView) view.findViewById(itemTextResourceId)).setTextSize(TypedValue.COMPLEX_UNIT_PX, screenheight / 40f);
			}
			return view;
		}

		@Override
		public int getItemsCount() {
			return count;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return String.format("%02d", index);
		}
	}
}
