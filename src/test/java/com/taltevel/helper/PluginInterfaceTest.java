/*
 * Exercises PluginInterface through the instance the demo MainActivity holds, read by reflection
 * after device.startGame(). Game-side listeners are dynamic proxies that append each call to
 * heard, so a test can compare the whole callback sequence as one string. The tests cover a
 * visitor login through the demo's login button, role creation, Facebook events, pay, user center
 * and exit, the Naver Cafe popup across pause and resume, and Facebook and Band sharing. Side
 * effects are read from log lines, toasts and started intents.
 */
package com.taltevel.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;

import com.lk.facebook.listener.FBShareListener;
import com.lk.oversea.Device;
import com.taltevel.helper.test.MainActivity;
import com.taltevel.helper.utils.User;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PluginInterfaceTest {

	@Rule
	public final Device device = new Device();
	private MainActivity game;
	/** The instance the demo game holds. */
	private PluginInterface plugin;
	private final List<String> heard = new ArrayList<>();

	@Before
	public void start() throws Exception {
		game = device.startGame();
		// mPluginInterface is private in MainActivity, and reflection reaches the same instance
		// the demo's buttons use.
		Field f = MainActivity.class.getDeclaredField("mPluginInterface");
		f.setAccessible(true);
		plugin = (PluginInterface) f.get(game);
	}

	private static boolean logged(String tag, String text) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
	}

	/** A game's listener that notes each call as "method" or "method:arg". */
	private <T> T listener(Class<T> type) {
		// Each interface method records its name plus its first argument, or just its name when
		// called without arguments; returning null suits the void callbacks used here.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, args) -> {
			heard.add(m.getName() + (args == null ? "" : ":" + args[0]));
			return null;
		}));
	}

	@Test
	public void theDemoLogsInAVisitorThroughThePlugIn() throws Exception {
		// The demo's login button opens the same agreement and visitor dialogs the channel tests
		// use.
		device.click("login");
		device.click("private_item_checkbox");
		device.click("service_item_checkbox");
		device.click("lk_oversea_visitor_login");
		device.click("lk_oversea_alertdialog_confirm");
		assertTrue(logged("LK_Platform", "onLoginSuccess:{\"userId\":\"visitor100001\""));
		// A visitor login carries an empty nickName and userType 2 in extPara, and it also logs
		// AppsFlyer's af_login event.
		assertTrue(logged("LK_Platform", "\"extPara\":{\"nickName\":\"\",\"userType\":\"2\"}"));
		assertTrue(logged("AppsFlyer", "trackEvent af_login"));
	}

	@Test
	public void theGameCallsReachThePlatformAndTheServices() throws Exception {
		// Role creation sets the static server id and logs Facebook's registration-complete event.
		plugin.TALTEVELCreateRole("{\"userName\":\"player@mail.example\",\"serverId\":\"135001\"}");
		assertEquals("135001", User.serverId);
		assertTrue(logged("FacebookAppEvents", "logEvent fb_mobile_complete_registration"));
		Bundle values = new Bundle();
		values.putString("a", "1");
		plugin.TALTEVELFacebookAppEvent(game, "fb_mobile_purchase", values);
		assertTrue(logged("FacebookAppEvents", "logEvent fb_mobile_purchase Bundle[{a=1}]"));

		// a bad ext still pays; the billing stand-in answers unpaid
		plugin.TALTEVELPay(game, "1100", "order-1", "gems", "gem100", "{bad", listener(Listener.PayListener.class));
		device.settle();
		assertEquals("[onPayFailed]", heard.toString());

		plugin.TALTEVELUserCenter(game, "");
		device.settle();
		// The logout button is looked up to show that the user center opened.
		device.find("lk_oversea_account_logout");
		plugin.TALTEVELExit(game, listener(Listener.ExitListener.class));
		device.settle();
		// heard still holds the earlier pay failure, so exit appends onExitSuccess after it.
		assertEquals("[onPayFailed, onExitSuccess]", heard.toString());
	}

	@Test
	public void naverCafeIconFollowsTheGameScreen() throws Exception {
		// The newest controller in device.activities drives the game screen's lifecycle.
		ActivityController<?> screen = device.activities.get(device.activities.size() - 1);
		LkCafeFloating cafe = LkCafeFloating.getInstance(game);
		plugin.OpenNaverCafe();
		assertTrue(cafe.popupWindow.isShowing());
		// Pausing the screen hides the cafe popup and resuming shows it again; closeNaverBar hides
		// it.
		screen.pause();
		assertFalse(cafe.popupWindow.isShowing());
		screen.resume();
		assertTrue(cafe.popupWindow.isShowing());
		plugin.closeNaverBar();
		assertFalse(cafe.popupWindow.isShowing());

		plugin.setCafeFloatingBar(game);
		assertTrue(logged("NaverCafe", "startHome"));
		// A new intent with a push extra reaches the IgaWorks onNewIntent handler.
		screen.newIntent(new Intent().putExtra("push", "1"));
		assertTrue(logged("IgaWorks", "onNewIntent"));
	}

	@Test
	public void sharesByTypeAndBandOnlyWhenInstalled() throws Exception {
		// Four shares are made: a link share, an image from a missing file, an empty string and
		// broken JSON. Only three listener calls are heard, and the toast asking to install
		// Facebook is shown.
		plugin.facebookShare(game, "{\"shareType\":\"1\",\"linkUrl\":\"https://game.example/e\",\"shareTitle\":\"t\"}", listener(FBShareListener.class));
		plugin.facebookShare(game, "{\"imagePath\":\"/no/such.png\"}", listener(FBShareListener.class));
		plugin.facebookShare(game, "", listener(FBShareListener.class));
		plugin.facebookShare(game, "{bad", listener(FBShareListener.class));
		device.settle();
		assertTrue(logged("Facebook", "share link=https://game.example/e image= title=t"));
		assertTrue(logged("Facebook", "share picture=null"));
		assertEquals("[onShareSuccess, onShareFailed, onShareFailed]", heard.toString());
		assertEquals("Please Install Facebook app", Device.toast());

		plugin.bandShare(game, "hello");
		device.settle();
		assertEquals("請安裝bank app", Device.toast());
		// Without the Band package, bandShare only toasts and starts nothing.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		PackageInfo band = new PackageInfo();
		band.packageName = "com.nhn.android.band";
		shadowOf(game.getPackageManager()).installPackage(band);
		// Once the package is installed, the text comes back unchanged from the started intent's
		// query, so &, +, = and # survive encoding; the route parameter is fixed.
		plugin.bandShare(game, "Q&A: 1+1=2 #win");
		Uri post = shadowOf(game).getNextStartedActivity().getData();
		assertEquals("Q&A: 1+1=2 #win", post.getQueryParameter("text"));
		assertEquals("www.bloter.net", post.getQueryParameter("route"));
	}
}
