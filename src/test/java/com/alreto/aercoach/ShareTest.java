/*
 * Logs in, opens the heart tab and, for each platform on the share sheet, checks that the started
 * intent targets that platform's app. It also checks that the attached image decodes to the size
 * of the tab's root view. Native graphics mode is set so the screen is drawn into a real bitmap
 * and the decoded size can be compared.
 */
package com.alreto.aercoach;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;

import com.alreto.aercoach.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The share sheet hands the screen's picture to each platform's app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

	@Test
	public void heartTabSharesItsPictureToWeChatMomentsAndQQ() throws Exception {
		MainActivity main = Screens.mainScreen(new Watch("SmartAM-01"));
		main.findViewById(R.id.offic_text).performClick();
		Watch.pump(200);
		View heart = main.heartMain.view;
		// Each row pairs the label shown on the sheet with the package the send intent must name;
		// the first two rows go to the same package.
		String[][] platforms = { { "微信", "com.tencent.mm" }, { "朋友圈", "com.tencent.mm" }, { "QQ", "com.tencent.mobileqq" } };
		for (String[] platform : platforms) {
			// The sheet is opened again for each platform, and the picture is checked against the
			// view on every pass.
			heart.findViewById(R.id.nav_btn_right2).performClick();
			assertTrue(Screens.click(Screens.dialog().getWindow().getDecorView(), platform[0]));
			Intent share = shadowOf(main).getNextStartedActivity();
			// Joining action and package into one string lets a single assertion show both on
			// failure.
			assertEquals(Intent.ACTION_SEND + " " + platform[1], share.getAction() + " " + share.getPackage());
			// the picture as the platform's app reads it (its stream is left open: closing needs java.io opened to Robolectric)
			Bitmap picture = BitmapFactory.decodeStream(main.getContentResolver().openInputStream((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)));
			View screen = heart.findViewById(R.id.rootview);
			assertEquals(screen.getWidth() + "x" + screen.getHeight(), picture.getWidth() + "x" + picture.getHeight());
		}
		// The WeChat entry screen is expected to close as soon as it is set up.
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
	}
}
