/*
 * Static helpers shared by the SDK: config lookup from a bundled properties asset, resource lookup
 * by name, logging and toasts, and account-string checks. One private SharedPreferences file holds
 * both the last login type and a fallback device UUID. Methods that touch UI post their work to
 * the activity's UI thread, so the login result and toasts may be sent from worker threads.
 */
package com.lk.oversea.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * SDK 公共工具方法
 */
public class LKUtils {

	private static final String TAG = "lk_sdk";
	// SDK 配置保存的 SharedPreferences 名
	private static final String SP_NAME = "lk_oversea_sdk_cfg";
	private static final String KEY_LOGIN_TYPE = "login_type";
	private static final String KEY_DEVICE_ID = "device_id";

	private static final Pattern EMAIL_PATTERN = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

	/** 读取 assets/property.cfg 中的配置项，没有时返回"" */
	public static String getPropertiesParameter(Context context, String key) {
		try {
			// The asset is reopened and parsed on every call. Any failure, including an absent
			// file, is caught below and yields "" just like an absent key.
			InputStream in = context.getAssets().open("property.cfg");
			try {
				Properties properties = new Properties();
				properties.load(in);
				return properties.getProperty(key, "");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private static int getIdentifier(Context context, String name, String type) {
		// getIdentifier returns 0 when the package has no resource of that name and type. The
		// layout, style and drawable wrappers pass that 0 on, while getStringValue and
		// getDimenValue then throw Resources.NotFoundException.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getResLayoutId(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getResStyleId(Context context, String name) {
		return getIdentifier(context, name, "style");
	}

	public static int getDrawableId(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	public static String getStringValue(Context context, String name) {
		return context.getResources().getString(getIdentifier(context, name, "string"));
	}

	/** 尺寸，单位像素 */
	public static int getDimenValue(Context context, String name) {
		return context.getResources().getDimensionPixelSize(getIdentifier(context, name, "dimen"));
	}

	public static void SDKLog(String msg) {
		Log.d(TAG, msg);
	}

	/** 可在子线程中调用，Toast 在 UI 线程显示 */
	public static void showToast(final Activity activity, final String msg) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 记住最后一次登录方式："0"未登录，"1"账号，"2"游客，"3"Facebook，"4"Google */
	public static void loginTypeRember(Activity activity, String loginType) {
		SharedPreferences.Editor editor = activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(KEY_LOGIN_TYPE, loginType);
		// commit writes synchronously before returning, so a later lastLoginType call reads the
		// new value.
		editor.commit();
	}

	public static int lastLoginType(Activity activity) {
		SharedPreferences sp = activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		// Defaults to "0" when nothing has been stored. A stored value that is not an integer
		// makes parseInt throw NumberFormatException.
		return Integer.parseInt(sp.getString(KEY_LOGIN_TYPE, "0"));
	}

	/** 登录成功，在 UI 线程把 {"userName","token","loginType"} 交给登录监听 */
	public static void loginResultBack(Activity activity, String userName, String token, String loginType) {
		// The JSON is built on the calling thread. A put failure is only logged, and the partly
		// filled object is still delivered.
		final JSONObject json = new JSONObject();
		try {
			json.put("userName", userName);
			json.put("token", token);
			json.put("loginType", loginType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The listener is read when the runnable runs on the UI thread, not when
				// loginResultBack is called. A listener cleared in between receives nothing.
				if (LKApplicationInfo.loginListener != null) {
					LKApplicationInfo.loginListener.onSuccess(LKOverseaConstant.SUCCESS, json.toString());
				}
			}
		});
	}

	public static boolean checkEmail(String email) {
		// A null email throws NullPointerException.
		return EMAIL_PATTERN.matcher(email).matches();
	}

	/** 去掉账号中不允许的字符，只保留字母、数字和 . _ @ - */
	public static String stringFilter(String str) {
		return str.replaceAll("[^A-Za-z0-9._@-]", "");
	}

	/** 线程池核心线程数 */
	public static int getCoreSize() {
		// Example: a device reporting 4 processors gives 4 * 2 + 1 = 9.
		return Runtime.getRuntime().availableProcessors() * 2 + 1;
	}

	/** 设备 ID：ANDROID_ID，取不到时用保存下来的 UUID */
	public static synchronized String id(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (!TextUtils.isEmpty(androidId)) {
			return androidId;
		}
		// The method is synchronized so that two first callers on a device without ANDROID_ID
		// cannot each create and store a different UUID. After the first save, the same UUID is
		// returned on every call.
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		String uuid = sp.getString(KEY_DEVICE_ID, "");
		if (TextUtils.isEmpty(uuid)) {
			uuid = UUID.randomUUID().toString();
			sp.edit().putString(KEY_DEVICE_ID, uuid).commit();
		}
		return uuid;
	}

	/** 本机第一个非回环 IPv4 地址，没有时返回"" */
	public static String getPhoneIp(Context context) {
		try {
			// Interfaces and their addresses are walked in the order the platform lists them, and
			// IPv6 addresses are skipped. If getNetworkInterfaces returns null, Collections.list
			// throws, and the catch leads to "".
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
