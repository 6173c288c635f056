/*
 * Backs a list of sleep records, each row showing time asleep, a sleep efficiency percentage and
 * the record's date. Clicking a row opens SleepDetailActivity with the item one below the clicked
 * position.
 */
package com.alreto.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alreto.aercoach.R;
import com.alreto.aercoach.SleepDetailActivity;
import com.alreto.model.SleepInfo;

import java.util.List;

public class SleepListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private Context context;
	private LayoutInflater mInflater;
	private List<SleepInfo> list;

	public SleepListAdapter(Context context, List<SleepInfo> list) {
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
					R.layout.item_sleep_list, null);
		}
		SleepInfo sleepInfo = list.get(position);

		TextView sleepsj = (TextView) convertView.findViewById(R.id.sleepsj);
		TextView sleepxl = (TextView) convertView.findViewById(R.id.sleepxl);
		TextView sleeptime = (TextView) convertView.findViewById(R.id.sleeptime);

		int efficiency = 0;

		// Efficiency is time asleep over total time, truncated to a whole percent: 300 of 400
		// gives 75. A total of zero or less skips the division and shows 0%.
		if (sleepInfo.totalTime > 0) {
			efficiency = (int) ((sleepInfo.inSleepTime / (sleepInfo.totalTime * 1.0)) * 100);
		}

		sleepsj.setText(sleepInfo.inSleepTime + "m");
		sleepxl.setText(efficiency + "%");
		sleeptime.setText(sleepInfo.dateformat);

		return convertView;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicked position 1 opens list item 0.
		SleepInfo sleepInfo = list.get(position - 1);
		Intent intent = new Intent(context, SleepDetailActivity.class);
		intent.putExtra("sleepInfo", sleepInfo);
		context.startActivity(intent);
	}
}
