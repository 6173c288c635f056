/*
 * Runs a background Android service that scans for a Bluetooth LE device whose name contains
 * "SmartAM", connects to it, and passes bytes between the device and the rest of the app through
 * broadcasts. A handler made with the service drives the work. A search thread posts a
 * connect-or-scan message every 5 s, and another thread posts an out-of-range check every 1.5 s.
 * After service discovery, notifications are enabled on the ffe0/ffe1 characteristic and a time
 * sync is sent; all writes go to ffe0/ffe2. Incoming SMS bodies and push requests are queued as
 * packets, and after the first, each packet is sent only when the device answers the one before
 * it, with sendkey telling the notification callback what the answer belongs to.
 */
package com.alreto.aercoach.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;

import com.alreto.aercoach.R;
import com.alreto.tools.BLEsendMsg;
import com.alreto.tools.Tools;

import java.util.ArrayList;
import java.util.List;

public class CopyOfBleService extends Service {
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * True only while a startLeScan call reported success, so scanLeDevice never starts a second
	 * scan on top of a running one.
	 */
	private boolean mScanning;
	private static final long SCAN_PERIOD = 10000;
	private BluetoothGatt mBluetoothGatt;
	/**
	 * Tag of the last write: "self" for queued push packets, "sycntime" for the time sync, or a
	 * key supplied by a type 1 broadcast; onCharacteristicChanged routes the device's reply by it.
	 */
	String sendkey;
	List<BluetoothDevice> devlist = new ArrayList<BluetoothDevice>();
	/**
	 * 发送意图广播
	 */
	private Intent intent = new Intent("com.example.communication.RECEIVER");
	/**
	 * Each loop runs while its own field is non-null, so nulling the field ends the loop after its
	 * current sleep.
	 */
	Thread searchthread = null;
	Thread rssithread = null;
	Thread notihread = null;

	//指示当前是否在activity中
	
	boolean isActivity = false;
	//判断是否将所有的消息都发送了
	boolean issendfinish = true;
	//存放待发送的消息列表
	List<byte[]>smsglist=new ArrayList<byte[]>();
	/**
	 * Once set, scans react only to this address and message 300 reconnects to it.
	 */
	String dev_address=null;
	//闹钟
	AlarmManager mAlarmManager=null;
	PendingIntent mPendingIntent=null;
	private ContentResolver mContentResolver=null;
	MsgReceiver msgReceiver=null;
	//断开连接的强度
	int lostwidth = 0;
	//保存是否启用防丢失
	int lostl;
	/**
	 * Message 100 clears devlist and starts a scan, 200 checks the out-of-range condition, and 300
	 * connects or scans; all run one at a time on the handler's thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what==100) {
				devlist.clear();
				if (!mScanning) {
					scanLeDevice(true);
				}
			}else if(msg.what==200){
				// With lostl equal to 4 and a smoothed lostwidth of, say, -95, every 1.5 s tick
				// queues the lost push and posts the notification again.
				if (lostwidth < -90&&lostl==4) {
					String pushmsg = getString(R.string.lost)
							+ "a@&8"
							+ getString(R.string.out_of_range);
					sendpushmsg(pushmsg);
					pushnotivy();	
				}				
			}else if(msg.what==300){
				if (dev_address != null) {
					final BluetoothDevice devicec = mBluetoothAdapter
							.getRemoteDevice(dev_address);
					if (devicec == null) {
						scanLeDevice(true);
						return;
					}
				}
				// With an address but no connection it connects; with no address it scans; while
				// connected the 5 s tick does nothing.
				if (dev_address != null && mBluetoothGatt == null) {
					connBle(dev_address);
				} else if (dev_address == null && !mScanning) {
					scanLeDevice(true);
				}				
			}
		};
	};

	/**
	 * 扫描到SmartAM设备后停止扫描并发起连接
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		// A known address must match exactly; without one, the first matching device seen while
		// nothing is connected is adopted. The connect goes out as message 300 about 100 ms later,
		// and the scan stops at once.
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			System.out.println("bb===========");
			if (device.getName() != null && device.getName().contains("SmartAM")) {
				if (dev_address != null) {
					if (device.getAddress().equals(dev_address)) {
						new Thread(new Runnable() {
							public void run() {
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								handler.sendEmptyMessage(300);
							}
						}).start();
						scanLeDevice(false);
						
					}
				} else
				{	
					if(mBluetoothGatt==null){
						dev_address = device.getAddress();
						new Thread(new Runnable() {
							public void run() {
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								handler.sendEmptyMessage(300);
							}
						}).start();
						scanLeDevice(false);
					}
				}
				System.out.println("bb===========" + device.getName());
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		// Limits the shared broadcast intent to this app's own package.
		intent.setPackage(getPackageName());
	    if (mBluetoothGatt != null) {
			System.out.println("断开连接");
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		if (msgReceiver != null) {
			unregisterReceiver(msgReceiver);
			mContentResolver.unregisterContentObserver(smsObserver);
		}
		searchthread = null;
		rssithread = null;
		notihread = null;
		super.onDestroy();
	}
	SmssReciever smsObserver = null;
	/**
	 * Id of the last SMS forwarded; starting at -1 lets the newest inbox message through on the
	 * first change.
	 */
	int smsid = -1;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// The value is -1 when unset; only 4 turns on the out-of-range alert.
		SharedPreferences sp=getSharedPreferences("smartam", MODE_PRIVATE);
		lostl=sp.getInt("antilost", -1);
		// beginBLE does nothing once mBluetoothAdapter is set, so repeated start commands don't
		// start the threads again.
		beginBLE();		
		//短信接受更新UI监听
		if(msgReceiver==null){
	        // The null check registers the receiver and the SMS observer once per service
	        // instance, though onStartCommand runs on every start.
	        msgReceiver = new MsgReceiver();
			intentFilter = new IntentFilter();
			intentFilter.addAction("com.example.communication.RECEIVER22");
			Uri mUri=Uri.parse("content://sms");
			mContentResolver=getContentResolver();
			smsObserver = new SmssReciever(new Handler());
			mContentResolver.registerContentObserver(mUri, true, smsObserver);
			// Only broadcasts from senders holding MyBleService.COMMAND_PERMISSION reach
			// msgReceiver.
			registerReceiver(msgReceiver, intentFilter, MyBleService.COMMAND_PERMISSION, null);
		}
		return Service.START_STICKY;
	}

	/**
	 * 判断是否支持ble通信，支持的话打开蓝牙并开始搜索
	 */
	public void beginBLE() {
		// enable() turns Bluetooth on without asking the user; the search starts only if an
		// adapter was returned.
		if (mBluetoothAdapter == null && getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			mBluetoothAdapter = bluetoothManager.getAdapter();
			if (mBluetoothAdapter != null) {
				mBluetoothAdapter.enable();
				startSearch();
			}
		}
	}
	/**
	 * 开始搜索
	 */
	public void startSearch() {
		handler.sendEmptyMessage(100);

		if (searchthread == null) {
			searchthread = new Thread(new Runnable() {
				public void run() {
					while (searchthread != null) {
						handler.sendEmptyMessage(300);
						try {
							Thread.sleep(5 * 1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			});
			searchthread.start();
		}

		if (rssithread == null) {
			rssithread = new Thread(new Runnable() {
				public void run() {
					while(rssithread != null){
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
				public void run() {
					while(notihread != null){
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
	private void scanLeDevice(final boolean enable) {

		if (enable) {
			if (!mScanning) {
				// mScanning takes startLeScan's result, so a failed start leaves it false and the
				// next 300 tick tries again.
				mScanning = mBluetoothAdapter.startLeScan(mLeScanCallback);
			}
		} else {
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}
	BluetoothGatt connGatt; // 正在连接的客户端，再次连接前关闭
	public void connBle(String address) {
		BluetoothDevice devicec = mBluetoothAdapter.getRemoteDevice(address);
		// Message 300 calls this every 5 s until a connection succeeds, so the pending attempt is
		// closed first to keep a single client open.
		if (connGatt != null) {
			connGatt.close();
		}
		connGatt = devicec.connectGatt(CopyOfBleService.this, false, mGattCallback);
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			// 连接ｂｌｅ成功后，回调函数
			System.out.println(status + "========ssss");
			// mBluetoothGatt is set only here, and sendMsg, pushnotivy and message 300 test it;
			// discoverServices leads on to onServicesDiscovered.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				mBluetoothGatt = gatt;
				System.out.println("STATE_CONNECTED");
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// 连接失败时mBluetoothGatt可能尚未赋值，直接关闭回调中的gatt
				gatt.close();
				// Clearing it lets the next 300 tick reconnect to dev_address.
				mBluetoothGatt = null;
			}
		}

		// 搜索到该设备上的多少个service
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			System.out.println("onServicesDiscovered");
			if (status == BluetoothGatt.GATT_SUCCESS) {
				displayGattServices(gatt.getServices());

			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			System.out.println("onCharacteristicRead");
		}

		// 接收到发送过来的数据
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			byte[] smsg = characteristic.getValue();
			System.out.println("onCharacteristicChanged");
			System.out.println("read===="+Tools.logbyte(smsg));			
			
			// 以254 3开头的数据不处理
			if ((smsg[0] & 0xff) == 254 && (smsg[1] & 0xff) == 3) {
				}else{
					// Otherwise the reply is routed by sendkey: "self" sends the next queued
					// packet, "sycntime" replies are dropped, and anything else is broadcast as
					// type 1 with the bytes and the key.
					if("self".equals(sendkey)){
						sendAllMsg();		
					}else if(!"sycntime".equals(sendkey)){
						// The intent is shared, so extras from earlier broadcasts, such as dev_id,
						// stay on it as well.
						intent.putExtra("smsg", smsg);
						intent.putExtra("type", 1);
						intent.putExtra("sendkey", sendkey);
						sendBroadcast(intent);	
					}
				}
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			// The first reading is taken as it is; later readings move lostwidth 5 toward them.
			// For example, rssi -70 gives -70, then -80 gives -75, then -60 gives -70.
			if(lostwidth == 0){
				lostwidth = rssi;
			}else if(lostwidth>rssi){
				
				lostwidth=lostwidth-5;
			}else{
				lostwidth=lostwidth+5;
			}
		}
	};
	private void displayGattServices(List<BluetoothGattService> gattServices) {
		System.out.println("xcxc=============");

		if (gattServices == null)
			return;
		String uuid = null;
		List<BluetoothGattCharacteristic> gattCharacteristics = null;
		for (BluetoothGattService gattService : gattServices) {
			// Keeps the first four hex digits of the UUID's high 64 bits. For
			// 0000ffe0-0000-1000-8000-00805f9b34fb the bits print as "ffe000001000", because
			// leading zeros are dropped, which gives "ffe0".
			uuid=Long.toHexString(gattService.getUuid().getMostSignificantBits()).substring(0, 4);
			
			
			gattCharacteristics = gattService.getCharacteristics();
			for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
				String charauuid=Long.toHexString(gattCharacteristic.getUuid().getMostSignificantBits()).substring(0, 4);
				
				if (uuid.equals("ffe0") && charauuid.equals("ffe1")) {
					intent.putExtra("type", 10000);
					intent.putExtra("dev_id", mBluetoothGatt.getDevice().getName());
					sendBroadcast(intent);
					
					// Both the local flag and ENABLE_NOTIFICATION_VALUE on the descriptors are
					// needed before onCharacteristicChanged receives data.
					mBluetoothGatt.setCharacteristicNotification(gattCharacteristic, true);
					List<BluetoothGattDescriptor> descriptors = gattCharacteristic.getDescriptors();
					for (BluetoothGattDescriptor descriptor : descriptors) {
						descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
						mBluetoothGatt.writeDescriptor(descriptor);
					}
					System.out.println("cc==a");
					mBluetoothGatt.readRemoteRssi();
					// One second later handler2 runs checkTime, so the time sync is sent once per
					// discovery.
					new Thread(new Runnable() {
						public void run() {
							try {
							Thread.sleep(1 * 1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						handler2.sendEmptyMessage(0);
						}
					}).start();
				}
			}
		}

	}
	/**
	 * 检查app时间并同步
	 */
	public void checkTime() {
		// The "sycntime" key makes onCharacteristicChanged drop the device's reply to this packet.
		byte [] smsg = BLEsendMsg.syncTime();
		sendkey="sycntime";
		sendMsg(smsg);
	}

	Handler handler2 = new Handler() {
		public void handleMessage(Message msg) {
			checkTime();
		}
	};

	//IntentFilter
	IntentFilter intentFilter=null;
	/**
	 * 广播接收器，用来接收发送到ble的数据
	 */
	public class MsgReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

	        // Type 1 writes raw bytes with the caller's key, 2 queues a push message, 3 sets
	        // isActivity, and 90000 updates the anti-loss setting; other types do nothing.
	        int type = intent.getIntExtra("type", 0);
			if (type == 1) {
				sendkey = intent.getStringExtra("sendkey");
				System.err.println(sendkey+"==cc");
				sendMsg(intent.getByteArrayExtra("smsg"));
			} else if (type == 2) {
				String pushmsg = intent.getStringExtra("pushmsg");
				sendpushmsg(pushmsg);
			} else if (type == 3) {
				//如果activity在的话，则不推送
				isActivity=intent.getBooleanExtra("isActivity", false);
			} else if (type == 20000) {
			}else if(type==90000){
				lostl=intent.getIntExtra("antilost", -1);
			}
		}
	}
	/**
	 * Alerts only while connected. Notification id 1 is reused, so repeated alerts replace one
	 * entry, and FLAG_AUTO_CANCEL removes it when tapped.
	 */
	public void pushnotivy(){
		if (mBluetoothGatt!=null) {
			Vibrator mVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
			mVibrator.vibrate(100);
			PackageManager pm = this.getPackageManager();
			String appName = this.getApplicationInfo().loadLabel(pm).toString();
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notify2;
			notify2 = new Notification.Builder(this).
					setSmallIcon(R.drawable.ic_launcher).
					setTicker(appName+":"+getString(R.string.out_of_range)).
					setContentTitle(getString(R.string.lost)).
					setContentText(getString(R.string.out_of_range)).
					getNotification();
			notify2.flags |= Notification.FLAG_AUTO_CANCEL;				
			manager.notify(1, notify2);

		}
	}
	

	class SmssReciever extends ContentObserver {
		private Uri mUri;
		public SmssReciever(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			mUri = Uri.parse("content://sms");
			String[] projection = { "_id", "address", "body", "type" };
			Cursor cursor = mContentResolver.query(mUri, projection, "type = ?", new String[] { "1" }, "date desc");
			String sms=null;
			if (cursor.moveToNext()) {
				String address = cursor.getString(cursor.getColumnIndex("address"));
				String body = cursor.getString(cursor.getColumnIndex("body"));
				int id = cursor.getInt(cursor.getColumnIndex("_id"));
				String type = cursor.getString(cursor.getColumnIndex("type"));
				System.out.println("------> 收到新的短信:id=" + id + ",类别=" + type);
				// One SMS can trigger several onChange calls; comparing with smsid forwards each
				// id only once.
				if (id != smsid) {
					smsid = id;
					sms=body;
				}
			}
			cursor.close();
			
			if (sms!=null) {
				Intent appIntent = new Intent("com.example.communication.RECEIVER22");
				appIntent.setPackage(getPackageName());
				// Goes to the action MsgReceiver listens on, which passes the text as type 2 to
				// sendpushmsg.
				appIntent.putExtra("pushmsg", "Smsa@&8" + sms);
				appIntent.putExtra("type", 2);
				sendBroadcast(appIntent);	
			}
		}
	}
	
	//按顺序发送列表中的消息
	public synchronized void sendAllMsg(){
		// Sends one packet per call. With three queued, the first call sends one and leaves two
		// with issendfinish false. Each device reply sends the next, and removing the last one
		// sets issendfinish true.
		if(smsglist.size()==0){
			issendfinish=true;
		}else{
			issendfinish=false;
			byte[] smsg = smsglist.get(0);
			// The "self" key makes the device's reply call back into this method for the next
			// packet.
			sendkey="self";
			sendMsg(smsg);
			smsglist.remove(0);
			if(smsglist.size()==0){
				issendfinish=true;
			}
		}
	}
	//短信
	public synchronized void sendpushmsg(String pushmsg){
		// Nothing is queued while disconnected or while isActivity is true. The text is cut to 32
		// characters first, so a 40-character message keeps its first 32.
		if(mBluetoothGatt!=null){
			if (pushmsg.length() > 32) {
				pushmsg = pushmsg.substring(0, 32);
			}
			System.out.println("pushmsg:"+pushmsg.length());
			if(!isActivity){
			smsglist.addAll(BLEsendMsg.makepushmsg(pushmsg));
			// When a send chain is already running, the new packets wait in smsglist. sendAllMsg
			// is also reached from the GATT callback, and both methods lock the service to guard
			// the list.
			if(issendfinish){
				sendAllMsg();
			}
			}
		}
	}
	/**
	 * 发送消息
	 * 
	 * @param smsg
	 */
	public void sendMsg(byte[] smsg) {
		// Without a connection nothing is written; a type 30000 broadcast carrying dev_address
		// reports that the device is not ready.
		if (mBluetoothGatt == null) {
			// 那么就说明蓝牙那边还没有准备好
			intent.putExtra("type", 30000);
			intent.putExtra("dev_id", dev_address);
			sendBroadcast(intent);
		} else {
			// 每个BluetoothGattService拥有多个Characteristic
			for (BluetoothGattService gattService : mBluetoothGatt
					.getServices()) {

				gattService.getType();
				String uuid = null;

				List<BluetoothGattCharacteristic> gattCharacteristics = null;

				uuid = Long
						.toHexString(gattService.getUuid()
								.getMostSignificantBits());
				uuid = uuid.substring(0, 4);

				gattCharacteristics = gattService.getCharacteristics();

				for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
					String charauuid = Long
							.toHexString(gattCharacteristic.getUuid()
									.getMostSignificantBits());
					
					charauuid = charauuid.substring(0, 4);
					// Matches by the same four-digit prefixes as displayGattServices; the write is
					// queued and its result is not checked here.
					if (uuid.equals("ffe0") && charauuid.equals("ffe2")) {
						// 写入的信道
						gattCharacteristic.setValue(smsg);
						mBluetoothGatt.writeCharacteristic(gattCharacteristic);
						System.out.println("send===="+Tools.logbyte(smsg));
					}
				}
			}
		}
	}
}
