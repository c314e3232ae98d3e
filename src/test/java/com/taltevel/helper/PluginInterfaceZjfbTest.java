/*
 * Drives PluginInterface_zjfb, the entry a Unity game calls, with game listeners built as
 * recording proxies. start() launches a plain activity, makes it UnityPlayer.currentActivity and
 * inits with gameId 187, so heard always begins with the init callback and later callbacks follow
 * from index 1. The tests cover a visitor login, the IgaWorks pop-up, logout and exit, and pay
 * with a bad and an empty ext.
 */
package com.taltevel.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.lk.oversea.Device;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PluginInterfaceZjfbTest {

	@Rule
	public final Device device = new Device();
	private Activity game;
	private final PluginInterface_zjfb plugin = new PluginInterface_zjfb();
	private final List<String> heard = new ArrayList<>();

	/** The zjfb game: a Unity player's activity that inits the entry with its game id. */
	@Before
	public void start() throws Exception {
		game = device.launch(new Intent().setClassName(RuntimeEnvironment.getApplication(), Activity.class.getName()));
		// currentActivity is set before init, as a Unity player would have it.
		UnityPlayer.currentActivity = game;
		plugin.TALTEVELInit(game, "{\"gameId\":\"187\"}", listener(Listener.InitListener.class));
		device.settle();
	}

	/** A game's listener that notes each call as "method" or "method:arg". */
	private <T> T listener(Class<T> type) {
		// Records each call's name and first argument in heard; null is returned for the void
		// callbacks.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, args) -> {
			heard.add(m.getName() + (args == null ? "" : ":" + args[0]));
			return null;
		}));
	}

	@Test
	public void theZjfbGameInitsLogsInAndOut() throws Exception {
		plugin.TALTEVELLogin(game, "135001", listener(Listener.LoginListener.class));
		device.settle();
		device.click("private_item_checkbox");
		device.click("service_item_checkbox");
		device.click("lk_oversea_visitor_login");
		device.click("lk_oversea_alertdialog_confirm");
		// Init reports the user-center and logout-UI flags as JSON, and the login result follows
		// it.
		assertEquals("onInitSuccess:{\"hasUserCenter\":true,\"hasLogoutUI\":false}", heard.get(0));
		assertTrue(heard.get(1), heard.get(1).startsWith("onLoginSuccess:{\"userId\":\"visitor100001\""));

		plugin.showPopUpWindow("dhhgglogin");
		device.settle();
		assertTrue(ShadowLog.getLogsForTag("IgaWorks").stream().anyMatch(l -> l.msg.equals("showPopUp dhhgglogin")));
		// Logout and exit answer through their own listeners and are appended after init and
		// login.
		plugin.TALTEVELLogout(game, "", listener(Listener.LogoutListener.class));
		plugin.TALTEVELExit(game, listener(Listener.ExitListener.class));
		device.settle();
		assertEquals("[onLogoutSuccess, onExitSuccess]", heard.subList(2, heard.size()).toString());
	}

	@Test
	public void payWithABadExtFailsBeforeGooglePlayAndOtherwiseIsHeard() throws Exception {
		// Entering a game first gives the pay a user and a server.
		plugin.TALTEVELEnterGame("{\"userName\":\"player@mail.example\",\"serverId\":\"135001\"}");
		// Broken ext JSON fails before Google Play: onPayFailed is heard at index 1, after init,
		// and no begin google pay line is logged.
		plugin.TALTEVELPay(game, "1100", "order-1", "gems", "gem100", "{bad", listener(Listener.PayListener.class));
		device.settle();
		assertEquals("onPayFailed", heard.get(1));
		assertFalse(ShadowLog.getLogsForTag("googleplay").stream().anyMatch(l -> l.msg.startsWith("begin google pay")));
		// An empty ext also ends in onPayFailed, at index 2.
		plugin.TALTEVELPay(game, "1100", "order-1", "gems", "gem100", "", listener(Listener.PayListener.class));
		device.settle();
		assertEquals("onPayFailed", heard.get(2));
	}
}
