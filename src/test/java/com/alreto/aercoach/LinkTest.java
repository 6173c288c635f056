package com.alreto.aercoach;

import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LinkTest {

	@Test
	public void logInThroughTheWatch() {
		Watch watch = new Watch("SmartAM-01");
		watch.accounts.put("anna", "secret");
		StartExample.startServices();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Watch.pump(4000);
		watch.inRange();
		((EditText) login.findViewById(R.id.field_account)).setText("anna");
		((EditText) login.findViewById(R.id.field_password)).setText("secret");
		((Button) login.findViewById(R.id.btn_login)).performClick();
		Watch.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 3000);
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "SmartAM-01");
		Watch.waitFor(login::isFinishing, 10000);
		for (byte[] f : watch.frames) System.out.println(com.alreto.tools.Tools.logbyte(f));
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	static boolean click(android.view.View view, String text) {
		if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
			return view.performClick();
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				if (click(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
			}
		}
		return false;
	}
}
