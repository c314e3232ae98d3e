/*
 * Robolectric tests of SDK init, covering three cases. Restarting the game fetches the accounts
 * the server holds for this device into the local database. A failing fetch is retried a fixed
 * number of times. An empty app id makes init report failure to its listener.
 */
package com.lk.oversea.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lk.oversea.Device;
import com.lk.oversea.db.DBManager;
import com.lk.oversea.db.UserHistory;
import com.lk.oversea.external.LKKoreaPlatform;
import com.lk.oversea.listener.LKInitListener;
import com.taldatec.util.Base64;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LKSDKInitTest {

	@Rule
	public final Device device = new Device();

	@Test
	public void initFetchesTheAccountsOfThisDeviceIntoTheLocalDb() throws Exception {
		Activity game = device.startGame();
		// Starting the game runs init, which logs its success under LK_Platform.
		assertTrue(ShadowLog.getLogsForTag("LK_Platform").stream().anyMatch(l -> l.msg.startsWith("onInitSuccess:")));
		// Registers a guest (type 2) and an account (type 1) on the server, then empties the local
		// database so the restart must fetch both.
		LKHttpRequest.getInstance().requestRegister(game, "examplevendor", "examplevendor", 2, LKOverseaConstant.REGISTER_USER);
		LKHttpRequest.getInstance().requestRegister(game, "a@example.com", "secret1", 1, LKOverseaConstant.REGISTER_USER);
		DBManager.getInstance().deleteAll();

		device.startGame();

		UserHistory visitor = DBManager.getInstance().queryVisitor("1");
		assertEquals("visitor100001", visitor.getUsername());
		// The local record holds the server's password Base64-encoded.
		assertEquals(device.server.account("visitor100001").pwd, new String(Base64.decode(visitor.getPassword())));
		List<UserHistory> accounts = DBManager.getInstance().queryUserInfos();
		assertEquals(1, accounts.size());
		assertEquals("a@example.com", accounts.get(0).getUsername());
	}

	@Test
	public void aFailingHistoryRequestIsTriedThreeTimesMoreOnly() throws Exception {
		Activity game = device.startGame();
		long before = ShadowLog.getLogsForTag("LKServer").size();
		// the server cannot open a request signed under another app key, so each one fails
		LKKoreaPlatform.getInstance().init(game, LKApplicationInfo.appId, "another key", null);
		device.settle();
		// Four requests reach the server: the first one plus three retries.
		assertEquals(before + 4, ShadowLog.getLogsForTag("LKServer").size());
	}

	@Test
	public void initWithoutAnAppIdFails() throws Exception {
		final int[] codes = new int[2];
		Activity game = device.startGame();
		// a device with local accounts asks the server for none (a failing request would be retried for ever)
		UserHistory user = new UserHistory();
		user.setUsername("a@example.com");
		DBManager.getInstance().add(user);
		// With an empty app id, onFail gets -1 and onSuccess is never called, leaving its slot at
		// 0.
		LKKoreaPlatform.getInstance().init(game, "", "fasfafafasf", new LKInitListener() {
			@Override
			public void onSuccess(int code, String message) {
				codes[0] = code;
			}

			@Override
			public void onFail(int code, String message) {
				codes[1] = code;
			}

			@Override
			public void onLogout(int code, String message) {
			}
		});
		assertEquals(0, codes[0]);
		assertEquals(-1, codes[1]);
	}
}
