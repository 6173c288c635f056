package com.alreto.aercoach;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.alreto.aercoach.set.AntiLostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** What the link service pushes to the watch on its own (SMS, the anti-lost warning). */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@Test
	public void newSmsIsPushedWhenTheAppIsNotInFront() {
		Watch watch = new Watch("SmartAM-01");
		MainActivity main = Screens.mainScreen(watch);
		Robolectric.setupContentProvider(Sms.class, "sms");
		// Pausing the main screen puts the app out of front, which is the state in which received
		// SMS are pushed.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
		PrintStream stdout = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Standard output is captured so the later assertion can check that the sender and body
		// were not printed; the finally block restores it even when waitFor fails.
		System.setOut(new PrintStream(log, true));
		try {
			receiveSms(main, "Meet at 5");
			Watch.waitFor(() -> pushed(watch).endsWith("Meet at 5"), 5000);
		} finally {
			System.setOut(stdout);
		}
		assertEquals("Smsa@&8Meet at 5", pushed(watch));
		// neither the sender nor the text goes to the log
		assertFalse(log.toString().contains("+15550100") || log.toString().contains("Meet at 5"));

		// a text the user sends is not pushed, and the one received is not pushed again
		ContentValues sent = new ContentValues();
		sent.put("address", "+15550100");
		sent.put("body", "On my way");
		// The sent row gets type 2 in the provider, while only type 1 counts as received. The same
		// notifyChange still fires, so the app is asked to react to a change that must not produce
		// a push.
		main.getContentResolver().insert(Uri.parse("content://sms/sent"), sent);
		Watch.pump(1000);
		assertEquals("Smsa@&8Meet at 5", pushed(watch));
	}

	@Test
	public void newSmsIsNotPushedWhileTheAppIsInFront() {
		Watch watch = new Watch("SmartAM-01");
		MainActivity main = Screens.mainScreen(watch);
		Sms sms = Robolectric.setupContentProvider(Sms.class, "sms");
		receiveSms(main, "Meet at 5");
		// Waiting for the query proves that the app saw the change; the extra pump then gives any
		// push time to go out before asserting that nothing was sent.
		Watch.waitFor(() -> sms.queried, 3000);
		Watch.pump(500);
		assertEquals("", pushed(watch));
	}

	@Test
	public void antiLostWarnsTheWatchAndThePhoneWhenTheWatchIsFar() {
		Watch watch = new Watch("SmartAM-01");
		Screens.mainScreen(watch);
		AntiLostActivity antiLost = Robolectric.buildActivity(AntiLostActivity.class).setup().get();
		antiLost.findViewById(R.id.wiperSwitch1).performClick();
		Watch.pump(100);
		// After one tap the stored anti-lost value is 4; the default of -1 makes a missing key
		// fail.
		assertEquals(4, antiLost.getSharedPreferences("smartam", Context.MODE_PRIVATE).getInt("antilost", -1));
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(antiLost);
		// Forcing the link's signal strength down to -100 makes the watch read as far away.
		shadowOf(watch.gatt).setRssi(-100);
		Watch.waitFor(() -> pushed(watch).length() >= 32, 10000);
		// Only the first 32 characters are compared, which is one whole warning, because the
		// service may push it again before the check.
		assertEquals("Anti-lost alerta@&8Phone too far", pushed(watch).substring(0, 32));
		List<Notification> posted = shadowOf((NotificationManager) antiLost.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("Anti-lost alert: The watch is out of range",
				shadowOf(posted.get(0)).getContentTitle() + ": " + shadowOf(posted.get(0)).getContentText());
		// off again: stored, and the service stops warning (its threads would go on into the next test)
		antiLost.findViewById(R.id.wiperSwitch1).performClick();
		Watch.pump(300);
		// The default here is 4, unlike at the check above, so the only way to get -1 is for the
		// switch to have stored -1.
		assertEquals(-1, antiLost.getSharedPreferences("smartam", Context.MODE_PRIVATE).getInt("antilost", 4));
	}

	static void receiveSms(Context context, String body) {
		ContentValues sms = new ContentValues();
		sms.put("address", "+15550100");
		sms.put("body", body);
		// The inbox path makes the provider give the row type 1, the received kind.
		context.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
	}

	/** The text of the push frames (0F sub 03) the watch got. */
	static String pushed(Watch watch) {
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		// Each frame's second byte is its total length, and the payload starts at index 4. For
		// example a frame with f[1] = 0x0C adds 8 bytes. Frames of length 2 are skipped, since
		// they hold no text and would give a negative count.
		for (byte[] f : watch.sent(0x0F)) {
			if (f[1] != 0x02 && f[2] == 0x03) {
				text.write(f, 4, (f[1] & 0xff) - 4);
			}
		}
		// Bytes are joined before decoding, so a UTF-8 character split across two frames still
		// decodes whole.
		return new String(text.toByteArray(), StandardCharsets.UTF_8);
	}

	/** Android's SMS store as the app reads it: messages newest first, received ones of type 1; an insert tells the observers. */
	public static class Sms extends ContentProvider {
		/**
		 * Rows are kept newest first, because insert adds at index 0.
		 */
		final List<ContentValues> inbox = new ArrayList<ContentValues>();
		/**
		 * Set by the first query; newSmsIsNotPushedWhileTheAppIsInFront waits on it.
		 */
		boolean queried;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Only an inbox path gives type 1; every other insert path, such as sent, gives type
			// 2.
			values.put("type", uri.getPath().endsWith("/inbox") ? "1" : "2");
			inbox.add(0, values);
			getContext().getContentResolver().notifyChange(Uri.parse("content://sms"), null);
			return Uri.withAppendedPath(uri, String.valueOf(inbox.size()));
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			queried = true;
			MatrixCursor cursor = new MatrixCursor(projection);
			for (int i = 0; i < inbox.size(); i++) {
				// Any non-null selection is taken as a filter on type, with the wanted type in
				// selectionArgs[0]; a null selection returns every row.
				if (selection == null || inbox.get(i).get("type").equals(selectionArgs[0])) {
					// Ids count down from the newest. With three rows, index 0 gets id 3 and the
					// oldest gets id 1, so a later message always has a larger id. The columns are
					// filled in a fixed order and are assumed to match the projection the app asks
					// for.
					cursor.addRow(new Object[] { inbox.size() - i, inbox.get(i).get("address"), inbox.get(i).get("body"),
							inbox.get(i).get("type") });
				}
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
