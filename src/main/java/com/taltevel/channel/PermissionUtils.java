/*
 * Requests at runtime, in one batch, the manifest permissions that are classed dangerous and not
 * yet granted. Below Android 6.0, or when nothing is missing, it returns without showing any
 * prompt. The grant result arrives later through the activity's permission-result callback under
 * REQUEST_CODE.
 */
package com.taltevel.channel;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;

import com.taltevel.helper.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

	/** 权限请求码，结果在 PlatformState.onRequestPermissionResult 中处理 */
	static final int REQUEST_CODE = 1;

	/**
	 * 申请 manifest 中声明、尚未授予的危险权限（Android 6.0 以下安装时已授予）。
	 */
	public static void requestPermission(Activity activity) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}
		PackageManager pm = activity.getPackageManager();
		String[] requested;
		try {
			// A failed package lookup, or a manifest that lists no permissions, ends the call with
			// no request.
			requested = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		}
		if (requested == null) {
			return;
		}
		List<String> missing = new ArrayList<String>();
		for (String permission : requested) {
			try {
				PermissionInfo info = pm.getPermissionInfo(permission, 0);
				// Masking with PROTECTION_MASK_BASE drops flag bits, so a dangerous permission
				// that carries extra flags still counts.
				if ((info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS
						&& activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
					missing.add(permission);
				}
			} catch (PackageManager.NameNotFoundException e) {
				// 未知权限(如其他应用定义的)不是运行时权限
			}
		}
		Logger.d("requestPermission:" + missing);
		// An empty list sends no request, so no dialog or callback follows.
		if (!missing.isEmpty()) {
			activity.requestPermissions(missing.toArray(new String[missing.size()]), REQUEST_CODE);
		}
	}
}
