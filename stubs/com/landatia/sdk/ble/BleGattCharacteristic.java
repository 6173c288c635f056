// Small replacement of the BLE SDK on android.bluetooth: a characteristic of a discovered service.
package com.landatia.sdk.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

public class BleGattCharacteristic {
	final BluetoothGattCharacteristic characteristic;

	BleGattCharacteristic(BluetoothGattCharacteristic characteristic) {
		this.characteristic = characteristic;
	}

	public UUID getUuid() {
		return characteristic.getUuid();
	}

	public void setValue(byte[] value) {
		characteristic.setValue(value);
	}
}
