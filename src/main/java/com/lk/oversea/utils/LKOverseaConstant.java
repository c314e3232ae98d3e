/*
 * Holds the server base URLs, result codes, the XML-RPC method names passed as the method argument
 * of LKHttpRequest, and login type values, and picks the base URL from configuration.
 */
package com.lk.oversea.utils;

import android.app.Activity;

import com.taltevel.helper.utils.Logger;

public class LKOverseaConstant {

	public static final String HOST_URL_TEST = "http://203.0.113.131:8085/overseamid"; // 测试环境

	public static final String HOST_URL_OFFICIAL = "http://203.0.113.224:8085/overseamid";// 正式服务器

	public static final int SUCCESS = 1;

	public static final int FAIL = -1;

	public static final int CANCEL = 2;

	public static final String USER_LOGIN = "overseamid.login";

	public static final String REGISTER_USER = "overseamid.registerUser";

	public static final String MODIFY_PWD = "overseamid.updatePassportPwd";

	public static final String SEND_EMAIL = "overseamid.sendMailUpdatePwd";

	public static final String BIND_ACCOUNT = "overseamid.bindPassportName";

	public static final String FIND_BIND_ACCOUNT = "overseamid.getBindPassportById";

	public static final String HISTORY_ACCOUNT_REQUEST = "overseamid.getAccountById";

	/**
	 * These three are not final, so code can reassign them at run time.
	 */
	public static int LK_REGISTER_LOGIN = 1;
	public static int LK_VISITOR_LOGIN = 2;
	public static int LK_THIRD_LOGIN = 3;

	/**
	 * 根据配置文件确定当前服务器地址,默认为正式环境
	 * 
	 * @param activity
	 *            配置项"is_test"为true确定为测试环境
	 */
	public static String getUrl(Activity activity) {
		String url;
		String is_test = LKUtils.getPropertiesParameter(activity, "is_test"); // 获取配置项中"is_test"属性的值
		String server_url = LKUtils.getPropertiesParameter(activity, "server_url"); // 配置项"server_url"给出时优先使用该地址
		// A non-empty server_url wins over is_test; server_url "" with is_test "true" gives
		// HOST_URL_TEST, while any is_test other than exactly "true" gives HOST_URL_OFFICIAL.
		if (!server_url.equals("")) {
			url = server_url;
		} else if (is_test.equals("true")) { // 测试环境
			url = HOST_URL_TEST;
			Logger.d("这是测试环境:" + url);
		} else { // 正式环境
			url = HOST_URL_OFFICIAL;
			Logger.d("这是正式环境:" + url);
		}
		return url;
	}
}
