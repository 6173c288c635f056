/*
 * Drives the log-in screen and the link service under Robolectric against a simulated watch, and
 * checks what the app stores, sends and shows. The tests work the screens through the Screens
 * helpers and let queued work run with Watch.pump or Watch.waitFor. They then read the results
 * from three places: the frames the watch recorded, the preferences file from user(), and the
 * front dialog from alert(). Robolectric gives each test fresh preferences, so a saved account
 * exists only when a test writes one first.
 */
package com.alreto.aercoach;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.EditText;

import com.alreto.aercoach.service.MyBleService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.alreto.aercoach.Screens.text;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class LinkTest {

	@Test
	public void startFillsTheSavedAccountAndAsksBeforeLeaving() {
		// The account is saved before the activity is built, so the screen's own start can read it
		// into the two fields.
		user().edit().putString("username", "anna").putString("password", "secret").commit();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("anna", text(login, R.id.field_account));
		assertEquals("secret", text(login, R.id.field_password));

		// A back key with no open dialog must not close the screen at once; it only raises the
		// exit question.
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(login.getString(R.string.is_exit), alert());
		assertFalse(login.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The finish that the positive button triggers is posted to the main looper, so it has to
		// be run before isFinishing can turn true.
		idleMainLooper();
		assertTrue(login.isFinishing());
	}

	@Test
	public void logInThroughTheWatch() {
		Watch watch = new Watch("SmartAM-01");
		MainActivity main = Screens.mainScreen(watch);
		// linked: the time sync, then the anti-lost state, before the login frames
		assertEquals(0xC3, watch.frames.get(0)[0] & 0xff);
		assertEquals(0xCE, watch.frames.get(1)[0] & 0xff);
		// the watch took account and password from the frames (it answered 05), and the account is kept
		assertEquals("anna", com.alreto.tools.Tools.username);
		assertEquals("anna", user().getString("username", null));
		assertEquals("secret", user().getString("password", null));
		assertFalse(main.isFinishing());
	}

	@Test
	public void logInRefusedOrNoWatch() {
		Watch watch = new Watch("SmartAM-01");
		// The watch holds only anna with secret, so bob fails on the account and anna with wrong
		// fails on the password.
		watch.accounts.put("anna", "secret");
		StartExample.startServices();
		LoginActivity login = Screens.openLogin();

		// no watch in range: the searching message
		login.findViewById(R.id.btn_login).performClick();
		Watch.waitFor(() -> "正在搜寻手表...".equals(ShadowToast.getTextOfLatestToast()), 2000);

		// an account the watch doesn't hold
		Screens.logIn(login, watch, "bob", "secret");
		Watch.waitFor(() -> login.getString(R.string.username_error).equals(alert()), 10000);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// linked now: a second try goes out without the sheet
		((EditText) login.findViewById(R.id.field_account)).setText("anna");
		((EditText) login.findViewById(R.id.field_password)).setText("wrong");
		login.findViewById(R.id.btn_login).performClick();
		Watch.waitFor(() -> login.getString(R.string.password_error).equals(alert()), 5000);
		assertFalse(login.isFinishing());
		// A refused log-in must leave no saved account. The fresh preferences of this test would
		// otherwise hold none, so any value here was written by the failed tries.
		assertNull(user().getString("username", null));
	}

	@Test
	public void linkServiceListensOnceAndLetsGoAtItsEnd() {
		new Watch("SmartAM-01");
		MyBleService service = StartExample.startServices();
		Watch.pump(200);
		// Bluetooth comes on again while no watch is linked: the service searches again, listening once
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		Watch.pump(200);
		// Exactly one receiver is expected; a service that registered again on each Bluetooth-on
		// broadcast would count two or more.
		assertEquals(1, Screens.listening("com.landatia.sdk.ble.gatt_connected"));

		service.onDestroy();
		// The three counts are summed, so any receiver the service left registered for any of the
		// three actions fails the test.
		assertEquals(0, Screens.listening("com.landatia.sdk.ble.gatt_connected") + Screens.listening("com.example.communication.RECEIVER22")
				+ Screens.listening(BluetoothAdapter.ACTION_STATE_CHANGED));
		assertTrue(shadowOf(service.getContentResolver()).getContentObservers(Uri.parse("content://sms")).isEmpty());
		// Robolectric lists the connections the app has unbound; exactly one means the service let
		// its single binding go when destroyed.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
	}

	static SharedPreferences user() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("smartam_user", Context.MODE_PRIVATE);
	}

	/** The message of the alert in front, or null. */
	static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returning null once the dialog is dismissed lets Watch.waitFor poll this until a new
		// message shows.
		return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
	}
}
