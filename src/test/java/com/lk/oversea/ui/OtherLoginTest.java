/*
 * Robolectric tests that drive the SDK's login main screen through the Device rule's clicks and
 * check the results with helpers shared with LoginTest. They cover guest login with its warning
 * dialog, a guest already bound to an account, Facebook and Google sign-in, a screen rotation, a
 * stopped server, and auto-login by the last login type. Each test starts the game in start(),
 * calls loginMain before clicking a login button, and reads the reported logins with logins(),
 * userOf and assertLogin. The Facebook and Google sign-ins succeed only while the
 * lk.facebook.account or lk.google.account system property names a user, so stop() clears both.
 */
package com.lk.oversea.ui;

import static com.lk.oversea.ui.LoginTest.assertLogin;
import static com.lk.oversea.ui.LoginTest.loginMain;
import static com.lk.oversea.ui.LoginTest.logins;
import static com.lk.oversea.ui.LoginTest.userOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContextWrapper;
import android.widget.TextView;

import com.lk.oversea.Device;
import com.lk.oversea.db.DBManager;
import com.lk.oversea.utils.LKHttpRequest;
import com.lk.oversea.utils.LKOverseaConstant;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Visitor, Facebook and Google login, and auto-login by the last of them. */
@RunWith(RobolectricTestRunner.class)
public class OtherLoginTest {

	@Rule
	public final Device device = new Device();
	private Activity game;

	@Before
	public void start() throws Exception {
		// The started game is kept for calls that need an activity, such as the server requests in
		// the bound-guest test.
		game = device.startGame();
	}

	@After
	public void stop() {
		// System properties live for the whole JVM, so a property left set would let the next
		// test's social sign-in succeed.
		System.clearProperty("lk.facebook.account");
		System.clearProperty("lk.google.account");
	}

	/**
	 * Finds the view by its resource name and returns its text; the cast fails if that view is not
	 * a TextView.
	 */
	private String text(String name) throws Exception {
		return ((TextView) device.find(name)).getText().toString();
	}

	@Test
	public void aVisitorIsWarnedOnceThenRegisteredThenLoggedInAgain() throws Exception {
		loginMain(device);
		device.click("lk_oversea_visitor_login");
		// The first guest click only shows the warning, and cancelling it must report no login.
		assertTrue(text("lk_oversea_alertdialog_message").startsWith("A guest account is kept only on this device"));
		device.click("lk_oversea_alertdialog_cancel");
		assertTrue(logins().isEmpty());
		device.click("lk_oversea_visitor_login");
		device.click("lk_oversea_alertdialog_confirm");

		// The confirmed second attempt registers and logs in the first guest with login type "2",
		// closes the SDK screens and stores the guest locally.
		assertLogin("visitor100001", "2");
		assertNull(device.activity(PlatformActivity.class));
		assertEquals("visitor100001", DBManager.getInstance().queryVisitor("1").getUsername());

		// no alert now, and the stored visitor is logged in rather than a new one made
		device.click("login");
		device.click("lk_oversea_visitor_login");
		// The stored guest is logged in again and no new account is made, so exactly two logins
		// are reported.
		assertEquals(2, logins().size());
		assertLogin("visitor100001", "2");
		assertNull(device.server.account("visitor100002"));
	}

	@Test
	public void aBoundVisitorIsShownItsAccountAndSentToTheAccountLogin() throws Exception {
		// Registers a guest (type 2) on the server and binds it to an email account, then wipes
		// the local database so the restarted game learns of the guest only from the server.
		LKHttpRequest.getInstance().requestRegister(game, "examplevendor", "examplevendor", 2, LKOverseaConstant.REGISTER_USER);
		LKHttpRequest.getInstance().requestBindAccount(game, "visitor100001", "bound@example.com", "secret1", LKOverseaConstant.BIND_ACCOUNT);
		DBManager.getInstance().deleteAll();
		device.startGame();
		loginMain(device);
		device.click("lk_oversea_visitor_login");
		device.click("lk_oversea_alertdialog_confirm");

		// Instead of logging in, the guest flow shows the bound account and then the account login
		// screen; find fails the test if that screen's button is missing.
		assertEquals("bound@example.com", text("lk_oversea_bind_account"));
		device.click("lk_oversea_showbindaccount_confirm");
		device.find("lk_oversea_login_btn");
		assertTrue(logins().isEmpty());
	}

	@Test
	public void facebookLogsInTheAccountTiedToItsUser() throws Exception {
		System.setProperty("lk.facebook.account", "kim");
		loginMain(device);
		device.click("lk_oversea_fb_login");

		// userOf(0) reads the user of the first reported login, and the server must hold that
		// account.
		String user = userOf(0);
		assertTrue(user.startsWith("facebook_") && device.server.account(user) != null);
		assertLogin(user, "3");
		assertNull(device.activity(PlatformActivity.class));

		// A second Facebook sign-in logs in the same account again rather than making another.
		device.click("login");
		device.click("lk_oversea_fb_login");
		assertLogin(user, "3");
	}

	@Test
	public void googleLogsInTheAccountTiedToItsUser() throws Exception {
		System.setProperty("lk.google.account", "kim");
		loginMain(device);
		device.click("lk_oversea_gp_login");

		String user = userOf(0);
		assertTrue(user.startsWith("google_") && device.server.account(user) != null);
		assertLogin(user, "4");
		assertNull(device.activity(PlatformActivity.class));
	}

	@Test
	public void theGuestAlertComesUpOnTheScreenMadeAnewWhenItTurns() throws Exception {
		loginMain(device);
		device.click("lk_oversea_visitor_login");
		// Recreates the topmost activity as a rotation would, then settles so the new instance is
		// running.
		device.activities.get(device.activities.size() - 1).recreate();
		device.settle();
		device.click("lk_oversea_visitor_login");
		// The guest alert must belong to the new activity, not the destroyed one.
		assertSame(device.activity(), ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
		device.click("lk_oversea_alertdialog_confirm");
		assertLogin("visitor100001", "2");
	}

	@Test
	public void withTheServerDownAGuestOrFacebookLoginFailsAndFreesTheScreen() throws Exception {
		loginMain(device);
		device.server.stop();
		device.click("lk_oversea_visitor_login");
		device.click("lk_oversea_alertdialog_confirm");
		// Each failure shows a toast and leaves the account login button on top so another way can
		// be tried; the dump is the message if the button is missing.
		assertEquals("Login failed. ", Device.toast());
		assertNotNull(device.dump(), Device.top().findViewWithTag("lk_oversea_taldatec_login"));
		System.setProperty("lk.facebook.account", "kim");
		device.click("lk_oversea_fb_login");
		assertEquals("Login failed. 0", Device.toast());
		assertNotNull(device.dump(), Device.top().findViewWithTag("lk_oversea_taldatec_login"));
		assertTrue(logins().isEmpty());
	}

	@Test
	public void aFailedSignInKeepsTheLoginScreen() throws Exception {
		loginMain(device);
		// No account property is set, so both social sign-ins fail.
		device.click("lk_oversea_fb_login");
		assertEquals("Login failed. ", Device.toast());
		device.click("lk_oversea_gp_login");
		assertEquals("Login failed. ", Device.toast());
		device.find("lk_oversea_taldatec_login");
		assertTrue(logins().isEmpty());
	}

	@Test
	public void autoLoginByTheLastTypeAndBackToTheLoginScreenWhenItFails() throws Exception {
		// the account screen's remember box (ticked) is what turns auto-login on
		loginMain(device);
		device.click("lk_oversea_taldatec_login");
		device.click("lk_sdk_oversea_close_btn");
		device.click("lk_oversea_visitor_login");
		device.click("lk_oversea_alertdialog_confirm");
		// With the remember box ticked by the earlier visit, the demo's login button logs the last
		// guest in without any screen.
		device.click("login");
		assertEquals(2, logins().size());
		assertLogin("visitor100001", "2");
		assertNull(device.activity(PlatformActivity.class));
		// Changing the server's stored password makes the next auto-login fail and fall back to
		// the login screen.
		device.server.account("visitor100001").pwd = "changed";
		device.click("login");
		assertEquals("Login failed. ", Device.toast());
		device.find("lk_oversea_taldatec_login");

		String[][] kinds = { { "lk.facebook.account", "lk_oversea_fb_login", "3" }, { "lk.google.account", "lk_oversea_gp_login", "4" } };
		for (String[] kind : kinds) {
			System.setProperty(kind[0], "kim");
			device.click(kind[1]);
			// After the social sign-in n logins are reported, that sign-in being the one at n - 1;
			// auto-login must add one more for the same user with that type.
			int n = logins().size();
			device.click("login");
			assertEquals(n + 1, logins().size());
			assertLogin(userOf(n - 1), kind[2]);
			assertNull(device.activity(PlatformActivity.class));
			// With the property cleared, auto-login fails, adds no login and leaves the login
			// screen.
			System.clearProperty(kind[0]);
			device.click("login");
			assertEquals(n + 1, logins().size());
			device.find("lk_oversea_taldatec_login");
		}
	}
}
