/*
 * Drives one scripted session under Robolectric with native graphics. The single test starts
 * either the launcher activity or a bare Activity with a plug-in entry, then walks the
 * semicolon-separated steps. After the start and after each step, it prints a numbered report. A
 * running log index makes each report show only lines added since the previous one. A toast is
 * reported only when it differs from the last one seen.
 */
package com.lk.oversea;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.lk.facebook.listener.FBShareListener;
import com.netease.ntunisdk.SdkTaldatec;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.ShareInfo;
import com.taltevel.helper.Listener;
import com.taltevel.helper.OKGameLauncherActivity;
import com.taltevel.helper.PluginInterface_zjfb;
import com.taltevel.helper.UnityPluginInterface_zjfb;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command: the app launched as Android's launcher would, with the LK server replacement on
 * 127.0.0.1, then the steps of -Dsteps ("click:NAME;type:NAME=TEXT;back"), each followed by the top
 * window's views, the SDK's new log lines and a PNG of the screen in target/screens/.
 * With -Dhost=zjfb|unity|unisdk a plain host activity creates and inits that plug-in entry instead, and a step
 * "call:METHOD" or "call:METHOD=ARG" calls one of the entry's methods as that host would (ARG replaces the
 * example argument); what the host receives is logged under "Host", "Unity" or "UniSDK".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

	/**
	 * Index of the first ShadowLog entry not yet printed; only show advances it.
	 */
	private int logged = 0;
	/**
	 * Last toast already reported, compared by identity.
	 */
	private Toast toast;

	private void show(Device device, int n, String step) throws Exception {
		System.out.println("=== " + n + ": " + step);
		System.out.print(device.dump());
		if (ShadowToast.getLatestToast() != toast) {
			toast = ShadowToast.getLatestToast();
			System.out.println("  toast: " + Device.toast());
		}
		// Framework tags matching this pattern are skipped but still counted, so they are never
		// looked at again.
		for (; logged < ShadowLog.getLogs().size(); logged++) {
			ShadowLog.LogItem item = ShadowLog.getLogs().get(logged);
			if (!item.tag.matches("LifecycleMonitor|SystemFonts|OverlayConfig|WindowOnBackDispatcher")) {
				System.out.println("  log " + item.tag + ": " + item.msg);
			}
		}
		// Screens are named by step number: 0.png is the start screen, which the share call later
		// uses as its image file.
		device.screenshot(new File("target/screens/" + n + ".png"));
	}

	private interface Call {
		void run(String arg) throws Exception;
	}

	/**
	 * Example: or(null, "x") gives "x". An empty ARG from "call:NAME=" stays "" and is not
	 * replaced.
	 */
	private static String or(String arg, String example) {
		return arg != null ? arg : example;
	}

	/** A host's listener: logs each call it receives under "Host". */
	private static <T> T printer(Class<T> type) {
		// Object methods are answered without logging, so the proxy can be stored and compared:
		// equals is identity, hashCode is 0 and toString is the interface name. Every other call
		// is logged with its arguments and returns null.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, m, args) -> {
			if (m.getDeclaringClass() == Object.class) {
				return m.getName().equals("equals") ? proxy == args[0] : m.getName().equals("hashCode") ? 0 : type.getSimpleName();
			}
			Log.i("Host", type.getSimpleName() + "." + m.getName() + (args == null ? "()" : Arrays.toString(args)));
			return null;
		}));
	}

	private static final String ENTER = "{\"userName\":\"player@mail.example\",\"serverId\":\"135001\",\"roleName\":\"hero\",\"roleLevel\":\"1\"}";
	private static final String LINK = "{\"shareType\":\"1\",\"linkUrl\":\"https://game.example/event\",\"imageUrl\":\"https://game.example/a.png\",\"shareTitle\":\"title\",\"shareContent\":\"text\"}";

	/** Creates and inits the entry as HOST does; returns its calls by method name (other no-argument methods are called by reflection). */
	private static Object host(String host, Activity game, Map<String, Call> calls) throws Exception {
		if (host.equals("zjfb")) {
			UnityPlayer.currentActivity = game; // the zjfb game runs in a Unity player (showPopUpWindow reads it)
			PluginInterface_zjfb p = new PluginInterface_zjfb();
			// Init runs before any call is registered, so its callbacks appear in the start
			// report.
			p.TALTEVELInit(game, "{\"gameId\":\"187\"}", printer(Listener.InitListener.class));
			calls.put("TALTEVELLogin", a -> p.TALTEVELLogin(game, or(a, ""), printer(Listener.LoginListener.class)));
			calls.put("TALTEVELLogout", a -> p.TALTEVELLogout(game, or(a, ""), printer(Listener.LogoutListener.class)));
			calls.put("TALTEVELExit", a -> p.TALTEVELExit(game, printer(Listener.ExitListener.class)));
			// Amount, order, product name and id are fixed, and ARG only replaces the ext JSON.
			calls.put("TALTEVELPay", a -> p.TALTEVELPay(game, "1100", "order-1", "100 gems", "gem100", or(a, "{\"productDesc\":\"100 gems\"}"), printer(Listener.PayListener.class)));
			calls.put("TALTEVELUserCenter", a -> p.TALTEVELUserCenter(game, or(a, "")));
			calls.put("TALTEVELEnterGame", a -> p.TALTEVELEnterGame(or(a, ENTER)));
			calls.put("TALTEVELCreateRole", a -> p.TALTEVELCreateRole(or(a, ENTER)));
			calls.put("showPopUpWindow", a -> p.showPopUpWindow(or(a, "dhhgglogin")));
			calls.put("setNormalClientPushEvent", a -> p.setNormalClientPushEvent(game, 2, or(a, "push"), 1, true));
			calls.put("facebookShare", a -> p.facebookShare(game, or(a, LINK), printer(FBShareListener.class)));
			calls.put("enableService", a -> p.enableService(game, Boolean.parseBoolean(or(a, "true"))));
			// These two ignore ARG and pass a new empty Intent.
			calls.put("onNewIntent", a -> p.onNewIntent(new Intent()));
			calls.put("onActivityResult", a -> p.onActivityResult(1, Activity.RESULT_OK, new Intent()));
			return p;
		}
		if (host.equals("unity")) {
			UnityPlayer.currentActivity = game;
			UnityPluginInterface_zjfb p = new UnityPluginInterface_zjfb();
			p.TALTEVELInit("GameObj", "{}");
			calls.put("TALTEVELLogin", a -> p.TALTEVELLogin("GameObj", or(a, "")));
			calls.put("TALTEVELLogout", a -> p.TALTEVELLogout("GameObj", or(a, "")));
			calls.put("TALTEVELPay", a -> p.TALTEVELPay("GameObj", "1100", "order-1", "100 gems", "gem100", or(a, "{\"productDesc\":\"100 gems\"}")));
			calls.put("TALTEVELExit", a -> p.TALTEVELExit("GameObj"));
			calls.put("TALTEVELUserCenter", a -> p.TALTEVELUserCenter(or(a, "")));
			calls.put("googleGcm", a -> p.googleGcm(or(a, "true")));
			calls.put("facebookShare", a -> p.facebookShare("GameObj", "onShareFinish", or(a, LINK)));
			calls.put("setNormalClientPushEvent", a -> p.setNormalClientPushEvent(game, 2, or(a, "push"), 1, true));
			calls.put("onActivityResult", a -> p.onActivityResult(1, Activity.RESULT_OK, new Intent()));
			return p;
		}
		// Any other non-empty host name ends the run here, after the bare activity has started.
		if (!host.equals("unisdk")) {
			throw new IllegalArgumentException("unknown host " + host);
		}
		SdkTaldatec sdk = new SdkTaldatec(game);
		sdk.setPropStr("APPID", "187");
		sdk.init(printer(OnFinishInitListener.class));
		calls.put("checkOrder", a -> {
			OrderInfo order = new OrderInfo(or(a, "gem100"));
			order.setOrderId("order-1");
			order.setProductName("100钻石");
			order.setProductCurrentPrice(1100);
			sdk.checkOrder(order);
		});
		calls.put("updateAchievement", a -> sdk.updateAchievement(or(a, "achievement-1"), 1));
		calls.put("upLoadUserInfo", a -> {
			sdk.setPropStr("USERINFO_STAGE", or(a, "USERINFO_STAGE_ENTER_SERVER"));
			sdk.setPropStr("USERINFO_HOSTID", "135001");
			sdk.setPropStr("USERINFO_HOSTNAME", "server 1");
			sdk.setPropStr("USERINFO_UID", "role-1");
			sdk.setPropStr("USERINFO_NAME", "hero");
			sdk.upLoadUserInfo();
		});
		calls.put("share", a -> { // ARG: "CHANNEL TYPE", e.g. "115 TYPE_IMAGE"
			// Example: "115 TYPE_IMAGE" gives channel 115 with TYPE_IMAGE, and "115" alone falls
			// back to TYPE_LINK. A non-numeric first word throws NumberFormatException.
			String[] c = or(a, "108 TYPE_LINK").split(" ");
			ShareInfo info = new ShareInfo();
			info.setShareChannel(Integer.parseInt(c[0]));
			info.setType(c.length > 1 ? c[1] : "TYPE_LINK");
			info.setTitle("title");
			info.setText("text");
			info.setLink("https://game.example/event");
			info.setImage(new File("target/screens/0.png").getAbsolutePath());
			sdk.share(info);
		});
		calls.put("extendFunc", a -> sdk.extendFunc(or(a, "{\"funcName\":\"googleGcm\",\"isOpen\":\"true\"}")));
		calls.put("trackCustomEvent", a -> { // ARG: "EVENT JSON"
			// The split limit of 2 keeps spaces inside the JSON: "EV {\"a\": 1}" gives event "EV"
			// and the JSON {"a": 1}. No JSON part means "{}".
			String[] e = or(a, "LK_TRACK_LOGIN {}").split(" ", 2);
			// The method is looked up on SdkBase, where it is declared, and made accessible before
			// it is invoked on sdk.
			Method m = SdkBase.class.getDeclaredMethod("trackCustomEvent", String.class, String.class);
			m.setAccessible(true);
			m.invoke(sdk, e[0], e.length > 1 ? e[1] : "{}");
		});
		return sdk;
	}

	@Rule
	public final Device device = new Device();

	@Test
	public void run() throws Exception {
		// An empty host means launcher mode, with no entry and no call steps.
		String host = System.getProperty("host", "");
		Map<String, Call> calls = new HashMap<>();
		Object entry = null;
		if (host.isEmpty()) {
			// Started as the launcher would start it: ACTION_MAIN with CATEGORY_LAUNCHER, aimed at
			// OKGameLauncherActivity.
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setClassName(RuntimeEnvironment.getApplication(), OKGameLauncherActivity.class.getName());
			device.launch(launcher);
		} else {
			Activity game = device.launch(new Intent().setClassName(RuntimeEnvironment.getApplication(), Activity.class.getName()));
			entry = host(host, game, calls);
			// device.settle runs after init here and again after each call step, before the report
			// is taken.
			device.settle();
		}
		show(device, 0, "start");
		int n = 0;
		// steps defaults to empty, which gives just the start report. Empty segments from doubled
		// or trailing semicolons are skipped.
		for (String step : System.getProperty("steps", "").split(";")) {
			step = step.trim();
			if (step.isEmpty()) {
				continue;
			}
			if (step.startsWith("click:")) {
				device.click(step.substring(6));
			} else if (step.startsWith("type:")) {
				int eq = step.indexOf('=');
				// Text after the first '=' is typed as is and may itself contain '='. A type step
				// without '=' gets -1 from indexOf and makes substring throw.
				device.type(step.substring(5, eq), step.substring(eq + 1));
			} else if (step.equals("back")) {
				device.back();
			} else if (step.startsWith("call:") && entry != null) {
				int eq = step.indexOf('=');
				// Example: "call:TALTEVELPay={}" gives name TALTEVELPay and ARG "{}".
				// "call:TALTEVELExit" gives ARG null, so the example argument is used.
				String name = step.substring(5, eq < 0 ? step.length() : eq);
				if (calls.containsKey(name)) {
					calls.get(name).run(eq < 0 ? null : step.substring(eq + 1));
				} else {
					// A name with no registered call must be a public no-argument method of the
					// entry. Otherwise getMethod throws NoSuchMethodException and the run ends.
					Method m = entry.getClass().getMethod(name);
					Object result = m.invoke(entry);
					// A void method logs NAME(), and any other logs NAME -> result.
					Log.i("Host", name + (m.getReturnType() == void.class ? "()" : " -> " + result));
				}
				device.settle();
			} else {
				throw new IllegalArgumentException("unknown step " + step);
			}
			// n counts only the steps that ran, so skipped empty segments leave no gaps in the
			// report and screenshot numbers.
			show(device, ++n, step);
		}
	}
}
