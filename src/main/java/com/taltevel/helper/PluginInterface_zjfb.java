/*
 * Maps the game-facing BaseInterface calls onto the PlatformState singleton for a Unity host.
 * onInit stores the activity that onNewIntent later checks. Most other methods forward their
 * arguments unchanged. TALTEVELPay reports failures to its listener instead of paying regardless.
 * showPopUpWindow takes its activity from UnityPlayer.currentActivity, not from the caller.
 * facebookShare checks that the app is installed before handing off to Share.
 */
package com.taltevel.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.igaworks.liveops.IgawLiveOps;
import com.lk.facebook.listener.FBShareListener;
import com.taltevel.channel.PlatformState;
import com.taltevel.channel.Share;
import com.taltevel.helper.base.BaseInterface;
import com.taltevel.helper.utils.Logger;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class PluginInterface_zjfb extends BaseInterface{
	
	/**
	 * Assigned only in onInit; while null, onNewIntent forwards nothing.
	 */
	private Activity mActivity = null;
	
   @Override
   protected void onInit(Activity activity, String strGameName, Listener.InitListener initListener) {
		// init runs before onCreate.
		mActivity = activity;
   	   PlatformState.getInstance().init(activity, initListener);
   	   PlatformState.getInstance().onCreate(activity);
	}
	
	@Override
	public void TALTEVELLogin(Activity activity, String serverId,Listener.LoginListener loginListener) {
		PlatformState.getInstance().login(activity, loginListener);
	}
	
	@Override
	public void TALTEVELLogout(Activity activity, String params,Listener.LogoutListener logoutListener) {
		PlatformState.getInstance().logout(activity,logoutListener);
	}
	
	@Override
	public void TALTEVELExit(Activity activity, Listener.ExitListener exitListener) {
		PlatformState.getInstance().exit(activity,exitListener);
	}

	@Override
	public void TALTEVELPay(Activity activity, String amount,String customInfo,String productName,String productId,String ext,
			Listener.PayListener payListener) {
		
		// Stays empty when ext is empty or has no productDesc key.
		String productDesc = "";
		
		try{
			if(!TextUtils.isEmpty(ext)){
				JSONObject data = new JSONObject(ext);
				productDesc = data.optString("productDesc");
			}
			
			// Inside the try, so invalid ext JSON skips the payment and payListener hears a failure.
			PlatformState.getInstance().pay(activity, amount, productName, customInfo, productDesc, productId, payListener, ext);
		}catch(Exception e){
			// Any exception thrown by pay itself also lands here, so the listener hears
			// onPayFailed. For example, ext "abc" throws JSONException, pay is never called, and
			// onPayFailed fires.
			e.printStackTrace();
			payListener.onPayFailed();
		}
		
		
	}
	
	@Override
	public void TALTEVELUserCenter(Activity activity, String msg) {
		super.TALTEVELUserCenter(activity, msg);
		PlatformState.getInstance().userCenter(activity);
	}
	
	public void showPopUpWindow(String key){
		// Uses Unity's current activity, so this method needs no activity argument.
		Activity activity = UnityPlayer.currentActivity;
		Logger.d("call showPopUpWindow ! key=" + key);
		PlatformState.getInstance().showPopUp(activity,key);
	}
	
	public void setNormalClientPushEvent(Activity activity, int start_time,String show_title, int id, boolean is_alive) {
		
		Logger.d("----setNormalClientPushEvent----");
		PlatformState.getInstance().setNormalClientPushEvent(activity,start_time,show_title,id,is_alive);
	}
	
	public void facebookShare(final Activity activity,String json,FBShareListener fbShareListener){
		// A missing app only triggers a toast on the UI thread; the share below still runs.
		if(!checkApp( activity,"com.facebook.katana")){
        	activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, "Please Install Facebook app", Toast.LENGTH_SHORT).show();
				}
			});
        	
        }
		// Empty json returns without calling fbShareListener.
		if(!TextUtils.isEmpty(json)){
			try{
				JSONObject data = new JSONObject(json);
				String type = data.optString("shareType");
				// "1" selects a link share; any other value, including a missing key read as "",
				// selects a picture share.
				if(type.equals("1")){
					Share.fbShareLink(activity,json,fbShareListener);
				}else{
					Share.fbSharePicture(activity,json,fbShareListener);
				}
			}catch(Exception e){
				// Reached for bad JSON or an exception from either Share call.
				e.printStackTrace();
				fbShareListener.onShareFailed();
			}
		}
	}
	
	/**
	 * Returns false for a null or empty name, and for any package the manager cannot find.
	 */
	public boolean checkApp(Activity activity,String packageName) {
		boolean installed = false;
		if (packageName == null || "".equals(packageName))
			return installed;
		try {
			// GET_UNINSTALLED_PACKAGES also finds packages removed with their data kept, so those
			// report installed.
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
	
	public void enableService(Activity activity, boolean enable) {
		
		IgawLiveOps.enableService(activity, enable);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PlatformState.getInstance().onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		PlatformState.getInstance().onDestory();
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Forwards only after onInit, and only while the stored activity is not finishing.
		if (mActivity != null && !mActivity.isFinishing()) {
			PlatformState.getInstance().onNewIntent(mActivity, intent);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		PlatformState.getInstance().onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		PlatformState.getInstance().onResume();
	}
	
}
