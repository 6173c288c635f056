package com.alreto.aercoach;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alreto.aercoach.service.MyBleService;
import com.landatia.sdk.ble.BleService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * Starts the app as Android would: the host creates the link services (Robolectric runs neither
 * startService nor bindService by itself), then opens the launcher activity, prints what the
 * screen shows and saves a picture of it as target/start-screen.png.
 * Run: mvn test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	/**
	 * The host's part: the BLE SDK's service, bound by MyBleService, and MyBleService itself,
	 * created and started as the screens' startService does.
	 */
	public static MyBleService startServices() {
		Application app = RuntimeEnvironment.getApplication();
		BleService ble = Robolectric.buildService(BleService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class),
				ble.onBind(new Intent(app, BleService.class)));
		return Robolectric.buildService(MyBleService.class).create().startCommand(0, 1).startCommand(0, 2).get();
	}

	@Test
	public void start() throws Exception {
		startServices();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		android.app.Activity activity = Robolectric.buildActivity(
				Class.forName(launcher.getComponent().getClassName()).asSubclass(android.app.Activity.class),
				launcher).setup().get();
		idleMainLooper();
		View root = activity.getWindow().getDecorView();
		print(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/start-screen.png");
		try (FileOutputStream stream = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("picture: " + out.getAbsolutePath());
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof EditText) {
			EditText field = (EditText) view;
			System.out.println("field: " + field.getHint() + " = " + field.getText());
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
