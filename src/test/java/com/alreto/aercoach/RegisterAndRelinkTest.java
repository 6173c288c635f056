/*
 * Drives the register screen and the reconnection to a watch that is already saved, against a
 * simulated watch whose replies can be overridden per frame. registerOnTheWatch goes from log-in
 * to register, picks the watch from the sheet, and checks both a refused and an accepted account
 * in the watch's account map. savedWatchLinksAgain stores the watch's address before the services
 * start, then follows the link through its whole course. That course runs through linking up
 * without the sheet, resending a refused settings frame, a dropped link, and a save made while
 * unlinked.
 */
package com.alreto.aercoach;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import com.alreto.aercoach.set.UnitSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterAndRelinkTest {

	@Test
	public void registerOnTheWatch() {
		Watch watch = new Watch("SmartAM-01");
		watch.accounts.put("anna", "secret");
		StartExample.startServices();
		LoginActivity login = Screens.openLogin();
		login.findViewById(R.id.btn_register).performClick();
		// Screens.next fails unless the register tap started RegisterActivity.
		RegisterActivity register = Screens.next(login, RegisterActivity.class);

		// The watch becomes visible only now, so the sheet that the finish tap opens lists it.
		watch.inRange();
		type(register, "anna", "other");
		register.findViewById(R.id.btn_register_finish).performClick();
		Watch.waitFor(() -> Screens.dialog() != null, 3000);
		Screens.click(Screens.dialog().getWindow().getDecorView(), watch.device.getName());
		Watch.waitFor(() -> register.getString(R.string.the_watch_has_been_registered).equals(LinkTest.alert()), 10000);
		// The watch keeps anna's first password, so the refused registration changed nothing.
		assertEquals("secret", watch.accounts.get("anna"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		type(register, "bob", "pw");
		register.findViewById(R.id.btn_register_finish).performClick();
		Watch.waitFor(register::isFinishing, 5000);
		assertEquals("pw", watch.accounts.get("bob"));
		// A finished registration opens log-in with the new account and password already filled
		// in.
		LoginActivity back = Screens.next(register, LoginActivity.class);
		assertEquals("bob", Screens.text(back, R.id.field_account));
		assertEquals("pw", Screens.text(back, R.id.field_password));
	}

	@Test
	public void savedWatchLinksAgain() {
		Watch watch = new Watch("SmartAM-01") {
			@Override
			public List<byte[]> answer(byte[] f) {
				// Every frame starting 0xCB gets FE 03 as its reply, and all other frames get the
				// normal answers.
				return (f[0] & 0xff) == 0xCB ? Arrays.asList(frame(0xFE, 0x03)) : super.answer(f);
			}
		};
		RuntimeEnvironment.getApplication().getSharedPreferences("smartam", Context.MODE_PRIVATE).edit()
				.putString("blemac", watch.address).commit();
		StartExample.startServices();
		UnitSelectActivity units = Robolectric.buildActivity(UnitSelectActivity.class).setup().get();
		String linked = units.getString(R.string.bluetooth_is_connected);
		String unlinked = units.getString(R.string.bluetooth_has_been_disconnected);
		// the watch speaks before the app has asked it anything: the frame is let by
		Watch.waitFor(() -> watch.gatt != null, 10000);
		// The frame is sent only once the link exists (gatt set), since it has to travel over that
		// link.
		watch.send(Watch.frame(0xE6, 0x04, 5, 2));

		// linked without the sheet: the time sync and anti-lost frames went out, the screen is told
		Watch.waitFor(() -> linked.equals(ShadowToast.getTextOfLatestToast()) && !watch.sent(0xCE).isEmpty(), 20000);
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(0xC3, watch.frames.get(0)[0] & 0xff);

		// a settings frame answered FE 03 goes out again three times, then no more
		Screens.click(units.getWindow().getDecorView(), units.getString(R.string.save));
		Watch.pump(1500);
		// Four frames means the first send plus three resends.
		assertEquals(4, watch.sent(0xCB).size());
		// The loading dialog is still up after the resends stop; the later drop is what closes it.
		assertNotNull(Screens.dialog());

		// the link drops and the watch stays away: the screen is told, its loading dialog closes
		shadowOf(watch.device).setGattConnectionInterceptor(gatt -> { });
		watch.drop();
		Watch.waitFor(() -> Screens.dialog() == null, 3000);
		assertEquals(unlinked, ShadowToast.getTextOfLatestToast());

		// a save with no link: the screen is told (30000), the dialog closes, nothing is written
		int toasts = ShadowToast.shownToastCount();
		Screens.click(units.getWindow().getDecorView(), units.getString(R.string.save));
		assertNotNull(Screens.dialog());
		Watch.waitFor(() -> Screens.dialog() == null, 3000);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(unlinked, ShadowToast.getTextOfLatestToast());
		// Still four 0xCB frames, so the save with no link sent nothing to the watch.
		assertEquals(4, watch.sent(0xCB).size());
	}

	private static void type(RegisterActivity register, String account, String password) {
		((EditText) register.findViewById(R.id.field_account)).setText(account);
		((EditText) register.findViewById(R.id.field_password)).setText(password);
	}
}
