// Small replacement of the BLE SDK on android.bluetooth: a discovered GATT service.
package com.landatia.sdk.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BleGattService {
	private final BluetoothGattService service;

	BleGattService(BluetoothGattService service) {
		this.service = service;
	}

	public UUID getUuid() {
		return service.getUuid();
	}

	public List<BleGattCharacteristic> getCharacteristics() {
		List<BleGattCharacteristic> list = new ArrayList<BleGattCharacteristic>();
		for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
			list.add(new BleGattCharacteristic(c));
		}
		return list;
	}
}
