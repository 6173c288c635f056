/*
 * Drives the firmware update screen from end to end. A local HTTP server serves an update plist
 * and the firmware file, and an overridden watch answers the version, battery, name and resume
 * queries. finishDownload plays the system download manager, fetching each queued request from
 * that server and announcing its completion. Each test opens the screen through open(), which logs
 * in and points the "update_server" preference at the server. It then checks the dialogs, toasts,
 * download requests and the frames the watch received. The fields files, power and minor are read
 * at request or answer time, so a test may change them after the watch or server exists.
 */
package com.alreto.aercoach.set;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.alreto.aercoach.R;
import com.alreto.aercoach.Screens;
import com.alreto.aercoach.Watch;
import com.alreto.tools.Tools;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The firmware update, from a local update server to the watch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareTest {
	/** The update server's files, by path. */
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	HttpServer server;
	/** The watch's battery, as it answers D0, and its firmware's minor version, as it answers CF. */
	int power = 80, minor = 5;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port; open() reads it back from getAddress().
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = files.get(exchange.getRequestURI().getPath());
			// A path with no entry in files gets 404, and the length -1 tells HttpServer there is
			// no body, so nothing is written for it.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void firmwareIsDownloadedAndSentFromWhereTheWatchStopped() throws Exception {
		Watch watch = watch();
		byte[] firmware = new byte[50];
		for (int i = 0; i < firmware.length; i++) {
			firmware[i] = (byte) i;
		}
		files.put("/app_up/fw.bin", firmware);
		// The plist names 2.6 while the watch answers CF with minor 5, so the screen shows its own
		// "v 1" and the watch's "v 2.5".
		SoftUpdateActivity update = open(watch, "2.6");
		assertEquals("v 1", Screens.text(update, R.id.sversion));
		assertEquals("v 2.5", Screens.text(update, R.id.wversion));
		update.findViewById(R.id.updataview).performClick();
		// The first download is the plist; after OK on the question, the second is fw.bin.
		finishDownload(update);
		assertEquals("New version 2.6, update now？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		SettingsTest.ok();
		finishDownload(update);

		// Three C2 frames means two data packets plus the closing C2 02 frame.
		Watch.waitFor(() -> watch.sent(0xC2).size() == 3, 5000);
		// 28 bytes (two packets) were on the watch: the rest goes, counted from there
		assertArrayEquals(Watch.frame(0xC1, 0x0A, 6, 2, 22, 0, 0, 0, 2, 0), watch.sent(0xC1).get(1));
		// Packets restart at index 0 from byte 28: bytes 28 to 41 fill the first packet and the
		// last 8 bytes fill the second.
		assertArrayEquals(packet(0, Arrays.copyOfRange(firmware, 28, 42)), watch.sent(0xC2).get(0));
		assertArrayEquals(packet(1, Arrays.copyOfRange(firmware, 42, 50)), watch.sent(0xC2).get(1));
		assertArrayEquals(Watch.frame(0xC2, 0x02), watch.sent(0xC2).get(2));
	}

	@Test
	public void minorVersionTenIsNewerThanFourAndAnUnreadablePlistCanBeFetchedAgain() throws Exception {
		// Minor 10 against a plist naming 2.10 is the same version only if the parts are compared
		// as numbers; as text, "2.10" would sort below "2.5".
		minor = 10;
		Watch watch = watch();
		SoftUpdateActivity update = open(watch, "2.10");
		// put returns the valid plist that open() stored, which is kept here and restored after
		// the unreadable one has been tried.
		byte[] plist = files.put("/app_up/SmartAM-01.plist", "not a plist".getBytes());
		update.findViewById(R.id.updataview).performClick();
		finishDownload(update);
		assertEquals(1, watch.sent(0xD8).size()); // 2.10 names its file by the watch's name, as from 2.4 on
		// The unreadable plist must raise no update question; the later retry must still reach a
		// verdict.
		assertNull(Screens.dialog());

		files.put("/app_up/SmartAM-01.plist", plist);
		update.findViewById(R.id.updataview).performClick();
		finishDownload(update);
		assertEquals("You have the latest version", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void closedUpdateScreenStopsListening() {
		Robolectric.buildActivity(SoftUpdateActivity.class).setup().destroy();
		// Both counts must be zero, so destroy leaves neither the download nor the battery
		// receiver registered.
		assertEquals(0, Screens.listening(DownloadManager.ACTION_DOWNLOAD_COMPLETE) + Screens.listening(Intent.ACTION_BATTERY_CHANGED));
	}

	@Test
	public void lowPowerOfTheWatchOrThePhoneStopsTheUpdate() throws Exception {
		// 30 is below the 40% the toast names, so the update stops before any download is queued.
		power = 30;
		SoftUpdateActivity update = open(watch(), "2.6");
		update.findViewById(R.id.updataview).performClick();
		Watch.pump(200);
		assertEquals("The watch's battery must be above 40%", ShadowToast.getTextOfLatestToast());
		power = 80;
		// Level 10 of scale 100 is 10% for the phone, below its 20% limit, while the watch is back
		// at 80.
		update.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 10).putExtra("scale", 100));
		update.findViewById(R.id.updataview).performClick();
		Watch.pump(200);
		assertEquals("The phone's battery must be above 20%", ShadowToast.getTextOfLatestToast());
		assertEquals(0, shadowOf(downloads(update)).getRequestCount());
	}

	@Test
	public void sameVersionIsTheLatest() throws Exception {
		Watch watch = watch();
		SoftUpdateActivity update = open(watch, "2.5");
		update.findViewById(R.id.updataview).performClick();
		finishDownload(update);
		assertEquals("You have the latest version", ShadowToast.getTextOfLatestToast());
		// The plist is the only download, so no request is left counted and no C1 frame reaches
		// the watch.
		assertEquals(0, shadowOf(downloads(update)).getRequestCount());
		assertTrue(watch.sent(0xC1).isEmpty());
	}

	/** Version 2.minor, its battery, its name on D8, and on C1 02: 28 bytes of 2.6 are already here. */
	Watch watch() {
		return new Watch("SmartAM-01") {
			@Override
			public List<byte[]> answer(byte[] f) {
				int command = f[0] & 0xff;
				if (command == 0xCF) {
					// E6 04 minor 2 is what makes the screens show "v 2.minor".
					return Arrays.asList(frame(0xE6, 0x04, minor, 2));
				} else if (command == 0xD0) {
					return Arrays.asList(frame(0xE7, 0x03, power));
				} else if (command == 0xD8) {
					// The two placeholder bytes become E8 and the total length: "SmartAM-01" has
					// 10 bytes, so the array is 12 long and byte 1 is 12, with the CRC added
					// after.
					byte[] name = ("xx" + device.getName()).getBytes();
					name[0] = (byte) 0xE8;
					name[1] = (byte) name.length;
					return Arrays.asList(Tools.makeCRC16(name));
				} else if (command == 0xC1 && f[1] == 0x02) {
					// Byte 28 here is what makes the first test resume from firmware byte 28.
					return Arrays.asList(frame(0xE0, 0x08, 6, 2, 28, 0, 0, 0));
				}
				return super.answer(f);
			}
		};
	}

	/** Logs in, points the app at the local server (whose plist names version) and opens the update screen. */
	SoftUpdateActivity open(Watch watch, String version) {
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		files.put("/app_up/SmartAM-01.plist", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\"><dict>"
				+ "<key>url</key><string>" + base + "/app_up/fw.bin</string><key>version</key><string>" + version
				+ "</string></dict></plist>").getBytes());
		// The main screen comes first, so the preference written next is not lost to the login
		// path.
		Screens.mainScreen(watch);
		SettingsTest.prefs().edit().putString("update_server", base).commit();
		return SettingsTest.open(SoftUpdateActivity.class);
	}

	static DownloadManager downloads(Context context) {
		return (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
	}

	/**
	 * Plays Android's DownloadManager: fetches the request's URL (the local server), writes the
	 * file where the request says, marks the download done and tells the app.
	 */
	static void finishDownload(Context context) throws Exception {
		ShadowDownloadManager manager = shadowOf(downloads(context));
		// This blocks for up to 5 s until the app has queued its request; then the first row of
		// the query gives that request's id.
		Watch.waitFor(() -> manager.getRequestCount() == 1, 5000);
		Cursor cursor = downloads(context).query(new DownloadManager.Query());
		cursor.moveToFirst();
		long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
		ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(id));
		URL url = new URL(request.getUri().toString());
		// The test fetches the URL for real, so it must point at the local server and not an
		// outside host.
		assertEquals("127.0.0.1", url.getHost());
		try (InputStream in = url.openStream()) {
			Files.write(Paths.get(request.getDestination().getPath()), in.readAllBytes());
		}
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// Status must be successful before the broadcast, since the app learns of the finished
		// download only through this intent and its id.
		context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		// 200 ms of pumping lets the app's handler read the file and answer before the test checks
		// anything.
		Watch.pump(200);
	}

	/** A firmware packet as the watch expects it: C2, length, index low byte first, the bytes, CRC. */
	static byte[] packet(int index, byte[] data) {
		byte[] msg = new byte[data.length + 4];
		msg[0] = (byte) 0xC2;
		// 14 data bytes give a length byte of 18; byte 3 stays 0, so only indices below 256 are
		// covered.
		msg[1] = (byte) msg.length;
		msg[2] = (byte) index;
		System.arraycopy(data, 0, msg, 4, data.length);
		return Tools.makeCRC16(msg);
	}
}
