package com.alreto.aercoach;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LinkTest {

	@Test
	public void logInThroughTheWatch() {
		Watch watch = new Watch("SmartAM-01");
		MainActivity main = Screens.mainScreen(watch);
		assertEquals("anna", com.alreto.tools.Tools.username);
		assertEquals(0xC3, watch.frames.get(0)[0] & 0xff);
	}
}
