package com.alreto.action;

/**
 * Same shape as the landatia OnRssiListener, yet Java treats them as unrelated types.
 */
public interface OnRssiListener {
	public void readRssi(int rssi);
}
