package com.alreto.aercoach.set;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.alreto.action.MyOnClickListener;
import com.alreto.adapter.ClockAdapter;
import com.alreto.aercoach.BaseActivity;
import com.alreto.aercoach.R;
import com.alreto.aercoach.ui.NavigationBar;
import com.alreto.model.ClockInfo;
import com.alreto.tools.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * The watch's alarms. They are kept in the "smartam" preferences and sent to the watch together
 * in one frame whenever one changes (its switch, or an edit in ClockMakeActivity).
 */
public class ClockActivity extends BaseActivity {
	/** The watch holds this many alarms. */
	static final int COUNT = 3;

	List<ClockInfo> list = new ArrayList<ClockInfo>();
	ClockAdapter clockAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_clock);

		NavigationBar bar = (NavigationBar) findViewById(R.id.navigationbar);
		bar.setTitle(getString(R.string.alarm_clock));
		bar.showLeftBtn(true);
		bar.setLeftOnClickListener(new MyOnClickListener() {

			@Override
			public void onClick(View btn) {
				finish();
			}
		});

		// Unsaved alarms are 08:00, off, every day.
		SharedPreferences sp = getSharedPreferences("smartam", Context.MODE_PRIVATE);
		for (int i = 0; i < COUNT; i++) {
			ClockInfo clockInfo = new ClockInfo();
			clockInfo.c_hour = sp.getInt("clock_hour" + i, 8);
			clockInfo.c_min = sp.getInt("clock_min" + i, 0);
			clockInfo.t_open = sp.getBoolean("clock_open" + i, false);
			clockInfo.valueArray = sp.getString("clock_week" + i, "1,2,3,4,5,6,7");
			list.add(clockInfo);
		}

		ListView listview = (ListView) findViewById(R.id.listview);
		clockAdapter = new ClockAdapter(this, list);
		listview.setAdapter(clockAdapter);
		listview.setOnItemClickListener(clockAdapter);
	}

	/**
	 * Stores every alarm, then sends them all: 0xcc, the length before the CRC, then per alarm its
	 * switch (1 on, 2 off, as the sedentary frame has it), hour and minute in BCD and the day byte
	 * (day n at bit n-1, as in LongSitActivity), then Tools.makeCRC16.
	 */
	public void saveclock() {
		SharedPreferences.Editor editor = getSharedPreferences("smartam", Context.MODE_PRIVATE).edit();
		byte[] test = new byte[2 + COUNT * 4];
		test[0] = (byte) 0xcc;
		test[1] = (byte) (test.length & 0xff);
		for (int i = 0; i < COUNT; i++) {
			ClockInfo clockInfo = list.get(i);
			editor.putInt("clock_hour" + i, clockInfo.c_hour);
			editor.putInt("clock_min" + i, clockInfo.c_min);
			editor.putBoolean("clock_open" + i, clockInfo.t_open);
			editor.putString("clock_week" + i, clockInfo.valueArray);

			int week = 0;
			for (String s : clockInfo.valueArray.split(",")) {
				if (s.length() > 0)
					week |= 1 << (Integer.parseInt(s) - 1);
			}
			test[2 + i * 4] = (byte) (clockInfo.t_open ? 1 : 2);
			test[3 + i * 4] = (byte) (Tools.BCD_CO(clockInfo.c_hour) & 0xff);
			test[4 + i * 4] = (byte) (Tools.BCD_CO(clockInfo.c_min) & 0xff);
			test[5 + i * 4] = (byte) (week & 0xff);
		}
		editor.commit();

		byte[] crc = Tools.makeCRC16(test);
		List<byte[]> msglist = new ArrayList<byte[]>();
		msglist.add(crc);
		sendmsg(msglist, "clock");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// ClockMakeActivity (request 10) returns the edited alarm and its index.
		if (requestCode == 10 && resultCode == RESULT_OK && data != null) {
			ClockInfo clockInfo = (ClockInfo) data.getSerializableExtra("clockInfo");
			list.set(data.getIntExtra("index", 0), clockInfo);
			clockAdapter.notifyDataSetChanged();
			saveclock();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void perMsg(byte[] data) {
		if (sendkey.equals("clock") && (data[1] & 0xff) == 0x02) {
			Tools.showAlert3(this, getString(R.string.save_success));
		}
	}
}
