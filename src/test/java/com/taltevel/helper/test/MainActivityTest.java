/*
 * Robolectric test that starts the game through the Device rule before each test, clicks demo
 * buttons by name in one fixed order, and checks each effect in the static User fields or by a
 * line ShadowLog captured under a plugin's tag.
 */
package com.taltevel.helper.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lk.oversea.Device;
import com.taltevel.helper.utils.User;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Rule
	public final Device device = new Device();

	@Before
	public void start() throws Exception {
		device.startGame();
	}

	private static boolean logged(String tag, String start) {
		// True when any line logged under the tag so far starts with the prefix, so earlier lines
		// also count.
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.startsWith(start));
	}

	@Test
	public void theDemoButtonsReachThePlugIn() throws Exception {
		device.click("enterGame");
		assertEquals("player@mail.example", User.userId);
		assertEquals("135001", User.serverId);

		device.click("pay");
		assertTrue(logged("Facebook", "share"));
		device.click("noticeIcon");
		assertTrue(logged("IgaWorks", "showPopUp"));
		device.click("facebook");
		assertTrue(logged("IgaWorks", "setNormalClientPushEvent"));
		device.click("logout");
		assertTrue(logged("LK_Platform", "onLogoutSuccess"));

		device.click("login");
		// There is no assertion here, so this step fails the test only if find throws.
		device.find("private_item_checkbox");
	}
}
