/*
 * Entry point a game calls to use the SDK: init stores the app id, key and init listener in static
 * LKApplicationInfo fields and starts Google sign-in, saved-account and Facebook setup, while
 * login, user center, customer service and forum open screens or start auto-login. State is shared
 * through static fields and saved preferences rather than through this object. logout and
 * sdkDestory clear the stored credentials; sdkDestory also closes the database and removes the
 * floating bar.
 */
package com.lk.oversea.external;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.lk.facebook.utils.FBClient;
import com.lk.google.auth.GoogleGame;
import com.lk.google.auth.GoogleInitListener;
import com.lk.google.auth.GoogleLogoutListener;
import com.lk.oversea.db.DBManager;
import com.lk.oversea.listener.LKInitListener;
import com.lk.oversea.listener.LKLoginListener;
import com.lk.oversea.ui.ItemView;
import com.lk.oversea.ui.LKWebView;
import com.lk.oversea.ui.PlatformActivity;
import com.lk.oversea.ui.PlatformAutoLogin;
import com.lk.oversea.ui.PlatformLoginMain;
import com.lk.oversea.ui.PlatformService;
import com.lk.oversea.ui.PlatformUserCenter;
import com.lk.oversea.ui.floating.LkFloating;
import com.lk.oversea.utils.LKApplicationInfo;
import com.lk.oversea.utils.LKOverseaConstant;
import com.lk.oversea.utils.LKSDKInit;
import com.lk.oversea.utils.LKUtils;
import com.taltevel.helper.utils.Logger;

public class LKKoreaPlatform {
	private static LKKoreaPlatform mKoreaPlatformInstance = null;
	/**
	 * Set by the Google init callback and passed to Google logout; null until that callback runs.
	 */
	public static GoogleSignInClient  mGoogleSignInClient = null;

    public Activity mActivity;
	public static LKKoreaPlatform getInstance() {
		if (mKoreaPlatformInstance == null){
			mKoreaPlatformInstance = new LKKoreaPlatform();
		}
		return mKoreaPlatformInstance ;
	}
    
	/**
	 * 1.初始化
	 */
	public void init(Activity activity, String appId, String appKey, LKInitListener initListener){
		mActivity = activity;
		LKApplicationInfo.appId = appId;
		LKApplicationInfo.appKey = appKey;
		LKApplicationInfo.lkInitListener = initListener;
		// The listener is told right away and only checks that both strings are non-empty, before
		// the Google and Facebook setup below has run; a null listener skips the report.
		if(initListener != null){
			if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)){
				initListener.onSuccess(LKOverseaConstant.SUCCESS, "success");
			}else {
				initListener.onFail(LKOverseaConstant.FAIL, "appkey or appid is null");
			}
		}
		//Google 初始化
		GoogleGame.getInstance().gooleAuthInit(activity, new GoogleInitListener() {
			@Override
			public void initFinish(GoogleSignInAccount account,GoogleSignInClient signInClient) {
				mGoogleSignInClient = signInClient;
				Logger.i("GoogleGame init finish");
			}
		});
		//读取本地登录信息初始化
		LKSDKInit.getInstance().HistoryAccountInit(activity);
		//Fb 初始化
		FBClient.getInstance().init(activity);
	}


	/**
	 * 2.登录
	 */
	public void login(Activity activity,LKLoginListener loginListener){
		LKApplicationInfo.loginListener = loginListener;
		// Allows the floating bar to show; showFloatingBar checks this flag.
		LkFloating.isShow = true ;
		// The item screen appears only when the is_show_item property parses as true and the
		// showItem preference is true or unset; otherwise login goes straight to realLogin.
		if(Boolean.valueOf(LKUtils.getPropertiesParameter(activity, "is_show_item"))){
			SharedPreferences sharedpreferences = activity.getSharedPreferences("lk_oversea_sdk_cfg", Context.MODE_PRIVATE);
			boolean flagShow = sharedpreferences.getBoolean("showItem", true);
			if (flagShow) {
				ItemView itemView = new ItemView(activity);
				itemView.show();
			} else {
				realLogin(activity);
			}
		}else{
			realLogin(activity);
		}

	}

	public void realLogin(Activity activity){

		LKUtils.SDKLog("realLogin....");
		SharedPreferences sharedpreferences = activity.getSharedPreferences("lk_oversea_sdk_cfg", Context.MODE_PRIVATE);
		LKUtils.SDKLog("lastLoginType="+LKUtils.lastLoginType(activity));
		LKUtils.SDKLog("remberpwd="+sharedpreferences.getBoolean("remberpwd", false));
		// The manual login screen opens when the last login type is 0 or remembering the password
		// is off; e.g. type 2 with remberpwd true takes the auto-login path with type 2.
		if (LKUtils.lastLoginType(activity) == 0 || !sharedpreferences.getBoolean("remberpwd", false)) {
			Intent intent = new Intent(activity, PlatformActivity.class);
			// The action names the screen to show by its simple class name.
			intent.setAction(PlatformLoginMain.class.getSimpleName());
			activity.startActivity(intent);
		} else {
			LKUtils.SDKLog("start realLogin...");
			PlatformAutoLogin.getInstance().autoLogin(activity, LKUtils.lastLoginType(activity));
		}
	}

	/**
	 * 3.用户中心
	 */
	public void userCenter(Activity activity){
		Intent intent = new Intent(activity, PlatformActivity.class);
		intent.setAction(PlatformUserCenter.class.getSimpleName());
		activity.startActivity(intent);
	}
	
	
	/**
	 * 4.注销
	 */
	public void logout(Activity activity){
		LKApplicationInfo.userName = "";
		LKApplicationInfo.password = "";
		LKApplicationInfo.login_type = 0;
		LKUtils.SDKLog("login_type_logout");
		LKUtils.loginTypeRember(activity, "0");
		FBClient.getInstance().release();

		// Passes the client saved by the Google init callback, which is null if that callback has
		// not run.
		GoogleGame.getInstance().gooleAuthLogout(activity, mGoogleSignInClient, new GoogleLogoutListener() {
			@Override
			public void logoutSuccess() {
				LKUtils.SDKLog("google login_type_logout");

			}
		});

	}

	/**
	 * 5.客服
	 */
	public void service(Context activity){
		Intent intent = new Intent(activity, PlatformActivity.class);
		LKUtils.SDKLog("service");
		intent.setAction(PlatformService.class.getSimpleName());
		activity.startActivity(intent);
	}
	
	
	/**
	 * 6. 论坛
	 */
	public void form(Context context){
		Intent intent = new Intent(context, LKWebView.class);
		// The page address comes from the form_url entry of the SDK properties.
		intent.putExtra("url", LKUtils.getPropertiesParameter(context, "form_url"));
		context.startActivity(intent);
	}
	
	/**
	 * 7. 注销SDK  相当于退出应用但是并没有结束进程  在进入游戏后  调用此方法进行操作
	 */
	public void sdkDestory(){
		LKApplicationInfo.userName = "";
		LKApplicationInfo.password = "";
		LKUtils.SDKLog("login_type_sdkDestory");
		LKApplicationInfo.login_type = 0;
		// closeDb also drops the DBManager singleton, so creatDB must run again before the
		// database is used.
		DBManager.getInstance().closeDb();
		System.gc();
		destroyFloatingBar();
	}
	
	/**
	 * 悬浮球创建/ 显示
	 */
	private LkFloating lkFloating = null;
	
	public void createFloatingBar(Activity context , int bartop){
		lkFloating =  LkFloating.getInstance(context);
	}
	
	/**
	 * Shows a bar only once createFloatingBar has stored one and LkFloating.isShow is true, a flag
	 * login sets.
	 */
	public void showFloatingBar(){
		if(lkFloating != null){
			boolean isShow = LkFloating.isShow;
			Logger.d("-----------isShow:" + LkFloating.isShow);
			if(isShow){
				lkFloating.show();
			}
		}
	}
	
	public void dimiss(){
		if(lkFloating != null){
			lkFloating.dismiss();
		}
	}
	
	/**
	 * Dismisses before destroying, and clears the field so showFloatingBar does nothing until
	 * createFloatingBar runs again.
	 */
	public void destroyFloatingBar(){
		if(lkFloating != null){
			lkFloating.dismiss();
			lkFloating.destroyFloatingBar();
		}
		lkFloating = null;
	}
	
	/**
	 * 状态处理 -- 返回结果 参数处理
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		FBClient.getInstance().onActivityResult(requestCode, resultCode, data);
		// Facebook receives every result; only request code 10086 is passed on to Google.
		if(requestCode == 10086){
			GoogleGame.getInstance().onActivityResult(requestCode, resultCode, data);
		}
	}
	
}
