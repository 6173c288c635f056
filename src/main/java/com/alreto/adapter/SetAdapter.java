/*
 * Backs the settings menu: each row shows a title from list, and rows whose position appears in
 * glist also show a 20dp separator view. Clicks are dispatched purely by position, so the order of
 * titles in list must match the fixed mapping in onItemClick. Most rows open a settings screen,
 * row 5 starts WorkModeActivity for a result, and rows 7 and 8 call methods on MainActivity
 * instead.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alreto.aercoach.MainActivity;
import com.alreto.aercoach.R;
import com.alreto.aercoach.set.AntiLostActivity;
import com.alreto.aercoach.set.ClockActivity;
import com.alreto.aercoach.set.LongSitActivity;
import com.alreto.aercoach.set.RegisterDetailActivity;
import com.alreto.aercoach.set.SoftUpdateActivity;
import com.alreto.aercoach.set.SportSetActivity;
import com.alreto.aercoach.set.UnitSelectActivity;
import com.alreto.aercoach.set.WorkModeActivity;
import com.alreto.tools.Tools;

import java.util.List;

public class SetAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private Context context;
	private LayoutInflater mInflater;
	private List<String> list;
	/**
	 * Row positions, as decimal strings, that get a separator; a non-numeric entry makes parseInt
	 * throw while a row is bound.
	 */
	private List<String> glist;

	public SetAdapter(Context context, List<String> list, List<String> glist) {
		this.list = list;
		this.glist = glist;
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
					R.layout.item_set, null);
		}

		// Checks every entry; with glist ["0","3"], rows 0 and 3 show the separator and all others
		// hide it.
		boolean showbra = false;
		for (String sb : glist) {
			if (position == Integer.parseInt(sb)) {
				showbra = true;
			}
		}

		View brader = convertView.findViewById(R.id.brader);
		if (showbra) {
			brader.setVisibility(View.VISIBLE);
		} else {
			brader.setVisibility(View.INVISIBLE);
		}
		LinearLayout.LayoutParams braderParams = (LinearLayout.LayoutParams) brader
				.getLayoutParams();
		if (showbra) {
			braderParams.height = Tools.dip2px(context, 20);
		} else {
			// Hiding alone would still reserve space, so the height is also set to zero; a visible
			// separator gets 20dp converted to pixels.
			braderParams.height = 0;
		}
		brader.setLayoutParams(braderParams);

		TextView title = (TextView) convertView.findViewById(R.id.title);
		title.setText(list.get(position));

		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions 0 to 9 each map to one action, and other positions do nothing; rows 7 and 8
		// cast the context to MainActivity, so they need that activity as host.
		if (position == 0) {
			Intent intent = new Intent(context, RegisterDetailActivity.class);
			context.startActivity(intent);
		} else if (position == 1) {
			Intent intent = new Intent(context, UnitSelectActivity.class);
			context.startActivity(intent);
		} else if (position == 2) {
			Intent intent = new Intent(context, ClockActivity.class);
			context.startActivity(intent);
		} else if (position == 3) {
			Intent intent = new Intent(context, LongSitActivity.class);
			context.startActivity(intent);
		} else if (position == 4) {
			Intent intent = new Intent(context, AntiLostActivity.class);
			context.startActivity(intent);
		} else if (position == 5) {
			// Only this entry expects a result, under request code 501.
			Intent intent = new Intent(context, WorkModeActivity.class);
			((Activity) context).startActivityForResult(intent, 501);
		} else if (position == 6) {
			Intent intent = new Intent(context, SportSetActivity.class);
			context.startActivity(intent);
		} else if (position == 7) {// 传感器
			((MainActivity) context).cgqAction();
		} else if (position == 8) {
			((MainActivity) context).ccszAction();
		} else if (position == 9) {// 固件升级
			Intent intent = new Intent(context, SoftUpdateActivity.class);
			context.startActivity(intent);
		}
	}
}
