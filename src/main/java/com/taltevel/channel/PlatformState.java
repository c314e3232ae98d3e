/*
 * Wraps the channel SDKs behind a lazily created shared instance that the game calls for init,
 * login, payment, logout, exit, event tracking and the cafe panels. mActivity is set by onCreate
 * or init, and login, pay, logout, exit and userCenter post their work to its UI thread. init
 * stores the InitListener, builds the Facebook event logger and, on the UI thread, requests
 * permissions, creates the cafe panel, starts Google Play billing and then LKKoreaPlatform, whose
 * later callbacks report through mInitListener. The lifecycle methods forward host events to each
 * SDK, and isShowCafe carries the cafe panel's visibility across pause and resume.
 */
package com.taltevel.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsAutomatedUsageReporter;
import com.igaworks.IgawCommon;
import com.igaworks.liveops.IgawLiveOps;
import com.igaworks.liveops.livepopup.LiveOpsPopupResourceEventListener;
import com.taldatec.sdk.googleplay.pay.GooglePayMain;
import com.taldatec.sdk.googleplay.pay.LKPayListener;
import com.lk.oversea.external.LKKoreaPlatform;
import com.lk.oversea.listener.LKInitListener;
import com.lk.oversea.listener.LKLoginListener;
import com.naver.glink.android.sdk.Glink;
import com.taltevel.helper.Listener;
import com.taltevel.helper.LkCafeFloating;
import com.taltevel.helper.OKApplication;
import com.lk.oversea.utils.LKUtils;
import com.taltevel.helper.utils.Helper;
import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.Result;
import com.taltevel.helper.utils.User;

import java.util.HashMap;
import java.util.Map;

import kr.co.cashslide.Cashslide;

import org.json.JSONObject;

public class PlatformState {
	//渠道相关sdk实例对象
	private static PlatformState _instance = null;
	/**
	 * Facebook event logger built in init and used by fbTrackEvent and the facebookTrackEvent
	 * methods.
	 */
	private AppEventsLogger logger;

	/**
	 * Cafe panel from LkCafeFloating.getInstance; createCafeFloatingBar sets it,
	 * destroyCafeFloatingBar nulls it, and showCafeFloatingBar and dimissCafe skip their work
	 * while it is null.
	 */
	private LkCafeFloating lkCafeFloating = null;
	
	/**
	 * Host activity set by onCreate and init; its UI thread runs most SDK calls, and the AppsFlyer
	 * and AdWords calls use it as their context.
	 */
	private Activity mActivity;
	//当前是否是打开状态
	private boolean isShowCafe;
	
	/**
	 * Lazily creates the shared instance on the first call and returns that same object
	 * afterwards.
	 */
	public static PlatformState getInstance() {
		if (_instance == null) {
			_instance = new PlatformState();
		}
		return _instance;
	}
	
	public PlatformState() {
	}

	/**
	 * Kept from init so the LKKoreaPlatform callbacks, which arrive later, can report success,
	 * failure and logout through it.
	 */
	Listener.InitListener mInitListener;
	/**
	 * 权限请求结果
	 * @param requestCode
	 * @param permissions
	 * @param grantResults
	 */
	public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults){
		switch (requestCode){
			case PermissionUtils.REQUEST_CODE:
				if(grantResults.length > 0){
					int grantResult = grantResults[0];
				}
				break;
			default:
				break;
		}
	}
	/**
	 * Both fields are stored before posting because the Runnable and the later LKInitListener
	 * callbacks read them from the fields.
	 */
	public void init(final Activity activity, Listener.InitListener listener) {
		Logger.i("lk_sdk_init");
		
		mInitListener = listener;
		mActivity = activity;
		
		//初始化Facebook
		logger = AppEventsLogger.newLogger(activity);

		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				//权限
				PermissionUtils.requestPermission(activity);
				//cafe面板初始化
				createCafeFloatingBar(mActivity,0);

				GooglePayMain.getInstance().initGooglePlay(mActivity);

				// AppId comes from manifest meta-data; this runs only after permissions, the cafe
				// panel and billing have been set up in the same Runnable.
				LKKoreaPlatform.getInstance().init(mActivity, Helper.getMeteDataByKey(mActivity, "AppId"), "fasfafafasf",new LKInitListener() {
					@Override
					public void onSuccess(int code, String message) {

						if (mInitListener !=null){
							// hasUserCenter: 是否有用户中心
							// hasLogoutUI: 是否有登出UI
							Result.Init initResult = new Result.Init(false,false);
							initResult.setHasUserCenter(true);
							initResult.setHasLogoutUI(false);
							mInitListener.onInitSuccess(initResult.toString());
						}
					}

					@Override
					public void onFail(int code, String message) {
						Logger.d("onFail code:"+code+";message:"+message);
						mInitListener.onInitFailed();
					}
					
					@Override
					public void onLogout(int code, String message) {
						Logger.d("onLogout code:"+code+";message:"+message);
						mInitListener.onLogoutSuccess();
						// On an SDK-side logout the game is told first, then the user floating bar
						// is removed.
						LKKoreaPlatform.getInstance().destroyFloatingBar();
					}
				});
			}
		});
		
	}
	
	/**
	 * Posts to mActivity's UI thread but hands the SDK the context argument; the success message
	 * is JSON holding userName, token and loginType.
	 */
	public void login(final Activity context, final Listener.LoginListener listener) {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				
				LKKoreaPlatform.getInstance().login(context,new LKLoginListener() {
					@Override
					public void onSuccess(int code, String message) {
						// optString gives empty strings for missing keys; any exception from
						// parsing, from the listener or from the floating-bar setup lands in the
						// catch and is reported as login failure -1.
						try {
							JSONObject json = new JSONObject(message);
							listener.onLoginSuccess(new Result.Login(json.optString("userName"), json.optString("token"),new Result.ExtParam("", json.optString("loginType"))).toString());
							// After a successful login the user floating bar and a fresh cafe
							// panel are created, then an AppsFlyer af_login event is sent.
							createFloating(context);
							createCafeFloatingBar(context,0);
							//appflyer
							appflyerTrackEventLogin();
						} catch (Exception e) {
							e.printStackTrace();
							listener.onloginFailed(-1);
						}
					}
					
					@Override
					public void onFail(int code, String message) {
						listener.onloginFailed(-1);
					}
					
					@Override
					public void onCancel(int code, String message) {
						listener.onLoginCancel();
					}
				});
			}
		});
	}
	/**
	 * 打开cafe
	 */
	public void OpenNaverCafe(){
		Logger.d( "show cafe...");
		showCafeFloatingBar();
		// Remembered so onPause hides the panel and onResume shows it again.
		isShowCafe = true;
	}

	/**
	 * 关闭cafe
	 */
	public void closeNaverBar(){
		Logger.d( "close cafe...");
		lkCafeFloating.dismiss();
		// Cleared so onResume no longer brings the panel back.
		isShowCafe = false;
	}

	//用户键
    private void createFloating(final Activity context) {
    	// Creates the LK floating bar at position 0 and shows it, on the given activity's UI
    	// thread.
    	context.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				LKKoreaPlatform.getInstance().createFloatingBar(context,0);
				LKKoreaPlatform.getInstance().showFloatingBar();
			}
		});
    }

	//销毁cafef面板
	public void destroyCafeFloatingBar(){
		if (lkCafeFloating != null){
			lkCafeFloating.dismiss();
			lkCafeFloating.destroyFloatingBar();
		}

		// Nulled in every case, so the show and dismiss helpers do nothing until
		// createCafeFloatingBar runs again.
		lkCafeFloating = null;
	}
	
	//进入用户中心
	public void userCenter(final Activity activity) {
		// Runs on mActivity's UI thread but opens the user center on the activity argument.
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				LKKoreaPlatform.getInstance().userCenter(activity);
				
			}
		});
	}
	
	public void pay(final Activity activity, final String amount,final String productName, final String customInfo, final String productDesc, final String productId, final Listener.PayListener listener, final String ext) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {

				Logger.i("lk_sdk_pay_amount:"+amount);
				Logger.i("lk_sdk_productName:"+productName);
				Logger.i("lk_sdk_customInfo:"+customInfo);
				Logger.i("lk_sdk_productDesc:"+productDesc);
				Logger.i("lk_sdk_productId:"+productId);
				// The purchase is keyed by productId plus the static User.userId and User.serverId
				// as they stand at this moment; amount, productName and productDesc are only
				// logged and used for tracking.
				GooglePayMain.getInstance().pay(productId, User.userId, User.serverId, customInfo, ext, new LKPayListener() {
					@Override
					public void onSuccess(String msg) {
						if (listener != null) {
							Logger.d( "pay success...");
							listener.onPaySuccess("");
						}
						// The af_purchase event is sent on every success, even when listener is
						// null.
						appflyerTrackEventPay(amount,productName,productId);
					}

					@Override
					public void onFailed(int msg) {
						if (listener != null) {
							listener.onPayFailed();
						}
					}

					@Override
					public void onCancel(String msg) {
						if (listener != null) {
							listener.onPayCancel();
						}
					}
				});
			}
		});
	}

	public void logout(final Activity activity,final Listener.LogoutListener listener) {
		
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				LKKoreaPlatform.getInstance().logout(activity);
				// Success is reported right after the SDK call, without waiting for any SDK
				// callback; the floating bar is removed only when a listener was given.
				if (listener != null) {
					listener.onLogoutSuccess();
					LKKoreaPlatform.getInstance().destroyFloatingBar();
				}
			}
		});
	}

	public void exit(final Activity activity, final Listener.ExitListener listener){
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Logger.d( "exit...");
				// The LK SDK is torn down before the listener hears of it.
				LKKoreaPlatform.getInstance().sdkDestory();
				if (listener != null) {
					listener.onExitSuccess();
				}
			}
		});
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.d("--------onActivityResult------------");
		// Both LK and Google billing receive every result, whatever its request code.
		LKKoreaPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
		//Google pay支付结果
		GooglePayMain.getInstance().onActivityResult(requestCode, resultCode, data);
	}
	
	public void onCreate(Activity activity) {
		// All the SDK setups share one try, so an exception in any step skips every step after it;
		// for example a missing or non-numeric cafeId makes Integer.valueOf throw and leaves Glink
		// and AdWords set up by none.
		try{
			mActivity = activity;
			//ga
			IgawCommon.setUserId(activity, LKUtils.id(activity));
			//lk pop
			IgawLiveOps.initialize(activity);
			IgawLiveOps.requestPopupResource(activity, new LiveOpsPopupResourceEventListener() {

				@Override
				public void onReceiveResource(boolean isReceive) {
					Logger.d("isReceivePopupResource? :: "+ isReceive);

					// Static flag that showAdWindow checks before showing any popup.
					OKApplication.isShowPop = isReceive;
				}
			});
			IgawLiveOps.setNotificationIconStyle(activity, "ic_push", "ic_push", 0xffe90f0f);
			
			//apsflyer
			String appflyerKey = Helper.getMeteDataByKey(activity, "Appflyer_Key");
			// Key comes from the Appflyer_Key manifest meta-data; tracking is then sent with the
			// application context.
			AppsFlyerLib.setAppsFlyerKey(appflyerKey);
			AppsFlyerLib.sendTracking(activity.getApplicationContext());
			Logger.d("Appflyer_Key:"+appflyerKey);
			
			//Cashslide
			Logger.d("Cashslide_AppId:"+Helper.getMeteDataByKey(activity, "Cashslide_AppId"));
			Cashslide cashslide = new Cashslide(activity, Helper.getMeteDataByKey(activity, "Cashslide_AppId"));
			cashslide.appFirstLaunched();
			
			// Initial Naver cafe id.
			int cafeId = Integer.valueOf(Helper.getMeteDataByKey(activity, "cafeId"));
			String clientId = Helper.getMeteDataByKey(activity, "cafe_clientId");
			String clientSecret = Helper.getMeteDataByKey(activity, "cafe_clientSecret");
			Logger.d("cefe_clientId:"+clientId);
			Glink.init(activity, clientId, clientSecret, cafeId);

			// Adworks
			String conversionId = Helper.getMeteDataByKey(activity, "conversionId");
			Logger.d("Adworks---conversionId:"+conversionId);
			AdWordsAutomatedUsageReporter.enableAutomatedUsageReporting(mActivity, conversionId);
		}catch (Exception e){
			e.printStackTrace();
		}

	}
	
	private void appflyerTrackEventPay(String amount,String product,String productId) {
		try {
			// af_revenue takes the amount string exactly as pay got it, e.g. "1100"; the currency
			// is always KRW and the description is the CHANNEL meta-data.
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("af_revenue",amount);
			eventValue.put("af_content_type",product);
			eventValue.put("af_content_id",productId);
			eventValue.put("af_currency","KRW");
			eventValue.put("af_description",Helper.getMeteDataByKey(mActivity,"CHANNEL"));
			AppsFlyerLib.trackEvent(mActivity, "af_purchase", eventValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void appflyerTrackEventLogin() {
		Logger.d("appflyerTrackEventLogin....");
		try {
			Map<String, Object> eventValue = new HashMap<String, Object>();
			// An empty map is sent because af_login carries no values.
			AppsFlyerLib.trackEvent(mActivity, "af_login", eventValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void appflyerTrackEventCustom(String eventName,Map<String, Object> eventValue) {
		try {
			AppsFlyerLib.trackEvent(mActivity, eventName, eventValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void onPause() {
		Logger.i("onpause");
		// Ends the IGAW session and hides both floating panels; isShowCafe is left as it is so
		// onResume can restore the cafe panel.
		IgawCommon.endSession();
		LKKoreaPlatform.getInstance().dimiss();
		Logger.d( "isShowCafe:" + isShowCafe);
		if (isShowCafe){
			//lk cafe
			dimissCafe();
		}
		// AppsFlyer pause is skipped when mActivity is unset or finishing, the same guard onResume
		// uses.
		if (mActivity!=null && !mActivity.isFinishing()) {
			//appflyer
			AppsFlyerLib.onActivityPause(mActivity);
			Logger.i("appflyer onPause");
		}
	}
	
	public void onResume() {
		Logger.i("onresume");
		// Nothing is resumed when mActivity is unset or finishing.
		if (mActivity!=null && !mActivity.isFinishing()) {
			//ga
			IgawCommon.startSession(mActivity);
			IgawLiveOps.resume(mActivity);
			//lk面板显示
			LKKoreaPlatform.getInstance().showFloatingBar();
			Logger.d("isShowCafe:" + isShowCafe);
			if (isShowCafe){
				//lk cafe
				showCafeFloatingBar();
			}
			
			//appflyer
			AppsFlyerLib.onActivityResume(mActivity);
			Logger.i("appflyer onresume");
		}
	}

	
	public void onNewIntent(Activity activity, Intent intent) {
		IgawLiveOps.onNewIntent(activity, intent);
	}


	public void startWidget(Activity activity){
		Glink.startWidget(activity);
	}

	public void onDestory() {
		Logger.i("ondestory");
		// Teardown order is LK SDK, billing, cafe panel, LK floating bar, then AdWords reporting;
		// only the last step sits in a try.
		LKKoreaPlatform.getInstance().sdkDestory();
		if(mActivity !=null){
			GooglePayMain.getInstance().dispose(mActivity);
		}

		//destroy cafe部分
		destroyCafeFloatingBar();

		LKKoreaPlatform.getInstance().destroyFloatingBar();

		try {
			AdWordsAutomatedUsageReporter.disableAutomatedUsageReporting(mActivity, Helper.getMeteDataByKey(mActivity, "conversionId"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void googleGcm(Activity activity, String isOpen) {
		SharedPreferences sharedPreferences = activity.getSharedPreferences("koreaoksdk", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Boolean.valueOf is true only for "true" in any letter case; any other text, null
		// included, stores false and stops GoogleGcmReceiver forwarding.
		editor.putBoolean("isOpenGcm", Boolean.valueOf(isOpen));
		// commit writes synchronously, so the receiver reads the new value on its next broadcast.
		editor.commit();
	}
	
	public void showPopUp(final Activity activity, final String key) {
		// Posts through a main-looper Handler, so this path does not read mActivity.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				
				IgawLiveOps.showPopUp(activity, key, null);
			}
		});
	}
	
	public void setNormalClientPushEvent(final Activity activity,final int seconds,final String contents,final int EventId,final boolean display){
		Logger.d("activity:"+activity+",seconds:"+seconds+",contents:"+contents+",EventId:"+EventId+",display:"+display);
		IgawLiveOps.setNormalClientPushEvent(activity, seconds, contents, EventId, display);
	}

	/**
	 * 打开cafe主页，结束时隐藏cafe板块
	 * @param activity
	 */
	public void setCafeFloatingBar(final Activity activity) {
		Logger.d("setCafeFloatingBar---->>>");
        Glink.startHome(activity);
        // When the Glink home closes, the stop listener hides the cafe panel through dimissCafe,
        // which leaves isShowCafe unchanged.
        Glink.setOnSdkStoppedListener(new Glink.OnSdkStoppedListener() {
            @Override
            public void onSdkStopped() {
            	dimissCafe();
            }
        });
	}
	
	@Deprecated
	public void showAdWindow(final Activity activity, final String operationType, final String channelType) {
		Logger.d("operationType:"+operationType);
		Logger.d("channelType:"+channelType);
		Logger.d("OKApplication.isShowPop:"+OKApplication.isShowPop);
		// Runs only once the LiveOps popup resource has arrived after onCreate; each known
		// channelType and operationType pair maps to one popup key, e.g. "nstore" with
		// "enter_game" shows "ltjd_naver_main", and any other pair shows nothing.
		if (OKApplication.isShowPop){
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (channelType.equals("tstore")){
						if (operationType.equals("begin_login")){
							IgawLiveOps.showPopUp(activity, "ltjd_tstore_login", null);
						}else if(operationType.equals("enter_game")){
							IgawLiveOps.showPopUp(activity, "ltjd_tstore_main", null);
						}
					}else if (channelType.equals("nstore")){
						if (operationType.equals("begin_login")){
							IgawLiveOps.showPopUp(activity, "ltjd_naver_login", null);
						}else if (operationType.equals("enter_game")){
							IgawLiveOps.showPopUp(activity, "ltjd_naver_main", null);
						}
					}else if (channelType.equals("google")){
						if (operationType.equals("begin_login")){
							IgawLiveOps.showPopUp(activity, "ltjd_google_login", null);
						}else if(operationType.equals("enter_game")){
							IgawLiveOps.showPopUp(activity, "ltjd_google_main", null);
						}
					
					}
					
				}
			});

		}
	}

	//cafe创建默认板块
	public void createCafeFloatingBar(Activity context,int position){
		// Replaces the stored panel with the one LkCafeFloating.getInstance returns for this
		// context; init and login both call this.
		lkCafeFloating = LkCafeFloating.getInstance(context);
	}
	
	//隐藏cafe板块
	public void dimissCafe(){
		if (lkCafeFloating != null) {
			lkCafeFloating.dismiss();
		}
	}
	
	//显示cafe板块
	public void showCafeFloatingBar() {
		if (lkCafeFloating != null) {
			lkCafeFloating.show();
		}
	}

	public void fbTrackEvent(final Context context,final String eventName,final Bundle eventValues){
		Logger.d("fbTrackEvent:eventName="+eventName+",eventValues="+eventValues.getString("a"));
		try {
			// Any exception from the Facebook logger is caught and printed, so the event is
			// dropped.
			logger.logEvent(eventName,eventValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void facebookTrackEventRegister(){
		try {
			Bundle b = new Bundle();
			// Registration event tagged with the current static User.userId.
			b.putString("userId", User.userId);
			logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, b);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void facebookTrackEventPay(String amount,String product,String productId){
		Logger.d("facebookTrackEventPay:amount="+amount+",product="+product);
		try {
			Bundle b = new Bundle();
			b.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, productId);
			// Double.valueOf turns amount into the event value, e.g. "3.3" gives 3.3; a
			// non-numeric amount throws, and the catch drops the event.
			logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_PAYMENT_INFO, Double.valueOf(amount), b);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
