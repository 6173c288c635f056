package com.alreto.aercoach;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.alreto.aercoach.set.SetMain;
import com.alreto.tools.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: tabs sport, sleep, heart and settings. A data tab asks the watch for its
 * records (sport D2, sleep D3, heart D4: [cmd, 0x02] + CRC); the watch answers with record
 * frames (E2, E3, E4) and ends with [E2|E3|E4, 0x02] + CRC, then the records go to the tab.
 */
public class MainActivity extends BaseActivity {
	SportMain sportMain;
	SleepMain sleepMain;
	HeartMain heartMain;
	SetMain setMain;
	Fragment[] fragments;
	TextView[] tabs;
	int nowtab = -1;

	List<byte[]> sportlist = new ArrayList<byte[]>();
	List<byte[]> sleeplist = new ArrayList<byte[]>();
	List<byte[]> heartlist = new ArrayList<byte[]>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tabs are made anew below, so those Android saved are not made again under them.
		super.onCreate(null);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		sportMain = new SportMain(this);
		sleepMain = new SleepMain(this);
		heartMain = new HeartMain(this);
		setMain = new SetMain(this);
		fragments = new Fragment[] { sportMain, sleepMain, heartMain, setMain };

		tabs = new TextView[] { (TextView) findViewById(R.id.course_text),
				(TextView) findViewById(R.id.found_text),
				(TextView) findViewById(R.id.offic_text),
				(TextView) findViewById(R.id.setting_text) };
		for (int i = 0; i < tabs.length; i++) {
			final int index = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(index);
				}
			});
		}
		showTab(0);
	}

	/**
	 * A tab's fragment is added the first time it opens (its view then syncs), later only shown.
	 */
	public void showTab(int index) {
		if (index == nowtab) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (nowtab != -1) {
			ft.hide(fragments[nowtab]);
			tabs[nowtab].setTextColor(0xFF757575);
		}
		if (fragments[index].isAdded()) {
			ft.show(fragments[index]);
		} else {
			ft.add(R.id.content, fragments[index]);
		}
		ft.commit();
		tabs[index].setTextColor(0xFF48A719);
		nowtab = index;
	}

	public void loadSport() {
		sportlist.clear();
		sendsync(0xD2, "sport");
	}

	public void loadSleep() {
		sleeplist.clear();
		sendsync(0xD3, "sleep");
	}

	public void loadHeart() {
		heartlist.clear();
		sendsync(0xD4, "heart");
	}

	void sendsync(int command, String key) {
		byte[] test = { (byte) command, 0x02 };
		List<byte[]> msglist = new ArrayList<byte[]>();
		msglist.add(Tools.makeCRC16(test));
		sendmsg(msglist, key);
	}

	/**
	 * The chart named by keymsg was scrolled to its start: add the week before.
	 */
	public void loadWeekBefore(String keymsg) {
		if ("sport".equals(keymsg)) {
			sportMain.loadmsg();
			sportMain.sevenDayMsg();
		} else if ("sleep".equals(keymsg)) {
			sleepMain.loadmsg();
			sleepMain.sevenDayMsg();
		} else if ("heart".equals(keymsg)) {
			heartMain.loadmsg();
			heartMain.sevenDayMsg();
		}
	}

	/**
	 * 传感器校准
	 */
	public void cgqAction() {
		Tools.showAlert2(this, getString(R.string.please_put_your_watch_on_the_table_and_keep_it_on),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						byte[] test = { (byte) 0xD5, 0x02 };
						List<byte[]> msglist = new ArrayList<byte[]>();
						msglist.add(Tools.makeCRC16(test));
						sendmsg(msglist, "calibration");
					}
				});
	}

	/**
	 * 恢复出厂设置
	 */
	public void ccszAction() {
		Tools.showAlert2(this, getString(R.string.are_you_sure_to_restore_factory_settings),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						byte[] test = { (byte) 0xD6, 0x02 };
						List<byte[]> msglist = new ArrayList<byte[]>();
						msglist.add(Tools.makeCRC16(test));
						sendmsg(msglist, "factory");
					}
				});
	}

	@Override
	public void perMsg(byte[] data) {
		int command = data[0] & 0xff;
		if (command == 0xE2) {
			syncMsg(data, sportlist, sportMain);
		} else if (command == 0xE3) {
			syncMsg(data, sleeplist, sleepMain);
		} else if (command == 0xE4) {
			syncMsg(data, heartlist, heartMain);
		} else if (sendkey.equals("calibration") && (data[1] & 0xff) == 0x02) {
			Tools.showAlert3(this, getString(R.string.calibration_success));
		} else if (sendkey.equals("factory") && (data[1] & 0xff) == 0x02) {
			Tools.showAlert3(this, getString(R.string.success));
		}
	}

	/**
	 * Keeps the record frames of one sync; its end frame (length 2) hands them to the tab.
	 */
	void syncMsg(byte[] data, List<byte[]> readlist, Fragment fragment) {
		if ((data[1] & 0xff) != 0x02) {
			readlist.add(data);
			showdialog();
			return;
		}
		List<byte[]> records = new ArrayList<byte[]>(readlist);
		readlist.clear();
		if (fragment == sportMain) {
			sportMain.pertMsg(records);
		} else if (fragment == sleepMain) {
			sleepMain.pertMsg(records);
		} else {
			heartMain.pertMsg(records);
			showUpTime(heartMain.view, "heart");
		}
	}

	/**
	 * Shows the last sync time of key in the tab's "uptime" view, if it has one.
	 */
	public void showUpTime(View view, String key) {
		TextView uptime = (TextView) view.findViewById(R.id.uptime);
		if (uptime != null) {
			uptime.setText(getString(R.string.synchronizeds) + " " + Tools.getUpTime(this, key));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// WorkModeActivity's "open" resets the link (result 501): log in again.
		if (requestCode == 501 && resultCode == 501) {
			Intent intent = new Intent(context, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Tools.showAlert2(this, getString(R.string.is_exit), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					intent.putExtra("type", 30010); // 退出键取消连接
					sendBroadcast(intent);
					finish();
				}
			});
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
