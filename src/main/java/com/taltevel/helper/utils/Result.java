/*
 * Value objects whose toString builds the JSON text passed to game callbacks. Login nests an
 * ExtParam under "extPara". Every field is set in a constructor, and only Init has setters that
 * change it afterwards.
 */
package com.taltevel.helper.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回调给游戏的结果，toString() 为 JSON。
 */
public class Result {

	/**
	 * 初始化结果：{"hasUserCenter":bool,"hasLogoutUI":bool}
	 */
	public static class Init {
		private boolean hasUserCenter;
		private boolean hasLogoutUI;

		public Init(boolean hasUserCenter, boolean hasLogoutUI) {
			this.hasUserCenter = hasUserCenter;
			this.hasLogoutUI = hasLogoutUI;
		}

		public void setHasUserCenter(boolean hasUserCenter) {
			this.hasUserCenter = hasUserCenter;
		}

		public void setHasLogoutUI(boolean hasLogoutUI) {
			this.hasLogoutUI = hasLogoutUI;
		}

		@Override
		public String toString() {
			JSONObject json = new JSONObject();
			try {
				json.put("hasUserCenter", hasUserCenter);
				json.put("hasLogoutUI", hasLogoutUI);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json.toString();
		}
	}

	/**
	 * 登录结果：{"userId":"...","token":"...","extPara":{"nickName":"...","userType":"..."}}
	 */
	public static class Login {
		private String userId;
		private String token;
		private ExtParam extPara;

		public Login(String userId, String token, ExtParam extPara) {
			this.userId = userId;
			this.token = token;
			this.extPara = extPara;
		}

		@Override
		public String toString() {
			JSONObject json = new JSONObject();
			try {
				// A null userId or token leaves that key out, since put with null removes the
				// name.
				json.put("userId", userId);
				json.put("token", token);
				// extPara must not be null. A null ExtParam throws NullPointerException here,
				// which the JSONException catch does not handle.
				json.put("extPara", extPara.toJson());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json.toString();
		}
	}

	/**
	 * 登录附加参数：nickName 昵称（LK 平台没有，传空），userType 登录方式。
	 */
	public static class ExtParam {
		private String nickName;
		private String userType;

		public ExtParam(String nickName, String userType) {
			this.nickName = nickName;
			this.userType = userType;
		}

		/**
		 * This method throws JSONException instead of catching it, so Login.toString handles every
		 * put error in one place.
		 */
		JSONObject toJson() throws JSONException {
			JSONObject json = new JSONObject();
			json.put("nickName", nickName);
			json.put("userType", userType);
			return json;
		}
	}
}
