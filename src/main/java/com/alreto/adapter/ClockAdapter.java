/*
 * Backs a list of alarm clocks: each row shows the clock's time as zero-padded hours and minutes,
 * a title with its weekday selection, and an on/off switch. The switch writes its state straight
 * into the row's ClockInfo and asks the hosting ClockActivity to save, so the adapter must be
 * built with that activity as its context. A row click opens ClockMakeActivity with that clock and
 * its list index under request code 10.
 */
package com.alreto.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alreto.action.OnChangeListener;
import com.alreto.aercoach.R;
import com.alreto.aercoach.set.ClockActivity;
import com.alreto.aercoach.set.ClockMakeActivity;
import com.alreto.aercoach.ui.SwitchButton;
import com.alreto.model.ClockInfo;
import com.alreto.tools.Tools;

import java.util.List;

public class ClockAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private Context context;
	private LayoutInflater mInflater;
	private List<ClockInfo> list;

	public ClockAdapter(Context context, List<ClockInfo> list) {
		this.list = list;
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 添加卡片view
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.item_clock, null);
		}
		final ClockInfo clockInfo = list.get(position);

		TextView timingtime = (TextView) convertView
				.findViewById(R.id.timingtime);
		TextView timinglal = (TextView) convertView.findViewById(R.id.timinglal);
		SwitchButton button = (SwitchButton) convertView
				.findViewById(R.id.wiperSwitch1);

		// Pads each part to two digits: hour 7 and minute 5 give "07:05", hour 14 and minute 30
		// give "14:30".
		String time = "";
		if (clockInfo.c_hour < 10) {
			time += "0" + clockInfo.c_hour;
		} else {
			time += "" + clockInfo.c_hour;
		}
		time += ":";
		if (clockInfo.c_min < 10) {
			time += ("0" + clockInfo.c_min);
		} else {
			time += ("" + clockInfo.c_min);
		}
		timingtime.setText(time);
		// The title is looked up by row position, not by any field of the ClockInfo.
		timinglal.setText(Tools.readColckTitle(context, position) + " "
				+ Tools.weekname(clockInfo.valueArray, context));

		if (clockInfo.t_open) {
			button.setmSwitchOn(true);
		} else {
			button.setmSwitchOn(false);
		}
		// A new listener is set on every bind, so a recycled row writes to the ClockInfo it now
		// shows, not the one it showed before.
		button.setOnChangeListener(new OnChangeListener() {
			@Override
			public void onChange(SwitchButton sb, boolean state) {
				clockInfo.t_open = state;
				((ClockActivity) context).saveclock();
			}
		});
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ClockInfo clockInfo = list.get(position);
		Intent intent = new Intent(context, ClockMakeActivity.class);
		intent.putExtra("clockInfo", clockInfo);
		intent.putExtra("index", position);

		((Activity) context).startActivityForResult(intent, 10);
	}
}
