package com.alreto.aercoach;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.alreto.tools.Tools;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * A plain stand-in for the SmartAM watch, played through Robolectric's Bluetooth shadows: it is
 * found by the LE scan, takes the GATT link (service ffe0: notify ffe1, write ffe2), and answers
 * each frame the app writes, as the app's own code reads the answers. Tests change its answers
 * by overriding answer().
 */
public class Watch {
	static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	static final UUID NOTIFY = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
	static final UUID WRITE = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
	static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	public final String address = "00:11:22:33:44:55";
	public final BluetoothDevice device;
	public BluetoothGatt gatt;
	/** Every frame the app wrote, in order. */
	public final List<byte[]> frames = new ArrayList<byte[]>();
	/** Accounts registered on the watch: account to password. */
	public final Map<String, String> accounts = new HashMap<String, String>();
	/** Record frames the watch holds for the syncs, by request command (D2 sport, D3 sleep, D4 heart). */
	public final Map<Integer, List<byte[]>> records = new HashMap<Integer, List<byte[]>>();
	/** The payload of the last multi-frame transfer (command 0F) and its sub-command. */
	public ByteArrayOutputStream payload = new ByteArrayOutputStream();
	public int payloadSub;

	private final BluetoothGattCharacteristic notify;

	public Watch(String name) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);

		final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_READ);
		notify.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(notify);
		service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE,
				BluetoothGattCharacteristic.PERMISSION_WRITE));
		shadowOf(device).setGattConnectionInterceptor(g -> {
			gatt = g;
			shadowOf(g).addDiscoverableService(service);
			shadowOf(g).notifyConnection(address);
		});

		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Threads of an earlier test's link service may still write: this watch has no link for them.
				if (gatt != null && WRITE.toString().equals(intent.getStringExtra("UUID"))) {
					byte[] frame = intent.getByteArrayExtra("VALUE");
					frames.add(frame);
					for (byte[] reply : answer(frame)) {
						send(reply);
					}
				}
			}
		}, new IntentFilter("com.landatia.sdk.ble.characteristic_write"), Context.RECEIVER_EXPORTED);
	}

	/** The watch comes into range: each running LE scan finds it. */
	public void inRange() {
		for (BluetoothAdapter.LeScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
			callback.onLeScan(device, -50, new byte[0]);
		}
	}

	/** The watch sends a frame on its own (a notification on ffe1). */
	public void send(final byte[] frame) {
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify, frame);
	}

	/** The link drops, as when the watch is carried away. */
	public void drop() {
		shadowOf(gatt).notifyDisconnection(address);
	}

	/** A frame as the watch builds it: the bytes, then the CRC. */
	public static byte[] frame(int... bytes) {
		byte[] b = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			b[i] = (byte) bytes[i];
		}
		return Tools.makeCRC16(b);
	}

	/** The frames the app wrote that start with the command byte. */
	public List<byte[]> sent(int command) {
		List<byte[]> list = new ArrayList<byte[]>();
		for (byte[] f : frames) {
			if ((f[0] & 0xff) == command) {
				list.add(f);
			}
		}
		return list;
	}

	/**
	 * The watch's answers to one frame. Multi-frame transfers (0F: 01 login, 02 register, 03 push)
	 * are gathered and answered E1 03 xx when their end frame (0F 02) comes; the syncs (D2, D3, D4)
	 * get the records held, then their end frame; anything else is acknowledged [command, 02].
	 */
	public List<byte[]> answer(byte[] f) {
		int command = f[0] & 0xff;
		if (command == 0x0F && (f[1] & 0xff) == 0x02) {
			byte[] data = payload.toByteArray();
			payload = new ByteArrayOutputStream();
			if (payloadSub == 1) {
				String account = text(data, 0), password = text(data, 32);
				int code = !accounts.containsKey(account) ? 0x06 : accounts.get(account).equals(password) ? 0x05 : 0x07;
				return Arrays.asList(frame(0xE1, 0x03, code));
			} else if (payloadSub == 2) {
				String account = text(data, 0);
				if (accounts.containsKey(account)) {
					return Arrays.asList(frame(0xE1, 0x03, 0x09));
				}
				accounts.put(account, text(data, 32));
				return Arrays.asList(frame(0xE1, 0x03, 0x08));
			}
			return Arrays.asList(frame(0x0F, 0x02));
		} else if (command == 0x0F) {
			payloadSub = f[2];
			payload.write(f, 4, (f[1] & 0xff) - 4);
			return Arrays.asList(frame(0x0F, 0x02));
		} else if (command == 0xD2 || command == 0xD3 || command == 0xD4) {
			List<byte[]> list = new ArrayList<byte[]>();
			if (records.containsKey(command)) {
				list.addAll(records.get(command));
			}
			list.add(frame(command + 0x10, 0x02));
			return list;
		}
		return Arrays.asList(frame(command, 0x02));
	}

	private static String text(byte[] data, int from) {
		int end = from;
		while (end < from + 32 && end < data.length && data[end] != 0) {
			end++;
		}
		return new String(data, from, end - from);
	}

	/** Runs the main looper, with real time passing for the app's threads, until done says so. */
	public static void waitFor(BooleanSupplier done, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			pump(20);
		}
	}

	/** Lets millis of real time pass while the main looper runs. */
	public static void pump(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
