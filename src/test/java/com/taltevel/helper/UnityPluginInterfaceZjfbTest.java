/*
 * Drives UnityPluginInterface_zjfb, the entry that answers Unity game objects by name instead of
 * listeners. Each answer is logged under the Unity tag as UnitySendMessage object.method message,
 * and sent() turns those lines into the list the asserts compare. start() makes the launched
 * activity UnityPlayer.currentActivity and inits for GameObj, so the init message is always the
 * first one sent.
 */
package com.taltevel.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.lk.oversea.Device;
import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityPluginInterfaceZjfbTest {

	@Rule
	public final Device device = new Device();
	private Activity game;
	private final UnityPluginInterface_zjfb plugin = new UnityPluginInterface_zjfb();

	/** Unity: the player's activity is current, then the game object inits the entry. */
	@Before
	public void start() throws Exception {
		game = device.launch(new Intent().setClassName(RuntimeEnvironment.getApplication(), Activity.class.getName()));
		UnityPlayer.currentActivity = game;
		plugin.TALTEVELInit("GameObj", "{}");
		device.settle();
	}

	/** What the game objects received: "object.method message". */
	private static List<String> sent() {
		// Strips the UnitySendMessage prefix so that entries read "object.method message".
		return ShadowLog.getLogsForTag("Unity").stream().map(l -> l.msg.replace("UnitySendMessage ", "")).collect(Collectors.toList());
	}

	@Test
	public void unityHearsInitLoginLogoutAndExit() throws Exception {
		plugin.TALTEVELLogin("GameObj", "");
		device.settle();
		device.click("private_item_checkbox");
		device.click("service_item_checkbox");
		device.click("lk_oversea_visitor_login");
		device.click("lk_oversea_alertdialog_confirm");
		// Each message is JSON with a state and a msg, and msg holds the platform's own JSON as an
		// escaped string.
		assertEquals("GameObj.onInitFinish {\"state\":\"SUCCESS\",\"msg\":\"{\\\"hasUserCenter\\\":true,\\\"hasLogoutUI\\\":false}\"}", sent().get(0));
		assertTrue(sent().get(1), sent().get(1).startsWith("GameObj.onLoginFinish {\"state\":\"SUCCESS\",\"msg\":\"{\\\"userId\\\":\\\"visitor100001\\\""));

		plugin.TALTEVELUserCenter("");
		device.settle();
		// The logout button is looked up to show that the user center opened.
		device.find("lk_oversea_account_logout");
		plugin.TALTEVELLogout("GameObj", "");
		plugin.TALTEVELExit("GameObj");
		device.settle();
		// Logout and exit answer SUCCESS with an empty msg, in call order after init and login.
		assertEquals("GameObj.onLogoutFinish {\"state\":\"SUCCESS\",\"msg\":\"\"}", sent().get(2));
		assertEquals("GameObj.onExitFinish {\"state\":\"SUCCESS\",\"msg\":\"\"}", sent().get(3));
	}

	@Test
	public void sharesAndPayAnswerTheirObjectAndBadInputFails() throws Exception {
		// facebookShare names its own object and method, here Share.done, and answers with a plain
		// success or fail rather than a state JSON.
		plugin.facebookShare("Share", "done", "{\"shareType\":\"1\",\"linkUrl\":\"https://game.example/e\"}");
		plugin.facebookShare("Share", "done", "{\"imagePath\":\"/no/such.png\"}");
		plugin.facebookShare("Share", "done", "{bad");
		plugin.TALTEVELPay("GameObj", "1100", "order-1", "gems", "gem100", "{bad");
		device.settle();
		// subList(1, ...) skips the init message; the bad pay answers GameObj.onPayFinish with
		// FAILED.
		assertEquals("[Share.done success, Share.done fail, Share.done fail, GameObj.onPayFinish {\"state\":\"FAILED\",\"msg\":\"\"}]",
				sent().subList(1, sent().size()).toString());
		assertEquals("Please Install The Facebook App", com.lk.oversea.Device.toast());

		// googleGcm false writes isOpenGcm false in koreaoksdk; the read defaults to true, so a
		// missing key would fail the check.
		plugin.googleGcm("false");
		assertFalse(game.getSharedPreferences("koreaoksdk", 0).getBoolean("isOpenGcm", true));
	}
}
