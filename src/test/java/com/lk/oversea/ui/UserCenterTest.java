/*
 * Robolectric tests of the SDK screens reached after login: the user center's buttons per login
 * type, binding a guest to an account, changing the password, logging out, the service and forum
 * screens, and sdkDestory with activity results forwarded to the social sign-in handlers. Each
 * test starts the demo game and logs in through the demo's login button with the helpers below. It
 * then opens screens through LKKoreaPlatform and checks toasts, the shared LKApplicationInfo
 * fields, the local database and the Device rule's in-process server. stop() clears the Facebook
 * property so a sign-in user set in one test does not carry over.
 */
package com.lk.oversea.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lk.oversea.Device;
import com.lk.oversea.db.DBManager;
import com.lk.oversea.external.LKKoreaPlatform;
import com.lk.oversea.listener.LKBindListener;
import com.lk.oversea.utils.LKApplicationInfo;
import com.lk.oversea.utils.LKHttpRequest;
import com.lk.oversea.utils.LKOverseaConstant;
import com.lk.oversea.utils.LKUtils;
import com.taldatec.util.Base64;
import com.taldatec.util.MD5;
import com.taltevel.helper.test.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** User center, bind, change password, log out, service, forum, sdkDestory, onActivityResult. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

	@Rule
	public final Device device = new Device();
	private MainActivity game;

	@Before
	public void start() throws Exception {
		game = device.startGame();
	}

	@After
	public void stop() {
		System.clearProperty("lk.facebook.account");
	}

	/** Logs in from the demo's login button with the login main screen's BUTTON. */
	private void login(String button) throws Exception {
		device.click("login");
		// The privacy and service boxes are ticked only when the saved showItem flag is true, and
		// an absent flag counts as true.
		if (game.getSharedPreferences("lk_oversea_sdk_cfg", 0).getBoolean("showItem", true)) {
			device.click("private_item_checkbox");
			device.click("service_item_checkbox");
		}
		device.click(button);
	}

	private void loginVisitor() throws Exception {
		login("lk_oversea_visitor_login");
		// A guest login needs its warning dialog confirmed.
		device.click("lk_oversea_alertdialog_confirm");
	}

	private void loginAccount(String name, String pwd) throws Exception {
		// The account is registered on the server first (type 1) so the typed name and password
		// are accepted.
		LKHttpRequest.getInstance().requestRegister(game, name, pwd, 1, LKOverseaConstant.REGISTER_USER);
		login("lk_oversea_taldatec_login");
		device.type("lk_oversea_username", name);
		device.type("lk_oversea_password", pwd);
		device.click("lk_oversea_login_btn");
	}

	private void userCenter() throws Exception {
		LKKoreaPlatform.getInstance().userCenter(game);
		// Settles so the user center's activity is running before the test looks for its views.
		device.settle();
	}

	private boolean enabled(String name) throws Exception {
		return device.find(name).isEnabled();
	}

	private boolean shown(String name) throws Exception {
		// find fails with an AssertionError when the view is absent, and that is turned into false
		// here.
		try {
			device.find(name);
			return true;
		} catch (AssertionError e) {
			return false;
		}
	}

	private boolean logged(String tag, String msg) {
		// True if any message logged under the tag starts with the given text.
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.startsWith(msg));
	}

	private String string(String name) {
		// Expected toast texts are read from the app's string resources, so the tests do not
		// depend on their wording.
		return LKUtils.getStringValue(game, name);
	}

	@Test
	public void userCenterButtonsFollowTheLoginType() throws Exception {
		loginAccount("a@example.com", "secret1");
		userCenter();
		// An account login can change its password but not bind, a guest can bind but not change
		// its password, and a Facebook login can do neither.
		assertFalse(enabled("lk_oversea_bind_account"));
		assertTrue(enabled("lk_oversea_modify_pwd"));
		device.click("lk_sdk_oversea_close_btn");

		LKKoreaPlatform.getInstance().logout(game);
		loginVisitor();
		userCenter();
		assertTrue(enabled("lk_oversea_bind_account"));
		assertFalse(enabled("lk_oversea_modify_pwd"));
		device.back();

		LKKoreaPlatform.getInstance().logout(game);
		System.setProperty("lk.facebook.account", "fb@example.com");
		login("lk_oversea_fb_login");
		userCenter();
		assertFalse(enabled("lk_oversea_bind_account"));
		assertFalse(enabled("lk_oversea_modify_pwd"));
	}

	@Test
	public void bindTurnsTheVisitorIntoTheAccount() throws Exception {
		loginVisitor();
		String visitor = LKApplicationInfo.userName;
		// One-element array so the anonymous listener can hand its code back to the test.
		final int[] bound = new int[1];
		LKApplicationInfo.lkBindListener = new LKBindListener() {
			@Override
			public void onSuccess(int code, String message) {
				bound[0] = code;
			}

			@Override
			public void onFail(int code, String message) {
			}
		};
		userCenter();
		device.click("lk_oversea_bind_account");
		// The name is typed in upper case, and the checks below expect it stored in lower case.
		device.type("lk_oversea_username", "B@example.com");
		device.type("lk_oversea_register_password", "secret2");
		device.type("lk_oversea_register_confirm_password", "secret2");
		device.click("lk_oversea_bind_confirm");

		// The bind listener gets code 1, the guest on the server is bound to the new account, and
		// the session switches to that account with the register login type.
		assertEquals(1, bound[0]);
		assertEquals(string("lk_oversea_bind_success"), Device.toast());
		assertEquals("b@example.com", device.server.account(visitor).boundTo);
		assertEquals("b@example.com", LKApplicationInfo.userName);
		assertEquals(LKOverseaConstant.LK_REGISTER_LOGIN, LKApplicationInfo.login_type);
		// The guest stays in the local database, the new account becomes the first stored user,
		// and the SDK screens close.
		assertEquals(visitor, DBManager.getInstance().queryVisitor("2").getUsername());
		assertEquals("b@example.com", DBManager.getInstance().queryUserInfos().get(0).getUsername());
		assertNull(device.activity(PlatformActivity.class));
	}

	@Test
	public void bindRefusesEmptyFieldsOtherPasswordsAndATakenName() throws Exception {
		// Registers the name the guest will later try to take.
		LKHttpRequest.getInstance().requestRegister(game, "taken@example.com", "secret1", 1, LKOverseaConstant.REGISTER_USER);
		loginVisitor();
		userCenter();
		device.click("lk_oversea_bind_account");
		// The checks run in order: empty fields, then unequal passwords, then the name the server
		// already holds; each failure leaves the guest unbound.
		device.click("lk_oversea_bind_confirm");
		assertEquals(string("lk_oversea_usernameorpwd_isnull"), Device.toast());
		device.type("lk_oversea_username", "taken@example.com");
		device.type("lk_oversea_register_password", "secret2");
		device.type("lk_oversea_register_confirm_password", "secret3");
		device.click("lk_oversea_bind_confirm");
		assertEquals(string("lk_oversea_confirmpwd_no_same"), Device.toast());
		device.type("lk_oversea_register_confirm_password", "secret2");
		device.click("lk_oversea_bind_confirm");
		assertEquals(string("lk_oversea_account_is_exits"), Device.toast());
		assertNull(device.server.account(LKApplicationInfo.userName).boundTo);
		assertEquals(LKOverseaConstant.LK_VISITOR_LOGIN, LKApplicationInfo.login_type);
	}

	@Test
	public void changePasswordStoresTheNewOne() throws Exception {
		loginAccount("a@example.com", "secret1");
		userCenter();
		device.click("lk_oversea_modify_pwd");
		assertEquals("a@example.com", ((TextView) device.find("lk_oversea_current_account")).getText().toString());
		device.type("lk_oversea_old_pwd", "secret1");
		device.type("lk_oversea_new_pwd", "secret9");
		device.type("lk_oversea_new_confirm_pwd", "secret9");
		device.click("lk_oversea_confirm_modify");

		assertEquals(string("lk_modify_pwd_success"), Device.toast());
		// The server keeps an MD5 of the name, a space and the password, while the local database
		// keeps the plain new password Base64-encoded.
		assertEquals(MD5.getMD5("a@example.com secret9"), device.server.account("a@example.com").pwd);
		assertEquals("secret9", LKApplicationInfo.password);
		assertEquals("secret9", new String(Base64.decode(DBManager.getInstance().queryUserInfos().get(0).getPassword())));
		// After the change, the user center's logout button can be found again.
		assertTrue(shown("lk_oversea_account_logout"));
	}

	@Test
	public void changePasswordRefusesEmptyShortOtherAndAWrongOldPassword() throws Exception {
		loginAccount("a@example.com", "secret1");
		userCenter();
		device.click("lk_oversea_modify_pwd");
		// Checks run in order: empty input, then new password length ("short" has 5 characters and
		// is refused, "secret9" has 7), then unequal new passwords, and only then the wrong old
		// password, which the server rejects.
		device.click("lk_oversea_confirm_modify");
		assertEquals(string("lk_oversea_input_isnull"), Device.toast());
		device.type("lk_oversea_old_pwd", "wrong1");
		device.type("lk_oversea_new_pwd", "short");
		device.type("lk_oversea_new_confirm_pwd", "short");
		device.click("lk_oversea_confirm_modify");
		assertEquals(string("lk_osersea_password_size_illegal"), Device.toast());
		device.type("lk_oversea_new_pwd", "secret9");
		device.click("lk_oversea_confirm_modify");
		assertEquals(string("lk_oversea_confirmpwd_no_same"), Device.toast());
		device.type("lk_oversea_new_confirm_pwd", "secret9");
		device.click("lk_oversea_confirm_modify");
		assertEquals(string("lk_oversea_oldpwd_error"), Device.toast());
		// The server still holds the original password.
		assertEquals(MD5.getMD5("a@example.com secret1"), device.server.account("a@example.com").pwd);
	}

	@Test
	public void logoutAsksThenTellsTheGame() throws Exception {
		loginAccount("a@example.com", "secret1");
		userCenter();
		device.click("lk_oversea_account_logout");
		// Cancelling the confirmation keeps the session.
		device.click("lk_oversea_alertdialog_cancel");
		assertEquals("a@example.com", LKApplicationInfo.userName);
		device.click("lk_oversea_account_logout");
		device.click("lk_oversea_alertdialog_confirm");

		// Confirming reports onLogoutSuccess, clears the session and the last login type, releases
		// the Facebook and Google sign-ins, hides the floating button and closes the SDK screens.
		assertTrue(logged("LK_Platform", "onLogoutSuccess"));
		assertEquals("", LKApplicationInfo.userName);
		assertEquals(0, LKApplicationInfo.login_type);
		assertEquals(0, LKUtils.lastLoginType(game));
		assertTrue(logged("Facebook", "release"));
		assertTrue(logged("GoogleSignIn", "gooleAuthLogout"));
		assertFalse(shown("lk_sdk_floating_toggle_button"));
		assertNull(device.activity(PlatformActivity.class));
	}

	@Test
	public void serviceScreenCloses() throws Exception {
		LKKoreaPlatform.getInstance().service(game);
		device.settle();
		device.click("lk_sdk_oversea_close_btn");
		assertNull(device.activity(PlatformActivity.class));
	}

	@Test
	public void forumPageGoesBackThenCloses() throws Exception {
		LKKoreaPlatform.getInstance().form(game);
		device.settle();
		// The web view sits two levels inside the lk_webview container.
		WebView web = (WebView) ((ViewGroup) ((ViewGroup) device.find("lk_webview")).getChildAt(0)).getChildAt(0);
		assertEquals(LKUtils.getPropertiesParameter(game, "form_url"), shadowOf(web).getLastLoadedUrl());
		// the user follows a link on the forum page
		shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
		shadowOf(web).pushEntryToHistory("http://127.0.0.1/forum/2");
		device.back();
		// With a page in history, the first back goes back once in the web view, and the second
		// back closes the screen.
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		device.back();
		assertNull(device.activity(LKWebView.class));

		LKKoreaPlatform.getInstance().form(game);
		device.settle();
		// The lk_back button closes the screen as well.
		device.click("lk_back");
		assertNull(device.activity(LKWebView.class));
	}

	@Test
	public void sdkDestoryEndsTheSessionAndActivityResultsAreForwarded() throws Exception {
		loginVisitor();
		DBManager db = DBManager.getInstance();
		// sdkDestory clears the session and replaces the database instance, and showFloatingBar
		// called afterwards shows nothing.
		LKKoreaPlatform.getInstance().sdkDestory();
		LKKoreaPlatform.getInstance().showFloatingBar();
		device.settle();
		assertEquals("", LKApplicationInfo.userName);
		assertEquals(0, LKApplicationInfo.login_type);
		assertNotSame(db, DBManager.getInstance());
		assertFalse(shown("lk_sdk_floating_toggle_button"));

		// The Facebook handler logs both forwarded results, while the Google handler logs only the
		// one with request code 10086.
		shadowOf(game).callOnActivityResult(64206, Activity.RESULT_OK, new Intent());
		shadowOf(game).callOnActivityResult(10086, Activity.RESULT_OK, new Intent());
		assertTrue(logged("Facebook", "onActivityResult 64206"));
		assertTrue(logged("Facebook", "onActivityResult 10086"));
		assertFalse(logged("GoogleSignIn", "onActivityResult 64206"));
		assertTrue(logged("GoogleSignIn", "onActivityResult 10086"));
	}
}
