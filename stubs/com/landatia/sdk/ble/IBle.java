// Small replacement of the BLE SDK on android.bluetooth: the calls an app makes on a BleService.
package com.landatia.sdk.ble;

import java.util.List;

public interface IBle {
	public void startScan();

	public void stopScan();

	public void requestConnect(String address);

	public void disconnect(String address);

	public void discoverServices(String address);

	public List<BleGattService> getServices(String address);

	public void requestCharacteristicNotification(String address,
			BleGattCharacteristic characteristic);

	public void requestWriteCharacteristic(String address,
			BleGattCharacteristic characteristic, String remark);
}
