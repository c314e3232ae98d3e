/*
 * Runs Google Play payments against the Device rule's LKServer, with IabHelper's static store
 * swapped for PaidStore or left at UNPAID. The tests follow a pay through the server's
 * /googlepay/prepay request, launchPurchaseFlow, /googlepay/verify and consumeAsync by counting
 * LKServer and Billing log lines. Pay callbacks are recorded in heard, and error dialogs are read
 * through alert(). stop() puts the static store back after every test.
 */
package com.taldatec.sdk.googleplay.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lk.oversea.Device;
import com.lk.oversea.utils.LKUtils;
import com.netease.dhhzlggkr.R;
import com.netease.ntunisdk.SdkTaldatec;
import com.netease.ntunisdk.base.OrderInfo;
import com.taldatec.sdk.googleplay.IabHelper;
import com.taldatec.sdk.googleplay.IabResult;
import com.taldatec.sdk.googleplay.Inventory;
import com.taldatec.sdk.googleplay.Purchase;
import com.taltevel.helper.Listener;
import com.taltevel.helper.PluginInterface;
import com.taltevel.helper.test.MainActivity;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lkserver.LKServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GooglePayMainTest {

	/** Google Play taking the money: answers paid; keep = the game died before the answer; replay = hands the last purchase back. */
	static class PaidStore implements IabHelper.Store {
		/**
		 * Purchases the store still holds; queryInventory reports them, and nothing here removes
		 * one, so a kept purchase is offered again at every start.
		 */
		final List<Purchase> owned = new ArrayList<>();
		boolean keep, replay;
		/**
		 * The purchase built on the last non-replay call; replay hands this same object back,
		 * payload and all.
		 */
		Purchase last;

		public Inventory queryInventory() {
			return new Inventory(owned.toArray(new Purchase[0]));
		}

		/**
		 * Builds a purchase whose JSON carries the sku and the developer payload the caller
		 * passed, with a fixed signature.
		 */
		public void purchase(String sku, String payload, IabHelper.OnIabPurchaseFinishedListener listener) {
			if (!replay) {
				last = new Purchase("{\"productId\":\"" + sku + "\",\"developerPayload\":\"" + payload + "\"}", "sig");
			}
			// With keep set, the purchase is stored and the listener is never answered, as if the
			// game stopped first; otherwise the listener hears OK with the purchase.
			if (keep) {
				owned.add(last);
			} else {
				listener.onIabPurchaseFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "paid"), last);
			}
		}
	}

	@Rule
	public final Device device = new Device();
	private MainActivity game;
	private final PaidStore paid = new PaidStore();
	/**
	 * Names of the pay callbacks, in the order they arrive.
	 */
	private final List<String> heard = new CopyOnWriteArrayList<>();
	private final Listener.PayListener payListener = new Listener.PayListener() {
		public void onPaySuccess(String msg) {
			heard.add("success");
		}

		public void onPayFailed() {
			heard.add("failed");
		}

		public void onPayCancel() {
			heard.add("cancel");
		}
	};

	@After
	public void stop() {
		// IabHelper.store is static, so each test puts back the unpaid store.
		IabHelper.store = IabHelper.UNPAID;
	}

	private void enterGame() throws Exception {
		game = device.startGame();
		device.click("enterGame");
	}

	/**
	 * Pays through the plug-in entry for product pid.gems; the prepay request carries the given
	 * order as customInfo.
	 */
	private void pay(String order) {
		new PluginInterface().TALTEVELPay(game, "1.0", order, "gems", "pid.gems", "{}", payListener);
	}

	private static long count(String tag, String start) {
		return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.startsWith(start)).count();
	}

	/** The newest request to the server's pre-pay endpoint holds these fields. */
	private static void assertPrePay(String... fields) {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LKServer");
		// reduce keeps the last match, so this is the newest prepay line; get() throws if no
		// prepay was sent.
		String prepay = logs.stream().filter(l -> l.msg.startsWith("/googlepay/prepay")).reduce((a, b) -> b).get().msg;
		for (String field : fields) {
			assertTrue(prepay, prepay.contains(field));
		}
	}

	private static boolean progressShown(View v) {
		if (v instanceof ProgressBar && v.isShown()) {
			return true;
		}
		// The instanceof check sits in the loop condition, so a plain View ends the loop before
		// any cast.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (progressShown(((ViewGroup) v).getChildAt(i))) {
				return true;
			}
		}
		return false;
	}

	private String alert() throws Exception {
		// Joins the shown dialog's title and message as "title: message" for a single equality
		// check.
		return ((TextView) device.find("alertTitle")).getText() + ": " + ((TextView) device.find("message")).getText();
	}

	@Test
	public void initVerifiesAPurchaseLeftUnconsumedAndConsumesItWhenTheServerTakesIt() throws Exception {
		IabHelper.store = paid;
		// keep leaves the paid purchase with the store and the game hears no result, so one
		// purchase sits unconsumed.
		paid.keep = true;
		enterGame();
		pay("order1");
		device.settle();
		assertEquals(1, paid.owned.size());

		// the next start sends it to the server, which takes it: consumed
		device.reset();
		device.startGame();
		assertEquals(1, count("LKServer", "/googlepay/verify"));
		assertEquals(1, count("Billing", "consumeAsync"));

		// the server refuses it a second time (used): not consumed
		device.reset();
		device.startGame();
		assertEquals(2, count("LKServer", "/googlepay/verify"));
		assertEquals(1, count("Billing", "consumeAsync"));
	}

	@Test
	public void payAsksASignedOrderForTheEnteredUserAndHearsTheUnpaidStore() throws Exception {
		enterGame();
		pay("order1");
		device.settle();

		// The prepay request carries the entered user's name and server id, the product id and the
		// order as customInfo.
		assertPrePay("userName=player@mail.example", "gatewayId=135001", "productId=pid.gems", "customInfo=order1");
		// The purchase flow is launched once, with a payload of 32 lowercase hex characters.
		assertEquals(1, ShadowLog.getLogsForTag("Billing").stream().filter(l -> l.msg.matches("launchPurchaseFlow sku=pid.gems .* payload=[0-9a-f]{32}")).count());
		// The UNPAID store answers unpaid: the listener hears only failed, an error dialog is
		// shown and no window is left with a visible progress bar.
		assertEquals(Arrays.asList("failed"), heard);
		assertEquals("Error: pay cancel", alert());
		assertFalse(Device.windows().stream().anyMatch(GooglePayMainTest::progressShown));
	}

	@Test
	public void checkOrderEndsWithStatus2WhenPaidAnd6WithTheReasonWhenNot() throws Exception {
		// On the UniSDK path, entering a server sets the user name and host id that the prepay
		// request then carries.
		game = device.startGame();
		SdkTaldatec sdk = new SdkTaldatec(game);
		sdk.setPropStr("USR_NAME", "uni@mail.example");
		sdk.setPropStr("USERINFO_HOSTID", "7");
		sdk.setPropStr("USERINFO_STAGE", "USERINFO_STAGE_ENTER_SERVER");
		sdk.upLoadUserInfo();

		IabHelper.store = paid;
		OrderInfo order = new OrderInfo("pid.gems");
		order.setOrderId("o1");
		order.setProductName("60 gems");
		sdk.checkOrder(order);
		device.settle();
		assertPrePay("userName=uni@mail.example", "gatewayId=7", "customInfo=o1");
		assertEquals(1, count("Billing", "consumeAsync"));
		// A paid and consumed order ends with status 2.
		assertEquals(2, order.getOrderStatus());

		// With the unpaid store and no order id set, the order ends with status 6 and the reason
		// string checked below.
		IabHelper.store = IabHelper.UNPAID;
		OrderInfo unpaid = new OrderInfo("pid.gems");
		unpaid.setProductName("60 gems");
		sdk.checkOrder(unpaid);
		device.settle();
		assertEquals(6, unpaid.getOrderStatus());
		assertEquals("购买失败", unpaid.getOrderErrReason());
	}

	@Test
	public void refusals() throws Exception {
		enterGame();
		// a second pay while one runs is refused; once it is over, pay runs again
		pay("order1");
		pay("order2");
		device.settle();
		assertEquals(Arrays.asList("failed"), heard);
		pay("order3");
		device.settle();
		assertEquals(Arrays.asList("failed", "failed"), heard);

		// the server refuses a purchase it has taken before: shown, not consumed, not reported paid
		IabHelper.store = paid;
		pay("order4");
		device.settle();
		// The paid store makes order4 the first success, at index 2 after the two failures.
		assertEquals("success", heard.get(2));
		// replay hands order4's purchase back for order5; the server refuses it, so no callback is
		// added, consume stays at 1 and the 1007 error message is shown.
		paid.replay = true;
		pay("order5");
		device.settle();
		assertEquals(3, heard.size());
		assertEquals(1, count("Billing", "consumeAsync"));
		assertEquals(game.getString(R.string.GooglePlayPay_ErrorTitle) + ": " + game.getString(R.string.GooglePlayPay_Purchase_Error1007), alert());

		// a bad sign: the server's error code gives its message and no purchase flow
		device.server.stop();
		device.server = new LKServer("fasfafafasf", "another-key");
		device.server.start(new URL(LKUtils.getPropertiesParameter(game, "PRE_PAY_URL")).getPort());
		pay("order6");
		device.settle();
		assertEquals(game.getString(R.string.GooglePlayPay_ErrorTitle) + ": " + game.getString(R.string.GooglePlayPay_Purchase_Error0), alert());
		// The launched flows are order1, order3, order4 and order5, which makes 4; the refused
		// order2 and order6 launched none.
		assertEquals(4, count("Billing", "launchPurchaseFlow"));
		assertEquals(3, heard.size());
	}
}
