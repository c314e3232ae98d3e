/*
 * Base class for the Unity-facing plug-in. Unity calls the TALTEVEL methods with the name of a
 * game object, and the subclass does the work. The subclass then reports back through the
 * protected finish helpers. All of them share one sender, which wraps a state and a message in
 * JSON and delivers it to the same-named method on that object.
 */
package com.taltevel.helper.base;

import android.content.Intent;

import com.taltevel.helper.utils.Logger;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unity 插件基类：结果通过 UnityPlayer.UnitySendMessage 发给 gameObj 上与回调同名的方法
 * (onInitFinish、onLoginFinish ...)，消息为 {"state":"SUCCESS|FAILED|CANCEL","msg":"..."}。
 */
public abstract class UnityBaseInterface {

	/**
	 * Sent as its name() text, so renaming a constant changes what Unity receives.
	 */
	public enum State {
		SUCCESS, FAILED, CANCEL
	}

	public void TALTEVELInit(String gameObj, String json) {
		Logger.d("TALTEVELInit gameObj=" + gameObj + ",json=" + json);
		onInit(gameObj, json);
	}

	protected abstract void onInit(String gameObj, String json);

	public abstract void TALTEVELLogin(String gameObj, String json);

	public abstract void TALTEVELLogout(String gameObj, String json);

	public abstract void TALTEVELPay(String gameObj, String amount, String coustomInfo, String productName,
			String productId, String ext);

	public abstract void TALTEVELExit(String gameObj);

	public void TALTEVELUserCenter(String json) {
		Logger.d("TALTEVELUserCenter:" + json);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	protected void onInitFinish(State state, String gameObj, String msg) {
		sendMessage(gameObj, "onInitFinish", state, msg);
	}

	protected void onLoginFinish(State state, String gameObj, String msg) {
		sendMessage(gameObj, "onLoginFinish", state, msg);
	}

	protected void onLogoutFinish(State state, String gameObj, String msg) {
		sendMessage(gameObj, "onLogoutFinish", state, msg);
	}

	protected void onPayFinish(State state, String gameObj, String msg) {
		sendMessage(gameObj, "onPayFinish", state, msg);
	}

	protected void onExitFinish(State state, String gameObj, String msg) {
		sendMessage(gameObj, "onExitFinish", state, msg);
	}

	protected void onSwitchAccountFinish(State state, String gameObj, String msg) {
		sendMessage(gameObj, "onSwitchAccountFinish", state, msg);
	}

	private void sendMessage(String gameObj, String method, State state, String msg) {
		JSONObject data = new JSONObject();
		try {
			// A null msg leaves out the "msg" key, because put with null removes the name. Unity
			// then receives only the state.
			data.put("state", state.name());
			data.put("msg", msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logger.d("UnitySendMessage " + gameObj + "." + method + ":" + data);
		// Example: onLoginFinish(State.CANCEL, "GameObj", "x") sends {"state":"CANCEL","msg":"x"}
		// to GameObj.onLoginFinish.
		UnityPlayer.UnitySendMessage(gameObj, method, data.toString());
	}
}
