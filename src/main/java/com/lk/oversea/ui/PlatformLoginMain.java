/*
 * Runs the entry login dialog, which offers platform-account login, visitor login, two third-party
 * sign-ins and close. The visitor path may first ask for confirmation, based on a stored
 * preference flag. It then checks local visitor records: one record type logs in directly, another
 * starts a server lookup of the bound account name and shows it in a separate dialog, and if
 * neither is found a new visitor is registered. Close and back notify the shared login listener's
 * onCancel and finish the activity. is_ReleaseObject lets a dismiss keep the shared instance when
 * switching to the account login dialog.
 */
package com.lk.oversea.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.lk.oversea.db.DBManager;
import com.lk.oversea.db.UserHistory;
import com.lk.oversea.listener.LkOnclickListener;
import com.lk.oversea.utils.LKApplicationInfo;
import com.lk.oversea.utils.LKHttpRequest;
import com.lk.oversea.utils.LKUtils;
import com.taltevel.helper.utils.Logger;

import org.json.JSONObject;

/**
 * 平台登录主页面
 */

public class PlatformLoginMain extends Dialog implements View.OnClickListener {
	private static PlatformLoginMain mInstance = null;
	Activity mActivity;
	/**
	 * Checked and then reset to true on every dismiss. Setting it to false just before a dismiss
	 * keeps mInstance alive, so that a single dismiss does not clear the instance.
	 */
	private boolean is_ReleaseObject = true;
	
	private PlatformLoginMain(Activity activity) {
		super(activity, LKUtils.getResStyleId(activity, "lkOverseaDialogStyle"));
		mActivity = activity;
	}
	
	/**
	 * The activity argument is used only when no instance exists.
	 */
	public static PlatformLoginMain getInstance(Activity activity) {
		if(mInstance==null) mInstance = new PlatformLoginMain(activity);
		return mInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		
		View view = mActivity.getLayoutInflater().inflate(LKUtils.getResLayoutId(mActivity, "lk_oversea_layout_login_main"),null);
		setContentView(view, new ViewGroup.LayoutParams(LKUtils
				.getDimenValue(mActivity, "lk_oversea_login_ui_width"), LKUtils
				.getDimenValue(mActivity, "lk_oversea_login_ui_height")));
		
		view.findViewWithTag("lk_oversea_taldatec_login").setOnClickListener(this);
		view.findViewWithTag("lk_oversea_visitor_login").setOnClickListener(this);
		view.findViewWithTag("lk_oversea_fb_login").setOnClickListener(this);
		view.findViewWithTag("lk_oversea_gp_login").setOnClickListener(this);
		view.findViewWithTag("lk_sdk_oversea_close_btn").setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		/**
		 * 平台账号登录
		 */
		if (view.getTag().equals("lk_oversea_taldatec_login")) {
			// Keeps this instance when moving to account login, so the register dialog's
			// closeDialogWindow can still find it and dismiss it if it is showing.
			is_ReleaseObject = false;
			dismiss();
			PlatformLKLogin.getInstance(mActivity).show();
			
		} else if (view.getTag().equals("lk_oversea_visitor_login")) {
			/**
			 * 去数据库中查询是否有本地游客账号
			 * 若有未绑定的游客账号：使用该账号信息进行登录游戏
			 * 
			 * 若无：注册新游客账号，或在游客账号已绑定时提示用户用正式账号登录
			 */
			visitorLogin();
			
		} else if(view.getTag().equals("lk_oversea_fb_login")){
			/**
			 * facebook
			 */
			PlatformFBLogin.getInstance().facebookLogin(mActivity, false);
			
		} else if (view.getTag().equals("lk_oversea_gp_login")) {
			/**
			 * Google+
			 */
			PlatformGoogleLogin.getInstance().googleLogin(mActivity, false);
			
		}else if(view.getTag().equals("lk_sdk_oversea_close_btn")){
			// If the activity is null or finishing, the dismiss, the callback and finish are all
			// skipped, but the instance is still cleared below.
			if (mActivity != null && !mActivity.isFinishing()) {
				dismiss();

				if (LKApplicationInfo.loginListener != null) {
					LKApplicationInfo.loginListener.onCancel(-1, "login cancel...");
				} else {
					Logger.d("-------------loginListener is null----------");
				}
				mActivity.finish();
			}
			mInstance = null;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			// Back does the same as the close button: cancel callback, finish, then clear the
			// instance.
			if (mActivity != null && !mActivity.isFinishing()) {
				dismiss();

				if (LKApplicationInfo.loginListener != null) {
					LKApplicationInfo.loginListener.onCancel(-1, "login cancel...");
				} else {
					Logger.d("-------------loginListener is null----------");
				}
				mActivity.finish();
			}
			mInstance = null;
			break;
		}
		return super.onKeyDown(keyCode, event);
	} 
	
	/**
	 * 游客登录
	 */
	public void visitorLogin() {
		// isShowAlert returns true when the key was never written, so the confirmation appears on
		// first use.
		if(!isShowAlert()){
			visitorLoginCode();
		}else{
			LKCustomDialog.getInstance(mActivity).showDialog(LKUtils.getStringValue(mActivity, "lk_oversea_visitor_login_alert_hint"), new LkOnclickListener(){

				@Override
				public void onConfirm() {
					// Confirming stores false, so the hint is not shown again; cancelling stores
					// true, so it appears next time.
					visitorLoginCode();
					updateDialogState(false);
				}

				@Override
				public void onCancel() {
					updateDialogState(true);
				}
				
			});
		}
	}

	private void visitorLoginCode(){
		DBManager.getInstance().creatDB(mActivity);
		// Records with status "1" (logged as no-bind) are tried first, then "2" (logged as
		// binded). The returned object is dereferenced directly, so queryVisitor must return a
		// non-null UserHistory even when nothing matches.
		UserHistory uh = DBManager.getInstance().queryVisitor("1");
		LKUtils.SDKLog("no bind visitor: username:"+uh.getUsername());
		if (TextUtils.isEmpty(uh.getUsername())) {
			uh = DBManager.getInstance().queryVisitor("2");
			LKUtils.SDKLog("binded visitor: username:"+uh.getUsername());
			if (TextUtils.isEmpty(uh.getUsername())) {
				// 本地没有游客账号，联网注册游客账号并登录
				PlatformVisitorLogin.getInstance().registerLogin(mActivity, false);
			}else{
				/**
				 * 游客账号已绑定，提示用户使用正式账号登录
				 */
				findBindAccount();
				// The listener is set synchronously here, while the dialog is shown later through
				// runOnUiThread from the background lookup, so the listener is attached before the
				// dialog appears.
				PlatformShowBindAccount.getInstance(mActivity).setOnClickListener(new LkOnclickListener(){

					@Override
					public void onConfirm() {
						is_ReleaseObject = false;
						dismiss();
						PlatformLKLogin.getInstance(mActivity).show();
					}

					@Override
					public void onCancel() {
					}
					
				});
			}
		}else{
			PlatformVisitorLogin.getInstance().visitorLogin(mActivity, uh.getUsername(), uh.getPassword(), false);
		}
	}
	
	public boolean isShowAlert() {
		boolean isShowAlert=false;
		try {
			// If reading the preferences throws, the result stays false and the confirmation is
			// skipped.
			SharedPreferences sharedPreferences = mActivity.getSharedPreferences("lk_oversea_sdk_cfg",	Context.MODE_PRIVATE);
			isShowAlert=sharedPreferences.getBoolean("isShowAlert", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isShowAlert;
	}
	
	public void updateDialogState(boolean isShowAlert) {
		try {
			SharedPreferences sharedPreferences = mActivity.getSharedPreferences("lk_oversea_sdk_cfg",	Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sharedPreferences.edit();
			edit.putBoolean("isShowAlert", isShowAlert);
			// commit writes synchronously, so the flag is stored before onConfirm or onCancel
			// returns.
			edit.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询绑定账号名
	 */
	private void findBindAccount() {
		// Every outcome except a "1" result with a non-empty bindPassportName shows the same toast
		// asking for a formal-account login. This includes an empty reply, another result code, an
		// empty name, or an exception.
		LKOverseaExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				try {
					String resultMessage = LKHttpRequest.getInstance().findBindAccout(mActivity,"overseamid.getBindPassportById");
					if (TextUtils.isEmpty(resultMessage)) {
						LKUtils.showToast(mActivity,LKUtils.getStringValue(mActivity, "lk_oversea_please_login_with_formalaccount"));
					} else {
						JSONObject jsonObject = new JSONObject(resultMessage);
						String resultCode = jsonObject.optString("result");
						if (resultCode.equals("1")) {
							if(TextUtils.isEmpty(jsonObject.optString("bindPassportName"))){
								LKUtils.showToast(mActivity,LKUtils.getStringValue(mActivity, "lk_oversea_please_login_with_formalaccount"));
							}else{
								resultSuccessUpdateUi(jsonObject.optString("bindPassportName"));
							}
						} else {
							LKUtils.showToast(mActivity,LKUtils.getStringValue(mActivity,"lk_oversea_please_login_with_formalaccount"));
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					LKUtils.showToast(mActivity,LKUtils.getStringValue(mActivity,"lk_oversea_please_login_with_formalaccount"));
				}
			}

		});
	}

	private void resultSuccessUpdateUi(final String formalAccount) {
		// Skips showing the dialog if the activity has gone away while the request was running.
		if (mActivity != null && !mActivity.isFinishing()) {
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					PlatformShowBindAccount.getInstance(mActivity).setAccount(formalAccount);
					PlatformShowBindAccount.getInstance(mActivity).show();
				}
			});
		}
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		// For example, after close is_ReleaseObject is true, so the instance is cleared. After the
		// platform-login click it is false, so the instance is kept and the flag returns to true
		// for the next dismiss.
		if(is_ReleaseObject) mInstance=null;
		is_ReleaseObject=true;
	}

}
