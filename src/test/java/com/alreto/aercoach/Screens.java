package com.alreto.aercoach;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** What a user does on the screens, for the tests: taps, the log-in, the next screen. */
public class Screens {

	/** Taps the first visible view under root whose text is text; false when none. */
	public static boolean click(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view.performClick();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (click(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** True when a visible view under root shows text. */
	public static boolean shows(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The text of the view with this id under root (a screen's window or a tab's view). */
	public static String text(View root, int id) {
		return text(root.findViewById(id));
	}

	public static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	public static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** How many receivers the app has registered for action. */
	public static long listening(String action) {
		return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(w -> w.intentFilter.hasAction(action)).count();
	}

	/** The dialog in front, if it is showing. */
	public static android.app.Dialog dialog() {
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** Opens the login screen and waits until the app's own start has run (it resets the link after 1 s). */
	public static LoginActivity openLogin() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Watch.pump(3500);
		return login;
	}

	/** Types the account and password, taps login and picks the watch from the sheet. */
	public static void logIn(LoginActivity login, Watch watch, String account, String password) {
		watch.inRange();
		((EditText) login.findViewById(R.id.field_account)).setText(account);
		((EditText) login.findViewById(R.id.field_password)).setText(password);
		((Button) login.findViewById(R.id.btn_login)).performClick();
		Watch.waitFor(() -> dialog() != null, 3000);
		click(dialog().getWindow().getDecorView(), watch.device.getName());
	}

	/** A registered account logged in through the watch: the main screen that opens. */
	public static MainActivity mainScreen(Watch watch) {
		watch.accounts.put("anna", "secret");
		StartExample.startServices();
		LoginActivity login = openLogin();
		logIn(login, watch, "anna", "secret");
		Watch.waitFor(login::isFinishing, 10000);
		return next(login, MainActivity.class);
	}

	/** Opens, as Android would, the screen that from started last. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("not started: " + type.getSimpleName() + ", but " + intent);
		}
		T screen = Robolectric.buildActivity(type, intent).setup().get();
		Watch.pump(200);
		return screen;
	}

	/** Hands the result of screen, which has closed, to from, the screen that started it, as Android would. */
	public static void back(Activity from, Activity screen) {
		if (!screen.isFinishing()) {
			throw new AssertionError(screen.getClass().getSimpleName() + " did not close");
		}
		shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		Watch.pump(200);
	}
}
