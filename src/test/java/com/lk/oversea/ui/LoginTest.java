/*
 * Drives the login flow end to end with the Device rule, which resets the SDK and runs the local
 * server for each test. Accounts are mostly made beforehand by calling requestRegister directly,
 * so the server already knows them. Results are read from the toast text, from the onLoginSuccess
 * lines logged under LK_Platform, and from the DBManager account history. The server's account and
 * mail records show what reached it.
 */
package com.lk.oversea.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lk.oversea.Device;
import com.lk.oversea.db.DBManager;
import com.lk.oversea.db.UserHistory;
import com.lk.oversea.utils.LKHttpRequest;
import com.lk.oversea.utils.LKOverseaConstant;
import com.taldatec.util.Base64;

import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Terms, login main screen, account login, register, password mail. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Rule
	public final Device device = new Device();
	private Activity game;

	@Before
	public void start() throws Exception {
		game = device.startGame();
	}

	/** What the game's login listener received, newest last. */
	static List<String> logins() {
		// Each matching message starts with the 15 characters of "onLoginSuccess:", so
		// substring(15) leaves only the JSON payload that the other helpers parse.
		return ShadowLog.getLogsForTag("LK_Platform").stream().filter(l -> l.msg.startsWith("onLoginSuccess:"))
				.map(l -> l.msg.substring(15)).collect(Collectors.toList());
	}

	static String userOf(int login) throws Exception {
		return new JSONObject(logins().get(login)).getString("userId");
	}

	static void assertLogin(String user, String type) throws Exception {
		List<String> list = logins();
		JSONObject login = new JSONObject(list.get(list.size() - 1));
		assertEquals(user, login.getString("userId"));
		assertFalse(login.getString("token").isEmpty());
		assertEquals(type, login.getJSONObject("extPara").getString("userType"));
	}

	/** The screen is free again: no progress dialog left over it. */
	private void assertOnTop(String name) throws Exception {
		// findViewWithTag searches only the top window, so any dialog above the named view makes
		// this fail, with that window's dump as the message.
		assertTrue(device.dump(), Device.top().findViewWithTag(name) != null);
	}

	/** The game's login button through the terms dialog to the login main screen. */
	static void loginMain(Device device) throws Exception {
		device.click("login");
		device.click("private_item_checkbox");
		device.click("service_item_checkbox");
		device.find("lk_oversea_taldatec_login");
	}

	private void accountLogin(String name, String password) throws Exception {
		device.type("lk_oversea_username", name);
		device.type("lk_oversea_password", password);
		device.click("lk_oversea_login_btn");
	}

	private UserHistory saved(String name) {
		return DBManager.getInstance().queryUserInfos().stream().filter(u -> u.getUsername().equals(name)).findFirst().orElse(null);
	}

	@Test
	public void theTermsThenAnAccountLoginThenAutoLoginByTheRememberedAccount() throws Exception {
		// The account exists on the local server before any screen is shown.
		LKHttpRequest.getInstance().requestRegister(game, "a@example.com", "secret1", 1, LKOverseaConstant.REGISTER_USER);
		device.click("login");
		device.click("private_item_checkbox");
		device.find("service_item_checkbox"); // one box is not enough
		device.click("service_item_checkbox");
		device.click("lk_oversea_taldatec_login");
		accountLogin("A@example.com", "secret1");

		assertLogin("a@example.com", "1");
		assertNull(device.activity(PlatformActivity.class));
		// The history keeps the password Base64-encoded, and keeps it at all because the remember
		// box was left as it started.
		assertEquals("secret1", new String(Base64.decode(saved("a@example.com").getPassword())));

		// the remembered account logs in by itself, without terms or screens
		device.click("login");
		// A second onLoginSuccess with no terms or login screen in between shows the remembered
		// account was used.
		assertEquals(2, logins().size());
		assertNull(device.activity(PlatformActivity.class));

		// and when it fails, the login screen comes back
		device.server.account("a@example.com").pwd = "changed elsewhere";
		device.click("login");
		assertEquals("Wrong password", Device.toast());
		// The count stays at two because the failed automatic login reports nothing to the game's
		// listener.
		assertEquals(2, logins().size());
		device.find("lk_oversea_taldatec_login");
	}

	@Test
	public void theAccountScreenRefusesEmptyFieldsWrongPasswordsAndUnknownAccounts() throws Exception {
		LKHttpRequest.getInstance().requestRegister(game, "a@example.com", "secret1", 1, LKOverseaConstant.REGISTER_USER);
		LKHttpRequest.getInstance().requestRegister(game, "b@example.com", "secret2", 1, LKOverseaConstant.REGISTER_USER);
		DBManager.getInstance().deleteAll();
		device.startGame();
		loginMain(device);
		device.click("lk_oversea_taldatec_login");

		// the history list of this device's accounts fills in the one picked
		device.click("lk_oversea_show_list_account");
		ListView list = (ListView) device.find("lk_oversea_user_list");
		assertEquals(2, list.getCount());
		// The test takes the list's row order from queryUserInfos, so b's row is 0 if b comes
		// first and 1 otherwise.
		int b = DBManager.getInstance().queryUserInfos().get(0).getUsername().equals("b@example.com") ? 0 : 1;
		// performItemClick does not settle, so settle follows to let the pick fill in the name
		// field and hide the list.
		list.performItemClick(list, b, b);
		device.settle();
		assertEquals("b@example.com", ((TextView) device.find("lk_oversea_username")).getText().toString());
		assertEquals(View.GONE, list.getVisibility());

		accountLogin("b@example.com", "");
		assertEquals("Please enter your account and password", Device.toast());
		accountLogin("b@example.com", "secret1");
		assertEquals("Wrong password", Device.toast());
		accountLogin("c@example.com", "secret1");
		assertEquals("This account does not exist", Device.toast());
		// None of the three refusals reached the game's listener, and the login form is still the
		// top window.
		assertTrue(logins().isEmpty());
		assertOnTop("lk_oversea_login_btn");

		// without the remember box the password is not kept, and the next login asks again
		device.click("lk_oversea_rember_password_checkbox");
		accountLogin("b@example.com", "secret2");
		assertLogin("b@example.com", "1");
		// With the box cleared the account is still saved, but with an empty password, so the next
		// login press opens the login screen instead of logging in.
		assertEquals("", saved("b@example.com").getPassword());
		device.click("login");
		device.find("lk_oversea_taldatec_login");
	}

	@Test
	public void registeringLogsTheNewAccountIn() throws Exception {
		loginMain(device);
		device.click("lk_oversea_taldatec_login");
		device.click("lk_oversea_register_btn");
		// The e-mail state mark is fetched once, by tag from the register window's root, and then
		// watched as the username changes.
		View state = device.find("lk_oversea_register_username").getRootView().findViewWithTag("lk_oversea_is_email_state");
		device.type("lk_oversea_register_username", "new.user");
		assertEquals(View.VISIBLE, state.getVisibility());
		// The drawables are compared by constant state because getDrawable returns a new object on
		// each call.
		assertEquals(game.getDrawable(com.netease.dhhzlggkr.R.drawable.lk_sdk_wrong).getConstantState(), state.getBackground().getConstantState());
		device.type("lk_oversea_register_username", "new user@example.com");
		assertEquals("newuser@example.com", ((TextView) device.find("lk_oversea_register_username")).getText().toString());
		assertEquals(game.getDrawable(com.netease.dhhzlggkr.R.drawable.lk_sdk_right).getConstantState(), state.getBackground().getConstantState());
		device.type("lk_oversea_register_password", "secret1");
		device.type("lk_oversea_register_confirm_password", "secret1");
		device.click("lk_oversea_register_confirm");

		assertEquals("Registration successful", Device.toast());
		assertLogin("newuser@example.com", "1");
		assertTrue(device.server.account("newuser@example.com") != null);
		assertEquals("secret1", new String(Base64.decode(saved("newuser@example.com").getPassword())));
		assertNull(device.activity(PlatformActivity.class));
	}

	@Test
	public void registeringRefusesBadInput() throws Exception {
		LKHttpRequest.getInstance().requestRegister(game, "a@example.com", "secret1", 1, LKOverseaConstant.REGISTER_USER);
		loginMain(device);
		device.click("lk_oversea_taldatec_login");
		device.click("lk_oversea_register_btn");
		// Each row is username, password, confirmation and expected toast. All three fields are
		// retyped each round, so no text carries over from the case before.
		String[][] cases = {
				{ "b@example.com", "secret1", "", "Please enter your account and password" },
				{ "b@example.com", "secret1", "secret2", "The two passwords do not match" },
				{ "b.example.com", "secret1", "secret1", "The account must be an e-mail address" },
				{ "b@example.com", "short", "short", "The password must be 6 to 30 characters long" },
				{ "a@example.com", "secret1", "secret1", "This account already exists" } };
		for (String[] c : cases) {
			device.type("lk_oversea_register_username", c[0]);
			device.type("lk_oversea_register_password", c[1]);
			device.type("lk_oversea_register_confirm_password", c[2]);
			device.click("lk_oversea_register_confirm");
			assertEquals(c[0], c[3], Device.toast());
		}
		assertTrue(logins().isEmpty());
		assertNull(device.server.account("b@example.com"));
		assertOnTop("lk_oversea_register_confirm");
	}

	@Test
	public void aForgottenPasswordMailGoesToAKnownAccount() throws Exception {
		LKHttpRequest.getInstance().requestRegister(game, "a@example.com", "secret1", 1, LKOverseaConstant.REGISTER_USER);
		loginMain(device);
		device.click("lk_oversea_taldatec_login");
		device.click("lk_oversea_forget_pwd");
		device.click("lk_oversea_send_confirm");
		assertEquals("Please enter your e-mail address", Device.toast());
		device.type("lk_oversea_username", "c@example.com");
		device.click("lk_oversea_send_confirm");
		// An unknown address fails with the server's code in the toast, and no mail is recorded.
		assertEquals("Could not send the e-mail, code -1201", Device.toast());
		assertTrue(device.server.mails().isEmpty());

		device.type("lk_oversea_username", "a@example.com");
		device.click("lk_oversea_send_confirm");
		assertEquals("An e-mail to reset your password has been sent", Device.toast());
		// Exactly one mail goes out, to the known address, and the screen returns to the account
		// login form.
		assertEquals(List.of("a@example.com"), device.server.mails());
		device.find("lk_oversea_login_btn");
	}
}
