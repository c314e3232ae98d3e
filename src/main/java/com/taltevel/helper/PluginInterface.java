/*
 * Maps the game-facing BaseInterface calls onto the PlatformState singleton, plus direct calls
 * into the GoogleGame, IgawLiveOps and Share helpers. onInit stores the activity, which googleGcm
 * and onNewIntent use later. Most other methods forward their arguments unchanged. TALTEVELPay
 * extracts a product description from its ext JSON first. The share methods check that the target
 * app is installed before handing off to Share. Each lifecycle override calls super before
 * forwarding.
 */
package com.taltevel.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.igaworks.liveops.IgawLiveOps;
import com.lk.facebook.listener.FBShareListener;
import com.lk.google.auth.GoogleGame;
import com.taltevel.channel.PlatformState;
import com.taltevel.channel.Share;
import com.taltevel.helper.base.BaseInterface;
import com.taltevel.helper.utils.Logger;

import java.util.Map;

import org.json.JSONObject;

public class PluginInterface extends BaseInterface
{
	/**
	 * Set only by onInit; until then googleGcm passes null and onNewIntent skips forwarding.
	 */
	private Activity mActivity = null;
	@Override
	protected void onInit(Activity activity, String strGameName,
			Listener.InitListener initListener) {
		mActivity = activity;
		// init runs before onCreate.
		PlatformState.getInstance().init(activity, initListener);
		PlatformState.getInstance().onCreate(activity);
	}
	
	@Override
	public void TALTEVELLogin(Activity activity, String serverId,
			Listener.LoginListener loginListener) {
		PlatformState.getInstance().login(activity, loginListener);
	}
	
	@Override
	public void TALTEVELLogout(Activity activity, String params,
			Listener.LogoutListener logoutListener) {
		PlatformState.getInstance().logout(activity,logoutListener);
	}
	
	@Override
	public void TALTEVELExit(Activity activity,
			Listener.ExitListener exitListener) {
		PlatformState.getInstance().exit(activity,exitListener);
	}

	@Override
	public void TALTEVELPay(Activity activity, String amount,String customInfo,String productName,String productId,String ext,
			Listener.PayListener payListener) {
		
		// Stays empty when ext is empty or has no productDesc key, because optString returns ""
		// for a missing key.
		String productDesc = "";
		try{
			if(!TextUtils.isEmpty(ext)){
				JSONObject data = new JSONObject(ext);
				productDesc = data.optString("productDesc");
			}
		}catch(Exception e){
			// A parse failure is only logged; the payment still goes ahead with an empty
			// description. For example, ext {"productDesc":"Gems"} yields "Gems".
			e.printStackTrace();
		}
		// The order differs from this method's parameters: productName comes before customInfo
		// here.
		PlatformState.getInstance().pay(activity, amount, productName, customInfo, productDesc, productId, payListener, ext);
	}
	
	@Override
	public void TALTEVELUserCenter(Activity activity, String msg) {
		super.TALTEVELUserCenter(activity, msg);
		PlatformState.getInstance().userCenter(activity);
	}

	
	@Override
	protected void createRole() {
		super.createRole();
		PlatformState.getInstance().facebookTrackEventRegister();
	}
	
	public void enableService(Activity activity, boolean enable) {
		
		IgawLiveOps.enableService(activity, enable);
	}
	
	public void showPopUpWindow(Activity activity, String key){
		  Logger.d("call showPopUpWindow ! key=" + key);
		  PlatformState.getInstance().showPopUp(activity,key);
	}
	
	public void setNormalClientPushEvent(Activity activity, int start_time,String show_title, int id, boolean is_alive) {
		
		Logger.d("----setNormalClientPushEvent----");
		PlatformState.getInstance().setNormalClientPushEvent(activity,start_time,show_title,id,is_alive);
	}
	
	public void googleAchievement(Activity activity, String achievementId){
		
		 GoogleGame.getInstance().googleAchievement(activity,achievementId);
	}
	
	public void googleAchievementsShow(Activity activity){
		GoogleGame.getInstance().googleAchievementsShow(activity);
	}
	
	public void googleGcm(String isOpen) {
		PlatformState.getInstance().googleGcm(mActivity, isOpen);
	}
	
	public void facebookShare(final Activity activity,String json,FBShareListener fbShareListener){
		// When the app is missing, the toast is posted to the UI thread, and the share below is
		// still attempted.
		if(!checkApp( activity,"com.facebook.katana")){
        	activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, "Please Install Facebook app", Toast.LENGTH_SHORT).show();
				}
			});
        	
        }
		// Empty json does nothing, and fbShareListener is never called.
		if(!TextUtils.isEmpty(json)){
			try{
				JSONObject data = new JSONObject(json);
				String type = data.optString("shareType");
				// Only "1" selects a link share; any other value, including a missing key (read as
				// ""), selects a picture share.
				if(type.equals("1")){
					Share.fbShareLink(activity,json,fbShareListener);
				}else{
					Share.fbSharePicture(activity,json,fbShareListener);
				}
			}catch(Exception e){
				// The catch covers bad JSON and any exception from the Share calls; both report
				// onShareFailed.
				e.printStackTrace();
				fbShareListener.onShareFailed();
			}
		}
	}
	
	public void bandShare(final Activity activity,String json){
		Logger.d("bandShare");
		
		// Unlike facebookShare, sharing here happens only when the package is installed.
		if(!checkApp( activity,"com.nhn.android.band")){
        	activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, "請安裝bank app", Toast.LENGTH_SHORT).show();
				}
			});
        	
        }else{
        	Share.bandShare(activity, json);
        }
		
	}
	
	public void appflyerTrackEventCustom(String eventName, Map<String, Object> eventValue){
		PlatformState.getInstance().appflyerTrackEventCustom(eventName,eventValue);
	}
	
	public void setCafeFloatingBar(Activity activity){
		PlatformState.getInstance().setCafeFloatingBar(activity);
	}
	
	public void startWidget(Activity activity){
		PlatformState.getInstance().startWidget(activity);
	}
	
	public void OpenNaverCafe(){
		PlatformState.getInstance().OpenNaverCafe();
	}
	
	public void closeNaverBar(){
		PlatformState.getInstance().closeNaverBar();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		PlatformState.getInstance().onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
		PlatformState.getInstance().onPause();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		PlatformState.getInstance().onDestory();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PlatformState.getInstance().onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Forwards only after onInit has run and while the stored activity is not finishing.
		if (mActivity != null && !mActivity.isFinishing()) {
			PlatformState.getInstance().onNewIntent(mActivity, intent);
		}
	}
	
	/**
	 * Despite the name, this overload records a tracking event rather than sharing.
	 */
	public void facebookShare(Context context, String eventName, Bundle eventValue){
		PlatformState.getInstance().fbTrackEvent(context,eventName,eventValue);
	}
	
	/**
	 * Returns false for a null or empty name, and for any package the manager cannot find.
	 */
	public boolean checkApp(Activity activity,String packageName) {
		boolean installed = false;
		if (packageName == null || "".equals(packageName))
			return installed;
		try {
			// GET_UNINSTALLED_PACKAGES also matches packages that were uninstalled with their data
			// kept, so those count as installed.
			ApplicationInfo info = activity.getPackageManager().getApplicationInfo(
					packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			Logger.d("checkApp " + packageName + " info=" + info);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}
	
	/**
	 * Same forwarding as the Context overload of facebookShare, with productId as the event name.
	 */
	public void TALTEVELFacebookAppEvent(Context context, String productId,Bundle bundle) {
		
		PlatformState.getInstance().fbTrackEvent(context, productId, bundle);
	}
	
}
