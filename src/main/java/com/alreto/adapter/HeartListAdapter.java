/*
 * Backs a list of heart-rate records. Each row shows a title, a date, and either one rate (mode 1)
 * or a maximum and minimum (other modes), plus a send button that emails the record's stored
 * readings. A row click reads the item one below the clicked position, and only mode 2 records
 * open a screen: a comparison screen when the public fheartInfo has been set, otherwise a monitor
 * screen started for a result. The context must be an Activity for the send button and for the
 * monitor launch.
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

import com.alreto.aercoach.HeartRagteCompareActivity;
import com.alreto.aercoach.HeartRateMonitorActivity;
import com.alreto.aercoach.R;
import com.alreto.model.HeartInfo;
import com.alreto.tools.SqlTools;

import java.util.List;

public class HeartListAdapter extends BaseAdapter implements
		AdapterView.OnItemClickListener {
	private Context context;
	private LayoutInflater mInflater;
	private List<HeartInfo> list;
	/**
	 * Record to compare against; while it is non-null, clicking a mode 2 row opens
	 * HeartRagteCompareActivity with both records.
	 */
	public HeartInfo fheartInfo;

	public HeartListAdapter(Context context, List<HeartInfo> list) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.item_heart_list, null);
		}

		TextView titletxt = (TextView) convertView.findViewById(R.id.titletxt);
		TextView maxtxt = (TextView) convertView.findViewById(R.id.maxtxt);
		TextView mintxt = (TextView) convertView.findViewById(R.id.mintxt);
		TextView datetxt = (TextView) convertView.findViewById(R.id.datetxt);

		TextView titl1 = (TextView) convertView.findViewById(R.id.titl1);
		TextView titl2 = (TextView) convertView.findViewById(R.id.titl2);

		final HeartInfo heartInfo = list.get(position);
		titletxt.setText(heartInfo.title);

		// Both branches set visibility explicitly because a recycled row may still carry the other
		// mode's state.
		if (heartInfo.mode == 1) {
			titl1.setText(context.getString(R.string.hr));
			maxtxt.setText(heartInfo.maxcount + "");
			titl2.setVisibility(View.INVISIBLE);
			mintxt.setVisibility(View.INVISIBLE);
		} else {
			titl1.setText(context.getString(R.string.max_bpm));
			maxtxt.setText(heartInfo.maxcount + "");
			mintxt.setText(heartInfo.mincount + "");
			titl2.setVisibility(View.VISIBLE);
			mintxt.setVisibility(View.VISIBLE);
		}

		datetxt.setText(heartInfo.dateformat);

		TextView sendbtn = (TextView) convertView.findViewById(R.id.sendbtn);

		sendbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent email = new Intent(android.content.Intent.ACTION_SEND);
				email.setType("plain/text");

				String str = "";
				// 文字部分
				List<HeartInfo> mlist = SqlTools.heartMsgList(heartInfo.uuid);
				// Readings are fetched by the record's uuid each time the button is pressed. Each
				// reading becomes one line of its mail time, two spaces and its rate, and an empty
				// result sends an empty body.
				for (HeartInfo hinfo : mlist) {
					str += (hinfo.mailtime + "  " + hinfo.rateVale + "\n");
				}
				String emailBody = str;
				// 设置邮件标题
				email.putExtra(android.content.Intent.EXTRA_SUBJECT,
						context.getString(R.string.heart_rate_information));
				// 正文
				email.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
				// 调用系统的邮件系统

				((Activity) context).startActivityForResult(
						Intent.createChooser(email, "请选择邮件发送内容"), 1001);

			}
		});

		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicked position 3 reads list item 2; mode 1 records match neither branch and open
		// nothing.
		HeartInfo heartInfo = list.get(position - 1);
		if (fheartInfo != null && heartInfo.mode == 2) {

			Intent intent = new Intent(context, HeartRagteCompareActivity.class);
			intent.putExtra("sheartInfo", heartInfo);
			intent.putExtra("fheartInfo", fheartInfo);

			context.startActivity(intent);
		} else if (heartInfo.mode == 2) {
			Intent intent = new Intent(context,
					HeartRateMonitorActivity.class);
			intent.putExtra("heartInfo", heartInfo);
			((Activity) context)
					.startActivityForResult(intent, 50);
		}

	}
}
