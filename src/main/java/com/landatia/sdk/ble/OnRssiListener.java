package com.landatia.sdk.ble;

/**
 * Receives a signal strength value through readRssi; separate from the com.alreto.action type.
 */
public interface OnRssiListener {
	public void readRssi(int rssi);
}
