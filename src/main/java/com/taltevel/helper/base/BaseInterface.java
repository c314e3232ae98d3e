/*
 * Base class for a channel plug-in that the game calls through the TALTEVEL entry points. A
 * subclass supplies init, login, logout, exit and pay, while the lifecycle and activity-result
 * hooks are empty defaults to override as needed. Entering the game and creating a role both parse
 * the given JSON into the static User fields, which stay set for later calls.
 */
package com.taltevel.helper.base;

import android.app.Activity;
import android.content.Intent;

import com.taltevel.helper.Listener;
import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插件基类：游戏调用的入口，渠道实现 onInit 和登录、登出、退出、支付。
 */
public abstract class BaseInterface {

	/**
	 * json: {"gameId":"..."}，gameId 交给 onInit。
	 */
	public void TALTEVELInit(Activity activity, String json, Listener.InitListener initListener) throws JSONException {
		// Malformed JSON throws JSONException to the game before onInit runs. A missing gameId
		// becomes "" through optString.
		JSONObject data = new JSONObject(json);
		String gameId = data.optString("gameId");
		Logger.d("TALTEVELInit gameId=" + gameId);
		onInit(activity, gameId, initListener);
	}

	/**
	 * Receives the gameId from TALTEVELInit under the parameter name strGameName.
	 */
	protected abstract void onInit(Activity activity, String strGameName, Listener.InitListener initListener);

	public abstract void TALTEVELLogin(Activity activity, String serverId, Listener.LoginListener loginListener);

	public abstract void TALTEVELLogout(Activity activity, String params, Listener.LogoutListener logoutListener);

	public abstract void TALTEVELExit(Activity activity, Listener.ExitListener exitListener);

	public abstract void TALTEVELPay(Activity activity, String amount, String customInfo, String productName,
			String productId, String ext, Listener.PayListener payListener);

	public void TALTEVELUserCenter(Activity activity, String msg) {
		Logger.d("TALTEVELUserCenter:" + msg);
	}

	/**
	 * 进入游戏：记下账号(userName)和服务器(serverId)，支付时使用。
	 */
	public void TALTEVELEnterGame(String json) throws JSONException {
		Logger.d("TALTEVELEnterGame:" + json);
		saveUser(json);
	}

	/**
	 * 创建角色：同进入游戏记下账号和服务器，然后调用 createRole。
	 */
	public void TALTEVELCreateRole(String json) throws JSONException {
		Logger.d("TALTEVELCreateRole:" + json);
		saveUser(json);
		// Order matters: createRole runs after User is updated, so an override already sees the
		// new userId and serverId.
		createRole();
	}

	private void saveUser(String json) throws JSONException {
		// Both fields are overwritten on every call. An absent key stores "" instead of keeping
		// the previous value.
		JSONObject data = new JSONObject(json);
		User.userId = data.optString("userName");
		User.serverId = data.optString("serverId");
	}

	/**
	 * The default only logs, and a subclass overrides it to report role creation.
	 */
	protected void createRole() {
		Logger.d("createRole");
	}

	public void onStart() {
	}

	public void onRestart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onNewIntent(Intent intent) {
	}
}
