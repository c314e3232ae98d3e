/*
 * Runs a silent login using a stored login type. Type 1 logs in with the first saved account, type
 * 2 uses visitor credentials, type 3 uses Facebook and type 4 uses Google. Each path passes true
 * as its last argument to the platform login class. Any other type does nothing.
 */
package com.lk.oversea.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.taldatec.util.Base64;
import com.lk.oversea.db.DBManager;
import com.lk.oversea.db.UserHistory;
import com.lk.oversea.utils.LKApplicationInfo;
import com.lk.oversea.utils.LKUtils;

import java.util.List;

public class PlatformAutoLogin {
	private static PlatformAutoLogin mInstance;
	public static PlatformAutoLogin getInstance(){
		if (mInstance == null){
			mInstance = new PlatformAutoLogin();
		}
		return mInstance;
	}
	public void autoLogin(final Activity activity, int loginType){
		// Unlisted types fall through the switch with no callback.
		switch (loginType){
			case 1:
				registerLogin(activity);
				break;
			case 2:
				visitorLogin(activity);
				break;
			case 3:
				fbLogin(activity);
				break;
			case 4:
				googleLogin(activity);
				break;
		}
	}

	/**
	 * Looks up visitor record "1" first and logs in with it when it has a username. Otherwise, if
	 * record "2" is also empty, it registers a new visitor. If record "2" has data, it clears the
	 * stored credentials, sets login_type to 0 and opens the login main screen.
	 */
	private void visitorLogin(final Activity activity){
		// The database is opened before any query; registerLogin does the same.
		DBManager.getInstance().creatDB(activity);
		UserHistory userHistory = DBManager.getInstance().queryVisitor("1");
		LKUtils.SDKLog("username:"+userHistory.getUsername());
			if (TextUtils.isEmpty(userHistory.getUsername())){


				if (TextUtils.isEmpty(DBManager.getInstance().queryVisitor("2").getUsername())) {
					PlatformVisitorLogin.getInstance().registerLogin(activity, true);
				}else{
					LKApplicationInfo.userName = "";
					LKApplicationInfo.password = "";
					LKUtils.SDKLog("login_type_visitorLogin");
					LKApplicationInfo.login_type=0;
					// Skips opening the screen once the activity is gone or finishing.
					if (activity == null||activity.isFinishing()){// activity对象被销毁就不弹框
						return;
					}
					// startActivity is posted to the UI thread, so this method can be called off
					// the main thread.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(activity, PlatformActivity.class);
							intent.setAction(PlatformLoginMain.class.getSimpleName());
							activity.startActivity(intent);
						}
					});
					return;
				}
				return;
			}

		PlatformVisitorLogin.getInstance().visitorLogin(activity, userHistory.getUsername(),
				userHistory.getPassword(), true);
	}



	private void registerLogin(final Activity activity){
		DBManager.getInstance().creatDB(activity);
		List<UserHistory> userHistories = DBManager.getInstance().queryUserInfos();
		// No saved accounts means a silent return with no listener callback.
		if (userHistories.size() <= 0){
			return;
		}
		if (TextUtils.isEmpty(userHistories.get(0).getUsername()) || TextUtils.isEmpty(userHistories.get(0).getPassword())){
			return;
		}
		// The password is stored Base64-encoded; the decoded bytes become a String using the
		// platform default charset.
		PlatformFormalLogin.getInstance().login(activity, userHistories.get(0).getUsername(),
				new String(Base64.decode(userHistories.get(0).getPassword())),true);
	}

	private void fbLogin(final Activity activity){

		PlatformFBLogin.getInstance().facebookLogin(activity, true);
	}

	private void googleLogin(final Activity activity){
		PlatformGoogleLogin.getInstance().googleLogin(activity, true);
	}

}
