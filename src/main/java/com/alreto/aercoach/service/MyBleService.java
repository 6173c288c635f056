/*
 * Runs a background Android service that keeps a BLE band connected and relays data between the
 * app's screens and the band. Commands arrive as broadcasts to MsgReceiver, and BLE events from
 * the bound BleService arrive at mBleReceiver; most work is then posted as numbered messages to
 * the handler so it runs on the main thread. After services are discovered, a fixed chain runs:
 * time sync, then the anti-lost command, then a broadcast carrying the stored login data. Status
 * goes back to the app through the one shared intent. The paired address is kept in
 * SharedPreferences so a restart can reconnect, and an SMS observer forwards each new incoming
 * message to the band.
 */
package com.alreto.aercoach.service;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.widget.Toast;

import com.landatia.sdk.ble.BleGattCharacteristic;
import com.landatia.sdk.ble.BleGattService;
import com.landatia.sdk.ble.BleService;
import com.landatia.sdk.ble.IBle;
import com.landatia.sdk.ble.OnRssiListener;
import com.alreto.aercoach.R;
import com.alreto.tools.BLEsendMsg;
import com.alreto.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyBleService extends Service {
	BluetoothDevice btDevice;
	boolean isconble;
	IntentFilter intentFilter;

	/**
	 * Every status broadcast reuses this one Intent, so extras set for an earlier broadcast stay
	 * on it; only the keys written before each send are current.
	 */
	private Intent intent = new Intent("com.example.communication.RECEIVER");
	// 只有本应用（同一签名）能发来的命令
	static final String COMMAND_PERMISSION = "com.alreto.aercoach.permission.COMMAND";

	private static final int REQUEST_ENABLE_BT = 1;
	private static final long SCAN_PERIOD = 10000;
	private BluetoothAdapter mBluetoothAdapter;
	private boolean mScanning;

	private BleService mService;
	private IBle mBle;

	Thread searchthread1 = null;
	/**
	 * Loop flag for searchthread1; cleared only in onDestroy.
	 */
	boolean is_searchthread1 = true;

	Thread searchthread2 = null;
	boolean is_searchthread2 = true;

	// 测距
	Thread rssithread = null;
	// 防丢提醒
	Thread notihread = null;
	/**
	 * While true, sendpushmsg drops pushes so they do not interleave with the screen's own
	 * commands.
	 */
	boolean isActivity = false;
	/**
	 * False while smsglist still holds chunks, so a new push is dropped rather than queued behind
	 * an unfinished one.
	 */
	boolean issendfinish = true;
	List<byte[]> smsglist = new ArrayList<byte[]>();
	Dialog progressDialog = null;

	List<BluetoothDevice> dev_list = new ArrayList<BluetoothDevice>();
	/**
	 * The last bytes written, kept so message 400 can resend them unchanged.
	 */
	byte[] sendbyte = null;
	private BleGattCharacteristic my_gattCharacteristic;
	private String mDeviceName;
	private String mDeviceAddress;
	private boolean mConnected = false;
	/**
	 * Names the command awaiting a reply; mBleReceiver chooses its follow-up from this value, and
	 * null means nothing has been sent yet.
	 */
	String sendkey;
	/**
	 * Resends of the current command so far; each new command resets it to 0.
	 */
	int timeout;
	TimerTask timerTask;
	private Timer mTimer;

	private String username = "";
	private String password = "";
	int loginType;

	/**
	 * Smoothed signal strength; it starts at -40, the same ceiling readRssi clamps raw readings
	 * to.
	 */
	int mrssi = -40;
	/**
	 * Anti-lost level from preferences; RSSI polling and out-of-range alerts run only while it
	 * equals 4, and -1 turns the band's anti-lost off.
	 */
	int lostl;
	boolean islost = false;

	AlarmManager mAlarmManager = null;
	PendingIntent mPendingIntent = null;
	Dialog dialog = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private Timer reconTimer;
	TimerTask reconTask;
	/**
	 * Counts connection attempts in con_Dev; at 4 a scheduled retry gives up and resets it.
	 */
	private int reconn;
	/**
	 * Set once the write characteristic is found, or at startup when a saved address exists;
	 * afterwards a GATT disconnect is only reported instead of retried.
	 */
	boolean coned = false; // 绑定成功

	@Override
	public void onCreate() {
		// Limits the shared status intent to this package.
		intent.setPackage(getPackageName());
		Intent i = new Intent(getApplicationContext(), BleService.class);
		mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent, so recreating the service does
		// not stack alarms.
		mPendingIntent = PendingIntent.getService(this, 0, i,
				PendingIntent.FLAG_CANCEL_CURRENT);
		long installtime = System.currentTimeMillis();
		// Inexact RTC alarm that starts BleService about every 5 minutes, without waking a
		// sleeping device.
		mAlarmManager.setInexactRepeating(AlarmManager.RTC,
				installtime, 5 * 60 * 1000, mPendingIntent);

		// Registration happens only once per instance; onStartCommand relies on msgReceiver
		// already being registered.
		if (msgReceiver == null) {
			msgReceiver = new MsgReceiver();
			intentFilter = new IntentFilter();
			intentFilter.addAction("com.example.communication.RECEIVER22");
			{
				Uri SMS_INBOX = Uri.parse("content://sms");
				mContentResolver = getContentResolver();
				smsObserver = new SmssReciever(new Handler());
				// Observes the whole SMS provider tree (notifyForDescendants true); SmssReciever
				// decides which change to forward.
				mContentResolver.registerContentObserver(SMS_INBOX, true,
						smsObserver);

			}
			mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
					switch (state) {
					case BluetoothAdapter.STATE_TURNING_ON:
						System.out.println("STATE_TURNING_ON");
						break;
					case BluetoothAdapter.STATE_ON:
						System.out.println("STATE_ON");
						// Starts scanning when Bluetooth comes on, but only if no device is
						// selected yet.
						if (mDeviceAddress == null) {
							beginBLE();
						}
						break;
					case BluetoothAdapter.STATE_TURNING_OFF:
						System.out.println("STATE_TURNING_OFF");
						break;
					case BluetoothAdapter.STATE_OFF:
						System.out.println("STATE_OFF");
						scanLeDevice(false);
						break;
					}
				}
			};
			registerReceiver(mReceiver, new IntentFilter(
					BluetoothAdapter.ACTION_STATE_CHANGED));
			Intent serviceIntent = new Intent(this, BleService.class);
			// The BLE wrapper exists only after onServiceConnected, so mBle and mService are null
			// until then.
			bindService(serviceIntent, mServiceConnection, BIND_AUTO_CREATE);

			lostl = getSharedPreferences("smartam", MODE_PRIVATE).getInt(
					"antilost", -1);

			if (mTimer == null) {
				mTimer = new Timer();
				reconTimer = new Timer(); // 重连定时器
			}
			// Gives the binding about 3 seconds before message 700 tries to restore the saved
			// device.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(700);
				}
			}).start();
			registerReceiver(msgReceiver, intentFilter, COMMAND_PERMISSION, null);
		}
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Both receivers were registered in onCreate; mBleReceiver only in beginBLE, hence the
		// flag below.
		unregisterReceiver(msgReceiver);
		unregisterReceiver(mReceiver);
		if (bleRegistered) {
			unregisterReceiver(mBleReceiver);
		}
		mContentResolver.unregisterContentObserver(smsObserver);
		unbindService(mServiceConnection);
		mAlarmManager.cancel(mPendingIntent);
		mTimer.cancel();
		reconTimer.cancel();
		is_searchthread1 = false;
		is_searchthread2 = false;
		// The rssi and notification threads loop while their own field is non-null, so nulling
		// these fields ends them.
		rssithread = null;
		notihread = null;
		super.onDestroy();
	}

	MsgReceiver msgReceiver = null;
	BroadcastReceiver mReceiver = null;
	SmssReciever smsObserver = null;
	boolean bleRegistered = false;
	/**
	 * Id of the last SMS forwarded, so a change notification for the same message does not push it
	 * twice.
	 */
	int smsid = -1; // 已推送的短信

	public class MsgReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each command carries a numeric type; unknown types are ignored.
			int type = intent.getIntExtra("type", 0);
			if (type == 1) {
				sendkey = intent.getStringExtra("sendkey");
				System.err.println(sendkey + "==cc");
				byte[] msg = intent.getByteArrayExtra("smsg");
				// A fresh command from the app starts with no resends.
				timeout = 0;
				sendMsg(msg);

			} else if (type == 2) {
				String pushmsg = intent.getStringExtra("pushmsg");
				sendpushmsg(pushmsg);
			} else if (type == 3) {
				isActivity = intent.getBooleanExtra("isActivity", false);
			} else if (type == 20000) {
			} else if (type == 30001) { // login
				username = intent.getStringExtra("username");
				password = intent.getStringExtra("password");
				if (username == null) {
					username = "";
				}
				if (password == null) {
					password = "";
				}
				loginType = intent.getIntExtra("loginType", 1);
				String devices = "1";
				// Replies "1" when a device is already selected; otherwise it sends the
				// comma-joined names found by the scan.
				if (mDeviceAddress == null) {
					devices = getbledev();
				}
				MyBleService.this.intent.putExtra("smsg", devices);
				MyBleService.this.intent.putExtra("type", type);
				sendBroadcast(MyBleService.this.intent);
			} else if (type == 30002) { // 连接
				String devname = intent.getStringExtra("devname");
				con_Dev(devname);

			} else if (type == 90000) {
				lostl = intent.getIntExtra("antilost", -1);
				// -1 switches proximity off, so the smoothed RSSI is reset to its starting value.
				if (lostl == -1) {
					mrssi = -40;
				}
			} else if (type == 30003) { // 取消
				System.out.println("取消");
				// Forgets the paired device: clears the saved address and credentials, disconnects
				// and scans again; stopping searchthread2 ends its reconnect polling.
				coned = false;
				apponline = true;
				saveBleMac(MyBleService.this, null);
				closeBle();
				mDeviceAddress = null;
				mDeviceName = null;
				username = "";
				password = "";
				scanLeDevice(true);
				is_searchthread2 = false;
			} else if (type == 30010) { // 退出键取消连接
				System.out.println("取消````");
				closeBle();
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onCreate already registered the receiver, so unregistering first keeps a restart from
		// adding a second registration.
		unregisterReceiver(msgReceiver); // 不重复注册
		registerReceiver(msgReceiver, intentFilter, COMMAND_PERMISSION, null);
		// START_STICKY asks the system to recreate the service after it is killed.
		return Service.START_STICKY;
	}

	public void closeBle() {
		if (mBle != null) {
			System.out.println("断开连接");
			// The address can be null after a cancel, when there is nothing to disconnect.
			if(mDeviceAddress != null)
			mBle.disconnect(mDeviceAddress);
			my_gattCharacteristic = null;
			mConnected = false;
		}
	}

	private ContentResolver mContentResolver = null;

	public synchronized void sendpushmsg(String pushmsg) {
		if (my_gattCharacteristic != null) {
			// Caps the text at 32 characters; a 40-character message keeps only its first 32.
			if (pushmsg.length() > 32) {
				pushmsg = pushmsg.substring(0, 32);
			}
			System.out.println("pushmsg:" + pushmsg.length());
			// Pushes are dropped, not queued, while a screen is active or an earlier push is still
			// being sent.
			if (isActivity == false && issendfinish == true) {
				smsglist.addAll(BLEsendMsg.makepushmsg(pushmsg));
				sendAllMsg();
			}
		}
	}

	public void beginBLE() {
		if (mBle != null) {
			if (!bleRegistered) {
				registerReceiver(mBleReceiver, BleService.getIntentFilter());
				bleRegistered = true;
			}
			startSearch();
		}
	}

	public void startSearch() {
		handler.sendEmptyMessage(100);
		// Polls RSSI every 500 ms, but only while lostl is 4; readings come back through the
		// OnRssiListener set in onServiceConnected.
		if (rssithread == null) {
			rssithread = new Thread(new Runnable() {

				@Override
				public void run() {
					while (rssithread != null) {
						if (mService != null) {
							if (lostl == 4) { // 防丢
								mService.getRssi();
							}
						}
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			});
			rssithread.start();
		}

		if (notihread == null) {
			notihread = new Thread(new Runnable() {

				@Override
				public void run() {
					while (notihread != null) {
						// Triggers the out-of-range check every 1.5 seconds, in addition to the
						// check after each RSSI reading.
						handler.sendEmptyMessage(200);
						try {
							Thread.sleep(1500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			});
			notihread.start();
		}
	}

	boolean apponline = false; // app是否是掉线了

	/**
	 * Runs on the main thread; timer and worker threads post numbered messages here instead of
	 * touching state directly.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 100) {
				if (mScanning == false) {
					scanLeDevice(true);
				}
			} else if (msg.what == 200) {
				// On a qualifying check below -80 with lostl 4, the first one sends the alert and
				// sets islost, and the next one only clears it, so alerts go out on alternate
				// qualifying checks.
				if (mrssi < -80) {
					if (lostl == 4) { // 防丢
						if (islost == false) {
							islost = true;
							String pushmsg = getString(R.string.lost) + "a@&8"
									+ getString(R.string.reminder_against_lost);
							sendpushmsg(pushmsg);
							pushnotivy();
						} else {
							islost = false;
						}
					}
				}
			} else if (msg.what == 300) {
				intent.putExtra("type", 40001); // 正在连接
				sendBroadcast(intent);
				System.out.println("连接");
				// When connected, this tick disconnects; the gatt_disconnected event then calls
				// con_Dev again, which sends 300 once more and connects.
				if (mConnected == true) {
					reconn++;
					System.out.println("主动断开");
					closeBle();
				} else {
					connBle(mDeviceAddress); // 连接蓝牙
				}
			} else if (msg.what == 10000) {
				BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
						.getDefaultAdapter();
				if (mBluetoothAdapter != null) {
					mBluetoothAdapter.enable();
				}
			} else if (msg.what == 400) { // 重新发送
				timeout++;
				sendMsg(sendbyte);
			} else if (msg.what == 500) { // 重新搜索服务
				// Posted 1 second after GATT connect; the result arrives as service_discovered and
				// is handled by displayGattServices.
				mBle.discoverServices(btDevice.getAddress()); // 蓝牙连接后 读取服务
			} else if (msg.what == 600) {
				// Reconnect poll: it tries only while no write characteristic is held, and only
				// for a device that had been bound.
				if (my_gattCharacteristic == null) {
					if (mDeviceAddress != null && coned == true) { // 扫描到注册后的设备
						connBle(mDeviceAddress);
					}
				}
			} else if (msg.what == 700) {
				System.out.println("1111");
				// Does nothing if the binding has not completed by the time this runs.
				if (mBle == null || mService == null) {
				} else {
					System.out.println("22222");
					if (apponline == false) {
						System.out.println("33333");
						// Restores the address saved by displayGattServices; scanning is stopped
						// because the target is already known.
						mDeviceAddress = readBleMac(MyBleService.this);
						scanLeDevice(false);
						if (mDeviceAddress != null) { // 自动登录app退出后又进入app
							System.out.println("44444");
							coned = true;
							is_searchthread2 = true;
							if (searchthread2 == null) {
								searchthread2 = new Thread(new Runnable() {
									@Override
									public void run() {
										while (is_searchthread2) {
											try {
												Thread.sleep(3000);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
											// Checked again after the sleep so a cancel during the
											// 3-second wait does not post one more 600.
											if (!is_searchthread2) {
												break;
											}
											handler.sendEmptyMessage(600);
										}
									}
								});
								searchthread2.start();
							}
						}
					}
				}
			}
		}
	};

	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder rawBinder) {
			// Casts to BleService.LocalBinder, so only that in-process binder is accepted.
			mService = ((BleService.LocalBinder) rawBinder).getService();
			mBle = mService.getBle();
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
					.getDefaultAdapter();
			if (mBluetoothAdapter != null) {
				// If Bluetooth is off it is switched on, and the STATE_ON broadcast then calls
				// beginBLE; otherwise scanning starts at once.
				if (!mBluetoothAdapter.isEnabled()) {
					mBluetoothAdapter.enable();
				} else {
					beginBLE();
				}
			}
			mService.setOnRssiListener(new OnRssiListener() {
				@Override
				public void readRssi(int rssi) {
					System.out.println("rssi=====" + rssi);
					// Readings stronger than -40 are clamped, so -35 is treated as -40.
					if (rssi > -40){
						rssi=-40;
					}
					// Smooths the reading with factor 0.13 against the previous mrssi, then runs
					// the out-of-range check.
					mrssi = (int) Tools.LowPassFilter0(rssi * 1.0f, 0.13f, mrssi * 1.0f);// 计算mrssi
					handler.sendEmptyMessage(200);
				}
			});
		}

		@Override
		public void onServiceDisconnected(ComponentName classname) {
			mService = null;
			Toast.makeText(getApplicationContext(), "服务被关闭",Toast.LENGTH_LONG)
					.show();
		}
	};

	/**
	 * 搜索设备
	 * 
	 * @param enable
	 */
	private synchronized void scanLeDevice(final boolean enable) {
		// Scanning needs the bound wrapper; before binding both start and stop do nothing.
		if (mBle != null) {
			if (enable) {
				// A second start while scanning is ignored, so the list of found devices is not
				// cleared mid-scan.
				if (mScanning == false) {
					mScanning = true;
					if (mBle != null) {
						// Each new scan starts with an empty list, so getbledev reports only
						// devices seen since then.
						dev_list.clear();
						System.out.println("开始搜索");
						mBle.startScan();
					}
				}
			} else {
				mScanning = false;

				if (mBle != null) {
					mBle.stopScan();
				}
			}
		}
	}

	/**
	 * 初始化连接
	 */
	public synchronized void con_Dev(final String devname) {
		// A null name resets: disconnect, report 40003 and scan again.
		if (devname != null) {
			mDeviceName = devname;
			for (BluetoothDevice device : dev_list) {
				// Matches by name within the current scan results; if the name is not in the list,
				// nothing happens.
				if (device.getName().equals(devname)) {
					mDeviceAddress = device.getAddress();
					scanLeDevice(false);
					handler.sendEmptyMessage(300);
					// Each successful match schedules a retry 8 seconds later, replacing any
					// pending one, while reconn is below 5; displayGattServices cancels it on
					// success.
					if (reconn < 5) {
						if (reconTask != null) {
							reconTask.cancel();
							reconTask = null;
						}
						reconTask = new TimerTask() {
							@Override
							public void run() {
								// A retry that fires with reconn at 4 ends the attempts through
								// the null branch.
								if (reconn == 4) {
									con_Dev(null);
								} else {
									con_Dev(mDeviceName);
								}
							}
						};
						reconTimer.schedule(reconTask, 8000);
						reconn++;
					}
					System.out.println(reconn);
					break;
				}
			}
		} else {
			reconn = 0;
			closeBle();
			handler.sendEmptyMessage(100); // 开始扫描设备
			mDeviceAddress = null;
			intent.putExtra("type", 40003); // 连接断开
			sendBroadcast(intent);
		}
	}

	public synchronized void add_Dev(BluetoothDevice device) {
		// Keeps only named devices containing the fixed tag, and a name seen once is not added
		// again, so two bands with one name count as one.
		if (device.getName() != null) {
			if (device.getName().contains("SmartAM")) {
				boolean issame = false;
				for (BluetoothDevice odevice : dev_list) {
					if (odevice.getName().equals(device.getName())) {
						issame = true;
						break;
					}
				}
				if (!issame) {
					dev_list.add(device);
				}

			}
		}
	}

	/**
	 * 获取设备列表
	 */
	public synchronized String getbledev() {
		// Joins names with commas: devices A and B give "A,B", an empty list gives "".
		String devNames = "";
		for (BluetoothDevice odevice : dev_list) {
			if (devNames.equals("")) {
				devNames = odevice.getName();
			} else {
				devNames = devNames + "," + odevice.getName();
			}
		}
		return devNames;
	}

	private final BroadcastReceiver mBleReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			System.out.println(action);
			if ("com.landatia.sdk.ble.not_supported".equals(action)) {
				System.out.println("Ble not support");
			} else if ("com.landatia.sdk.ble.device_found".equals(action)) {
				BluetoothDevice device = intent.getExtras().getParcelable(
						"DEVICE");
				if (device != null) {
					if (device.getName() != null) {
						add_Dev(device);
					}
				}
			} else if ("com.landatia.sdk.ble.no_bt_adapter".equals(action)) {
				System.out.println("No bluetooth adapter");
			} else {
				Bundle bundle = intent.getExtras();

				// Connection and data events count only for the selected address; events for other
				// devices are ignored.
				if (mDeviceAddress != null) {
					if (mDeviceAddress.equals(bundle.getString("ADDRESS"))) {

						if ("com.landatia.sdk.ble.gatt_connected".equals(action)) {
							btDevice = intent.getParcelableExtra("DEVICE");
							mConnected = true;
							System.out.println("BLE_GATT_CONNECTED");
							// Waits 1 second before discovery, which then runs as message 500.
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									handler.sendEmptyMessage(500); // 读取服务
								}
							}).start();
						} else if ("com.landatia.sdk.ble.gatt_disconnected"
								.equals(action)) {
							my_gattCharacteristic = null;
							mConnected = false;
							// Before the device is bound a drop is retried, and reconn is
							// decremented first so this retry does not use up an attempt; after
							// binding the app is only told.
							if (!coned) {
								reconn--;
								con_Dev(mDeviceName);
							} else {
								MyBleService.this.intent.putExtra("type", 40003); // 连接断开
								sendBroadcast(MyBleService.this.intent);
							}
						} else if ("com.landatia.sdk.ble.service_discovered"
								.equals(action)) {
							displayGattServices(mBle
									.getServices(mDeviceAddress));
						} else if ("com.landatia.sdk.ble.characteristic_read"
								.equals(action)
								|| "com.landatia.sdk.ble.characteristic_changed"
										.equals(action)) {
							// A read or a notification is the reply to the last command, so the
							// resend timer is cancelled first.
							byte[] smsg = bundle
									.getByteArray("VALUE");

							if (timerTask != null) {
								timerTask.cancel();
								timerTask = null;
							}
							System.out.println("read====" + Tools.logbyte(smsg));
							if (sendkey == null) { // 还没有发过命令
								return;
							}
							// A reply starting FE 03 triggers a resend, but only for keys outside
							// the excluded list and while fewer than 3 resends have been made.
							if ((smsg[0] & 0xff) == 0xFE
									&& (smsg[1] & 0xff) == 0x03) {
								if (!sendkey.equals("register")
										&& !sendkey.equals("login")
										&& !sendkey.equals("sport")
										&& !sendkey.equals("sleep")
										&& !sendkey.equals("heart")
										&& !sendkey.equals("updatew")
										&& !sendkey.equals("workmodeair")
										&& !sendkey.equals("self")) {
									if (timeout < 3) {
										handler.sendEmptyMessage(400);
									}
								}
							} else {
								// Chains the setup steps: after the time-sync reply the anti-lost
								// command goes out, and its reply sends the stored login data to
								// the app as type 30002.
								if (sendkey.equals("sycntime")) {
									sendantilost();
								} else if (sendkey
										.equals("antilost")) {
									MyBleService.this.intent.putExtra(
											"username", username);
									MyBleService.this.intent.putExtra(
											"password", password);
									MyBleService.this.intent.putExtra("loginType", loginType);
									MyBleService.this.intent.putExtra("type",
											30002);
									sendBroadcast(MyBleService.this.intent);
								} else if (sendkey
										.equals("self")) {
									// Each reply to a queued chunk sends the next one, so chunks
									// go out one per reply.
									sendAllMsg();
								} else {
									// Any other reply is forwarded to the app with the key it
									// answers.
									MyBleService.this.intent.putExtra("smsg", smsg);
									MyBleService.this.intent.putExtra("type", 1);
									MyBleService.this.intent.putExtra("sendkey", sendkey);
									sendBroadcast(MyBleService.this.intent);
								}
							}
						} else if ("com.landatia.sdk.ble.characteristic_notification"
								.equals(action)) {
							System.out.println("BLE_CHARACTERISTIC_NOTIFICATION");
						}
					}
				}
			}
		}
	};

	public void pushnotivy() { // 消息提醒
		// Alerts only while connected: a short vibration and a notification that clears when
		// tapped.
		if (my_gattCharacteristic != null) {
			Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
			vibrator.vibrate(100);
			PackageManager pm = getPackageManager();
			String appName = getApplicationInfo().loadLabel(pm).toString();

			NotificationManager notifyMgr;
			notifyMgr = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
			Notification mynofify = new Notification.Builder(
					MyBleService.this)
					.setSmallIcon(R.drawable.ic_launcher)
					.setTicker(
							appName + ":" + getString(R.string.out_of_range))
					.setContentTitle(getString(R.string.lost))
					.setContentText(getString(R.string.out_of_range))
					.getNotification();
			mynofify.flags |= Notification.FLAG_AUTO_CANCEL;
			notifyMgr.notify(1, mynofify);
		}
	}

	private void displayGattServices(List<BleGattService> gattServices) {
		if (gattServices != null) {
			for (BleGattService gattService : gattServices) {
				HashMap<String, String> currentServiceData = new HashMap<String, String>();
				String uuid = gattService.getUuid().toString().toUpperCase();

				// Takes the first four hex digits of the high UUID bits; for 0000ffe1-0000-1000-…
				// the high bits print as ffe100001000, giving "ffe1".
				String gattServiceUUID = Long.toHexString(
						gattService.getUuid().getMostSignificantBits())
						.substring(0, 4);
				System.out.println(gattServiceUUID);
				List<BleGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();

				for (BleGattCharacteristic gattCharacteristic : gattCharacteristics) {
					String charaUUID = Long.toHexString(
							gattCharacteristic.getUuid()
									.getMostSignificantBits()).substring(0, 4);
					System.out.println(gattCharacteristic.getUuid().toString());
					// In service ffe0, ffe1 is subscribed for notifications and ffe2 is kept as
					// the characteristic that sendMsg writes to.
					if (gattServiceUUID.equals("ffe0")
							&& charaUUID.equals("ffe1")) {
						mBle.requestCharacteristicNotification(mDeviceAddress,
								gattCharacteristic);
					} else if (gattServiceUUID.equals("ffe0")
							&& charaUUID.equals("ffe2")) {
						my_gattCharacteristic = gattCharacteristic;
					}
				}
			}
			// Finding the write characteristic means the connection is usable: report 40002, stop
			// the retry timer, send the device name, then sync time after 1 second.
			if (my_gattCharacteristic != null) {
				coned = true;
				intent.putExtra("type", 40002); // 连接成功
				sendBroadcast(intent);
				if (reconTask != null) {
					reconTask.cancel();
					reconTask = null;
				}
				intent.putExtra("dev_id", mDeviceName);
				intent.putExtra("type", 10000);
				sendBroadcast(intent);
				// 延时后同步时间
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						handler2.sendEmptyMessage(0);
					}
				}).start();
			}

			// Starts the 3-second reconnect poll (message 600) once per service instance; later
			// calls only set the flag again.
			if (mDeviceAddress != null) {
				is_searchthread1 = true;
				if (searchthread1 == null) {
					searchthread1 = new Thread(new Runnable() {

						@Override
						public void run() {
							while (is_searchthread1) {
								try {
									Thread.sleep(3000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								handler.sendEmptyMessage(600);
							}
						}
					});
					searchthread1.start();
				}
			}
			// Saves the address only after discovery, so message 700 restores a device that had
			// reached this point.
			saveBleMac(this, mDeviceAddress);
		}
	}

	Handler handler2 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Starts the setup chain once the write characteristic is found.
			checkTime();
		};
	};

	public void sendMsg(byte[] smsg) {
		// Without a characteristic the app is told to connect first (type 30000) and the bytes are
		// dropped.
		if (my_gattCharacteristic == null) {
			intent.putExtra("type", 30000);
			intent.putExtra("dev_id", mDeviceAddress);
			sendBroadcast(intent);
		} else {
			my_gattCharacteristic.setValue(smsg); // 写入
			mBle.requestWriteCharacteristic(mDeviceAddress,
					my_gattCharacteristic, "");
			// Kept for resends by message 400.
			sendbyte = smsg;
			// Keys in this list get no resend timer; their replies are handled only by the
			// receiver.
			if (sendkey != null && !sendkey.equals("register")
					&& !sendkey.equals("login")
					&& !sendkey.equals("sport")
					&& !sendkey.equals("sleep")
					&& !sendkey.equals("heart")
					&& !sendkey.equals("updatew")
					&& !sendkey.equals("workmodeair")
					&& !sendkey.equals("self")) {
				// Trace with no reply: sends at timeout 0, 1 and 2 each schedule a 1-second retry,
				// and message 400 raises the count before resending, so the send at 3 schedules
				// none and 4 writes go out in total.
				if (timeout < 3) {
					if (timerTask != null) {
						timerTask.cancel();
						timerTask = null;
					}
					timerTask = new TimerTask() {
						@Override
						public void run() {
							handler.sendEmptyMessage(400);
						}
					};
					mTimer.schedule(timerTask, 1000);
				}
			}
			System.out.println("send====" + Tools.logbyte(smsg));
		}
	}

	public void connBle(String address) { // 蓝牙连接
		// Connects only when an address is known; mBle must already be bound.
		if(address != null)
		mBle.requestConnect(address);
	}

	public void antilostOn() { // 防丢开
		byte[] temp = { (byte) 0xce, 0x03, 0x06 };
		// Tools.makeCRC16 builds the final frame from the three command bytes.
		byte[] sendmsg = Tools.makeCRC16(temp);
		sendkey = "antilost";
		sendMsg(sendmsg);
	}

	public void antilostOff() { // 防丢关
		byte[] temp = { (byte) 0xce, 0x03, 0x07 };
		byte[] sendmsg = Tools.makeCRC16(temp);
		sendkey = "antilost";
		sendMsg(sendmsg);
	}

	public void sendantilost() {
		// -1 turns the band's anti-lost off; any other level turns it on.
		if (lostl == -1) {
			antilostOff();
		} else {
			antilostOn();
		}
	}

	/**
	 * 同步时间
	 */
	public void checkTime() {
		byte[] sendmsg = BLEsendMsg.syncTime();
		sendkey = "sycntime";
		// Starts the setup chain; its reply goes on to sendantilost.
		timeout = 0;
		sendMsg(sendmsg);
	}

	public void sendAllMsg() {
		// An empty queue marks sending finished, which lets the next push in.
		if (smsglist.size() == 0) {
			issendfinish = true;
		} else {
			issendfinish = false;
			byte[] smsg = smsglist.get(0);
			sendkey = "self";
			timeout = 0;
			sendMsg(smsg);
			// The chunk is removed right after writing, so a resend uses sendbyte, not the queue.
			smsglist.remove(0);
			if (smsglist.size() == 0) {
				issendfinish = true;
			}
		}
	}

	class SmssReciever extends ContentObserver {
		private Uri mUri;

		public SmssReciever(Handler mHandler) {
			super(mHandler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			mUri = Uri.parse("content://sms");

			String[] projection = { "_id", "address", "body", "type" };
			// Reads only received messages (type 1), newest first; the loop uses just the first
			// row.
			Cursor cursor = mContentResolver.query(mUri, projection, "type = ?",
					new String[] { "1" }, "date desc"); // 收到的短信，按时间倒序
			String sms = null;
			if (cursor != null && cursor.moveToNext()) {
				String strAddress = cursor.getString(cursor
						.getColumnIndex("address"));
				String strbody = cursor.getString(cursor.getColumnIndex("body"));
				int id = cursor.getInt(cursor.getColumnIndex("_id"));
				String type = cursor.getString(cursor.getColumnIndex("type"));
				System.out.println("------> 收到新的短信:" + "id=" + id
						+ ",类别=" + type);
				// Forwards a message only when its id differs from the last forwarded one.
				if (id != smsid) { // 每条只推送一次
					smsid = id;
					sms = strbody;
				}
			}
			if (cursor != null) {
				cursor.close();
			}
			if (sms != null) {
				Intent appIntent = new Intent(
						"com.example.communication.RECEIVER22");
				// Loops back through MsgReceiver as a type 2 push, so the same drop rules apply.
				appIntent.setPackage(getPackageName());
				appIntent.putExtra("pushmsg", "Smsa@&8" + sms);
				appIntent.putExtra("type", 2);
				sendBroadcast(appIntent);
			}
		}
	}

	public void saveBleMac(Context context, String value) {
		SharedPreferences sp = context.getSharedPreferences("smartam",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// A null value removes the saved address, which stops message 700 from reconnecting.
		if (value == null) {
			editor.remove("blemac");
		} else {
			editor.putString("blemac", value);
		}
		// commit writes at once, so the address is stored before the next read.
		editor.commit();
	}

	public String readBleMac(Context context) {
		SharedPreferences sp = context.getSharedPreferences("smartam",
				MODE_PRIVATE);
		// Returns null when no device has been saved.
		return sp.getString("blemac", null);
	}
}
