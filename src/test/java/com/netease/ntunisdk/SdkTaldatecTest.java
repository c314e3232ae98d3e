/*
 * Drives the SdkTaldatec channel the way a UniSDK host game does, and checks outcomes mostly
 * through Robolectric's captured log lines. Each test begins with start(), which launches a plain
 * activity through the Device rule, builds the channel on it, sets APPID and inits it, with the
 * init code landing in inited. Steps that show UI or answer later are followed by device.settle()
 * before anything is asserted. The tests cover login and logout through the visible dialogs,
 * account switching through the platform's stored init listener, sharing by channel, extendFunc
 * dispatch and LK event tracking.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.lk.oversea.Device;
import com.netease.ntunisdk.base.ShareInfo;
import com.taltevel.channel.PlatformState;
import com.taltevel.helper.Listener;
import com.taltevel.helper.utils.User;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SdkTaldatecTest {

	@Rule
	public final Device device = new Device();
	private Activity game;
	private SdkTaldatec sdk;
	/**
	 * Starts at -1, so a test can tell a callback that never ran from one that reported 0.
	 */
	private int inited = -1;

	/** The UniSDK host: makes the channel with its activity, sets the game's props and inits it. */
	@Before
	public void start() throws Exception {
		game = device.launch(new Intent().setClassName(RuntimeEnvironment.getApplication(), Activity.class.getName()));
		sdk = new SdkTaldatec(game);
		sdk.setPropStr("APPID", "187");
		// The callback only stores the result code; the first test expects 0 once settle has run.
		sdk.init(code -> inited = code);
		device.settle();
	}

	/**
	 * True when any message logged under tag so far in the run contains text.
	 */
	private static boolean logged(String tag, String text) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
	}

	/**
	 * Newest message under tag, or an empty string when none was logged, so equality checks fail
	 * plainly instead of throwing.
	 */
	private static String last(String tag) {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
	}

	@Test
	public void theGameInitsLogsInEntersAServerAndLogsOutFromTheUserCenter() throws Exception {
		assertEquals(0, inited);
		assertTrue(sdk.hasFeature("FEATURE_HAS_MANAGER"));
		assertFalse(sdk.hasFeature("FEATURE_HAS_LOGOUT"));

		sdk.login();
		device.settle();
		// The two agreement boxes are ticked before the visitor button, then the confirm dialog is
		// accepted; the login result is read back from the UniSDK log.
		device.click("private_item_checkbox");
		device.click("service_item_checkbox");
		device.click("lk_oversea_visitor_login");
		device.click("lk_oversea_alertdialog_confirm");
		// A visitor login reports loginType=2; the switch-account test sees loginType=1 for an
		// extPara userType of 1, so the type matches userType.
		assertTrue(logged("UniSDK", "loginDone code=0 uid=visitor100001 loginType=2"));
		assertEquals("visitor100001", sdk.getLoginUid());
		assertFalse("not_login".equals(sdk.getLoginSession()));

		// Entering a server copies the uid and host id into the static User fields.
		sdk.setPropStr("USERINFO_STAGE", "USERINFO_STAGE_ENTER_SERVER");
		sdk.setPropStr("USERINFO_HOSTID", "135001");
		sdk.upLoadUserInfo();
		assertEquals("visitor100001", User.userId);
		assertEquals("135001", User.serverId);
		// The create-role stage also logs Facebook's registration-complete event.
		sdk.setPropStr("USERINFO_STAGE", "USERINFO_STAGE_CREATE_ROLE");
		sdk.upLoadUserInfo();
		assertTrue(logged("FacebookAppEvents", "logEvent fb_mobile_complete_registration"));

		// Logout goes through the manager UI, using its logout button and the same confirm dialog;
		// afterwards the uid is empty and the session is back to not_login.
		sdk.openManager();
		device.settle();
		device.click("lk_oversea_account_logout");
		device.click("lk_oversea_alertdialog_confirm");
		assertTrue(logged("UniSDK", "logoutDone code=0"));
		assertEquals("", sdk.getLoginUid());
		assertEquals("not_login", sdk.getLoginSession());

		// openExitView returns true, and the exit completes only after settle, logging exitDone.
		assertTrue(sdk.openExitView());
		device.settle();
		assertTrue(logged("UniSDK", "exitDone"));
	}

	@Test
	public void aSwitchedAccountReplacesTheLoginAndOneWithoutExtParaFails() throws Exception {
		// Reads PlatformState's private mInitListener from its singleton by reflection; calling it
		// directly delivers switch-account results as the platform would.
		Field f = PlatformState.class.getDeclaredField("mInitListener");
		f.setAccessible(true);
		Listener.InitListener platform = (Listener.InitListener) f.get(PlatformState.getInstance());

		// A switch carrying extPara.userType 1 becomes a fresh login with loginType=1, and the new
		// token becomes the session.
		platform.onSwitchAccountSuccess("{\"userId\":\"u2\",\"token\":\"t2\",\"extPara\":{\"userType\":\"1\"}}");
		assertEquals("loginDone code=0 uid=u2 loginType=1", last("UniSDK"));
		assertEquals("t2", sdk.getLoginSession());

		// Without extPara the channel first logs out, then reports a failed login with code=10 and
		// a null uid and type, leaving the uid empty.
		platform.onSwitchAccountSuccess("{\"userId\":\"u3\",\"token\":\"t3\"}");
		assertTrue(logged("UniSDK", "logoutDone code=0"));
		assertEquals("loginDone code=10 uid=null loginType=null", last("UniSDK"));
		assertEquals("", sdk.getLoginUid());
	}

	/**
	 * Builds a ShareInfo with a fixed link plus the given channel, type and image, shares it and
	 * lets the callbacks run.
	 */
	private void share(int channel, String type, String image) throws Exception {
		ShareInfo info = new ShareInfo();
		info.setShareChannel(channel);
		info.setType(type);
		info.setLink("https://game.example/event");
		info.setImage(image);
		sdk.share(info);
		device.settle();
	}

	@Test
	public void sharesGoToFacebookByChannelAndType() throws Exception {
		// Channels 108 and 115 reach the Facebook share. A link share with an image URL finishes
		// true, while an image share from a missing file logs a null picture and finishes false.
		share(108, "TYPE_LINK", "https://game.example/a.png");
		assertTrue(logged("Facebook", "share link=https://game.example/event image=https://game.example/a.png"));
		assertEquals("shareFinished true", last("UniSDK"));
		share(115, "TYPE_IMAGE", "/no/such.png");
		assertTrue(logged("Facebook", "share picture=null"));
		assertEquals("shareFinished false", last("UniSDK"));

		// Counts the Facebook lines now, so the next three shares can be shown to add none.
		int shares = ShadowLog.getLogsForTag("Facebook").size();
		// Channel 116 with TYPE_TEXT, channel 111 and channel 0 add no Facebook line; 111 and 0
		// each log the message checked right after them.
		share(116, "TYPE_TEXT", null);
		share(111, "TYPE_LINK", null);
		assertTrue(logged("UniSDK", "没有打包twitter sdk"));
		share(0, "TYPE_LINK", null);
		assertTrue(logged("UniSDK", "没有设置分享渠道"));
		assertEquals(shares, ShadowLog.getLogsForTag("Facebook").size());
		// Only the 108 and 115 shares logged shareFinished, so the count is 2 and the three later
		// shares report no finish at all.
		assertEquals(2, ShadowLog.getLogsForTag("UniSDK").stream().filter(l -> l.msg.startsWith("shareFinished")).count());
	}

	@Test
	public void extendFuncCallsEachFunctionAndSkipsUnknownOnes() throws Exception {
		// Each row holds the extendFunc JSON, the log tag that should receive the call and the
		// text it should log; the last three rows cover an unknown funcName, a call missing its
		// map and input that is not JSON.
		String[][] calls = {
				{"{\"funcName\":\"appflyerTrackEventCustom\",\"eventName\":\"lv\",\"map\":{\"level\":10}}", "AppsFlyer", "trackEvent lv {level=10}"},
				{"{\"funcName\":\"setNormalClientPushEvent\",\"seconds\":2,\"contents\":\"c\",\"eventId\":1,\"display\":true}", "IgaWorks", "setNormalClientPushEvent 2 c 1 true"},
				{"{\"funcName\":\"googleAchievement\",\"achievementId\":\"a1\"}", "GoogleSignIn", "googleAchievement a1"},
				{"{\"funcName\":\"googleAchievementsShow\"}", "GoogleSignIn", "googleAchievementsShow"},
				{"{\"funcName\":\"showPopUpWindow\",\"key\":\"k1\"}", "IgaWorks", "showPopUp k1"},
				{"{\"funcName\":\"enableService\",\"enable\":true}", "IgaWorks", "enableService true"},
				{"{\"funcName\":\"startWidget\"}", "NaverCafe", "startWidget"},
				{"{\"funcName\":\"nope\"}", "UniSDK", "unknown function:nope"},
				{"{\"funcName\":\"appflyerTrackEventCustom\",\"eventName\":\"nomap\"}", "UniSDK", "extendFunc exception"},
				{"not json", "UniSDK", "extendFunc exception"},
		};
		for (String[] call : calls) {
			// Logs are cleared before each call, so a match can only come from that call.
			ShadowLog.reset();
			sdk.extendFunc(call[0]);
			device.settle();
			assertTrue(call[0], logged(call[1], call[2]));
		}
		assertFalse(logged("AppsFlyer", "nomap"));

		// googleGcm with isOpen "false" stores false under isOpenGcm in the koreaoksdk
		// preferences; the read defaults to true, so a missing key would fail the check.
		sdk.extendFunc("{\"funcName\":\"googleGcm\",\"isOpen\":\"false\"}");
		assertFalse(game.getSharedPreferences("koreaoksdk", 0).getBoolean("isOpenGcm", true));
		// With no Band package installed, bandShare only shows a toast.
		sdk.extendFunc("{\"funcName\":\"bandShare\",\"shareInfo\":\"hello\"}");
		device.settle();
		assertEquals("請安裝bank app", Device.toast());
	}

	@Test
	public void trackCustomEventSendsEachLkEventAndUnknownOnesAsCustom() throws Exception {
		sdk.setPropStr("USERINFO_HOSTID", "135001");
		sdk.setPropStr("USERINFO_NAME", "hero");
		sdk.setPropStr("USERINFO_GRADE", "7");
		// One JSON object with every LKEventParam key feeds all rows, so each row checks just the
		// parameter its event maps.
		String json = "{\"LKEventParamGameId\":\"G\",\"LKEventParamMoney1\":\"M\",\"LKEventParamPassId\":\"P\","
				+ "\"LKEventParamResultId\":\"R\",\"LKEventParamEventPid\":\"E\",\"LKEventParamActivityId\":\"A\"}";
		// Each row is the name passed to trackCustomEvent, the LK event that must be sent and one
		// key=value its parameters must contain; passport name, server id and role level come from
		// the USERINFO props set above, the rest from the JSON.
		String[][] events = {
				{"LK_TRACK_ACTIVE", "lk_sdk_active", "lk_track_game_id=G"},
				{"LK_TRACK_LOGIN", "lk_sdk_login_success", "lk_track_passport_name=hero"},
				{"LK_TRACK_CREATE_ROLE", "lk_sdk_create_role", "lk_track_server_id=135001"},
				{"LK_TRACK_ENTER_GAME", "lk_sdk_enter_game", "lk_track_role_level=7"},
				{"LK_TRACK_ROLE_UPGRADE", "lk_sdk_role_upgrade", "lk_track_role_level=7"},
				{"LK_TRACK_LOGOUT", "lk_sdk_logout", "lk_track_money1=M"},
				{"LK_TRACK_PASS_ENTER", "lk_sdk_pass_enter", "lk_track_pass_id=P"},
				{"LK_TRACK_PASS_RESULT", "lk_sdk_pass_result", "lk_track_result_id=R"},
				{"LK_TRACK_FIXED_EVENT", "lk_sdk_fixed_event", "lk_track_event_pid=E"},
				{"LK_TRACK_ACTIVITY", "lk_sdk_activity", "lk_track_product_activity_id=A"},
				{"my_event", "lk_sdk_custom", "lk_track_customInfo=" + json},
		};
		for (String[] event : events) {
			sdk.trackCustomEvent(event[0], json);
			// The newest LKTrack line is the event just sent, formatted as eventTrack name
			// {params}.
			String sent = last("LKTrack");
			assertTrue(sent, sent.startsWith("eventTrack " + event[1] + " {") && sent.contains(event[2]));
		}
		// A parameter string that is not JSON sends no event, so the LKTrack count stays the same.
		int sent = ShadowLog.getLogsForTag("LKTrack").size();
		sdk.trackCustomEvent("LK_TRACK_ACTIVE", "not json");
		assertEquals(sent, ShadowLog.getLogsForTag("LKTrack").size());
	}
}
