// Small replacement of the BLE SDK on android.bluetooth: the service that scans, links, discovers, notifies, writes and reads the RSSI, and broadcasts com.landatia.sdk.ble.* intents.
package com.landatia.sdk.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BleService extends Service implements IBle {
	public static final String BLE_NOT_SUPPORTED = "com.landatia.sdk.ble.not_supported";
	public static final String BLE_NO_BT_ADAPTER = "com.landatia.sdk.ble.no_bt_adapter";
	public static final String BLE_DEVICE_FOUND = "com.landatia.sdk.ble.device_found";
	public static final String BLE_GATT_CONNECTED = "com.landatia.sdk.ble.gatt_connected";
	public static final String BLE_GATT_DISCONNECTED = "com.landatia.sdk.ble.gatt_disconnected";
	public static final String BLE_SERVICE_DISCOVERED = "com.landatia.sdk.ble.service_discovered";
	public static final String BLE_CHARACTERISTIC_CHANGED = "com.landatia.sdk.ble.characteristic_changed";
	public static final String BLE_CHARACTERISTIC_WRITE = "com.landatia.sdk.ble.characteristic_write";
	public static final String BLE_CHARACTERISTIC_NOTIFICATION = "com.landatia.sdk.ble.characteristic_notification";

	// Client Characteristic Configuration descriptor
	private static final UUID CCC = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private final IBinder mBinder = new LocalBinder();
	// one GATT client for each device address, from requestConnect until it is disconnected
	private final Map<String, BluetoothGatt> mGatts = new ConcurrentHashMap<String, BluetoothGatt>();
	private OnRssiListener mRssiListener;

	public class LocalBinder extends Binder {
		public BleService getService() {
			return BleService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public IBle getBle() {
		return this;
	}

	public static IntentFilter getIntentFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BLE_NOT_SUPPORTED);
		filter.addAction(BLE_NO_BT_ADAPTER);
		filter.addAction(BLE_DEVICE_FOUND);
		filter.addAction(BLE_GATT_CONNECTED);
		filter.addAction(BLE_GATT_DISCONNECTED);
		filter.addAction(BLE_SERVICE_DISCOVERED);
		filter.addAction(BLE_CHARACTERISTIC_CHANGED);
		filter.addAction(BLE_CHARACTERISTIC_WRITE);
		filter.addAction(BLE_CHARACTERISTIC_NOTIFICATION);
		return filter;
	}

	public void setOnRssiListener(OnRssiListener listener) {
		mRssiListener = listener;
	}

	/**
	 * Reads the RSSI of each linked device; the value reaches the OnRssiListener.
	 */
	public void getRssi() {
		for (BluetoothGatt gatt : mGatts.values()) {
			gatt.readRemoteRssi();
		}
	}

	@Override
	public void startScan() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			broadcast(new Intent(BLE_NO_BT_ADAPTER));
		} else if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			broadcast(new Intent(BLE_NOT_SUPPORTED));
		} else {
			adapter.startLeScan(mLeScanCallback);
		}
	}

	@Override
	public void stopScan() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {
			adapter.stopLeScan(mLeScanCallback);
		}
	}

	@Override
	public void requestConnect(String address) {
		if (!mGatts.containsKey(address)) {
			BluetoothDevice device = BluetoothAdapter.getDefaultAdapter()
					.getRemoteDevice(address);
			mGatts.put(address, device.connectGatt(this, false, mGattCallback));
		}
	}

	@Override
	public void disconnect(String address) {
		BluetoothGatt gatt = mGatts.remove(address);
		if (gatt != null) {
			gatt.disconnect();
		}
	}

	@Override
	public void discoverServices(String address) {
		BluetoothGatt gatt = mGatts.get(address);
		if (gatt != null) {
			gatt.discoverServices();
		}
	}

	@Override
	public List<BleGattService> getServices(String address) {
		BluetoothGatt gatt = mGatts.get(address);
		if (gatt == null) {
			return null;
		}
		List<BleGattService> list = new ArrayList<BleGattService>();
		for (BluetoothGattService service : gatt.getServices()) {
			list.add(new BleGattService(service));
		}
		return list;
	}

	@Override
	public void requestCharacteristicNotification(String address,
			BleGattCharacteristic characteristic) {
		BluetoothGatt gatt = mGatts.get(address);
		if (gatt != null) {
			BluetoothGattCharacteristic c = characteristic.characteristic;
			gatt.setCharacteristicNotification(c, true);
			BluetoothGattDescriptor descriptor = c.getDescriptor(CCC);
			if (descriptor != null) {
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				gatt.writeDescriptor(descriptor);
			}
		}
	}

	@Override
	public void requestWriteCharacteristic(String address,
			BleGattCharacteristic characteristic, String remark) {
		BluetoothGatt gatt = mGatts.get(address);
		if (gatt != null) {
			gatt.writeCharacteristic(characteristic.characteristic);
		}
	}

	private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			Intent intent = new Intent(BLE_DEVICE_FOUND);
			intent.putExtra("DEVICE", device);
			intent.putExtra("RSSI", rssi);
			broadcast(intent);
		}
	};

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			String address = gatt.getDevice().getAddress();
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				Intent intent = new Intent(BLE_GATT_CONNECTED);
				intent.putExtra("DEVICE", gatt.getDevice());
				intent.putExtra("ADDRESS", address);
				broadcast(intent);
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				mGatts.remove(address, gatt);
				gatt.close();
				Intent intent = new Intent(BLE_GATT_DISCONNECTED);
				intent.putExtra("ADDRESS", address);
				broadcast(intent);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				Intent intent = new Intent(BLE_SERVICE_DISCOVERED);
				intent.putExtra("ADDRESS", gatt.getDevice().getAddress());
				broadcast(intent);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, byte[] value) {
			broadcast(BLE_CHARACTERISTIC_CHANGED, gatt, characteristic, value);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			broadcast(BLE_CHARACTERISTIC_CHANGED, gatt, characteristic,
					characteristic.getValue());
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcast(BLE_CHARACTERISTIC_WRITE, gatt, characteristic,
						characteristic.getValue());
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS
					&& CCC.equals(descriptor.getUuid())) {
				Intent intent = new Intent(BLE_CHARACTERISTIC_NOTIFICATION);
				intent.putExtra("ADDRESS", gatt.getDevice().getAddress());
				intent.putExtra("UUID", descriptor.getCharacteristic().getUuid()
						.toString());
				broadcast(intent);
			}
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS && mRssiListener != null) {
				mRssiListener.readRssi(rssi);
			}
		}
	};

	private void broadcast(String action, BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, byte[] value) {
		Intent intent = new Intent(action);
		intent.putExtra("ADDRESS", gatt.getDevice().getAddress());
		intent.putExtra("UUID", characteristic.getUuid().toString());
		intent.putExtra("VALUE", value);
		broadcast(intent);
	}

	private void broadcast(Intent intent) {
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}
}
