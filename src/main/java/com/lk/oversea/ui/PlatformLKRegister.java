/*
 * Runs the account sign-up dialog, which checks an email-style username and a password locally and
 * then sends a registration request on a background executor. On a reply of "1" it reports the
 * login result, saves a local history record and closes every login dialog and the host activity.
 * On failure it shows a toast built from the error code. Back, cancel and close all return to the
 * PlatformLKLogin dialog. One shared instance exists at a time, and dismiss() clears it so the
 * next getInstance builds a fresh dialog bound to the activity passed then.
 */
package com.lk.oversea.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.taldatec.util.Base64;
import com.lk.oversea.db.DBManager;
import com.lk.oversea.db.UserHistory;
import com.lk.oversea.utils.LKAlertDialog;
import com.lk.oversea.utils.LKApplicationInfo;
import com.lk.oversea.utils.LKHttpRequest;
import com.lk.oversea.utils.LKOverseaConstant;
import com.lk.oversea.utils.LKUtils;

import org.json.JSONObject;

/**
 * 平台注册页面
 */

public class PlatformLKRegister extends Dialog implements View.OnClickListener {
	/**
	 * Reset to null in dismiss(), so the activity captured by the constructor is replaced only
	 * after this dialog has been dismissed.
	 */
	private static PlatformLKRegister mInstance = null;	
	Activity mActivity;	
	EditText mUserNameEditText,mPasswordEditText,mConfirmPwdEditText;
	ImageView mEmailState;
	
	/**
	 * The activity argument is used only when no instance exists; while one exists, a different
	 * activity passed here is ignored.
	 */
	public static PlatformLKRegister getInstance(Activity activity){
		if(mInstance==null) mInstance = new PlatformLKRegister(activity);
		return mInstance;
	}
	
	private PlatformLKRegister(Activity activity){
		super(activity, LKUtils.getResStyleId(activity, "lkOverseaDialogStyle"));	
		mActivity = activity;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // requestWindowFeature must run before setContentView below, or the window rejects the
	    // feature request.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		
		View view = mActivity.getLayoutInflater().inflate(LKUtils.getResLayoutId(mActivity, "lk_oversea_layout_lkregister"),null);
		setContentView(view, new ViewGroup.LayoutParams(LKUtils
				.getDimenValue(mActivity, "lk_oversea_login_ui_width"), LKUtils
				.getDimenValue(mActivity, "lk_oversea_login_ui_height")));
		
		// Views are found by tag, and onClick dispatches on these same tag strings, so a tag
		// renamed in the layout must be renamed in both places.
		view.findViewWithTag("lk_oversea_register_confirm").setOnClickListener(this);
		view.findViewWithTag("lk_oversea_register_cancel").setOnClickListener(this);
		view.findViewWithTag("lk_sdk_oversea_close_btn").setOnClickListener(this);
		view.findViewWithTag("lk_oversea_delete_content").setOnClickListener(this);
		
		mEmailState=view.findViewWithTag("lk_oversea_is_email_state");

		mUserNameEditText = view.findViewWithTag("lk_oversea_register_username");
		mPasswordEditText = view.findViewWithTag("lk_oversea_register_password");
		mConfirmPwdEditText = view.findViewWithTag("lk_oversea_register_confirm_password");

		mUserNameEditText.addTextChangedListener(mTextWatcher);

	}
	
	
	/**
	 * Back first shows the login dialog and then dismisses this one, which also clears the shared
	 * instance; the key event still goes on to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			PlatformLKLogin.getInstance(mActivity).show();
			dismiss();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Only the username field carries this watcher. beforeTextChanged hides the email indicator,
	 * onTextChanged strips characters via stringFilter, and afterTextChanged shows the right or
	 * wrong icon.
	 */
	TextWatcher mTextWatcher =new TextWatcher(){

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String editableText = mUserNameEditText.getText().toString();
			String str=LKUtils.stringFilter(editableText.toString());
			// setText re-enters this watcher, but on that nested call the text already equals its
			// filtered form, so this check ends the recursion.
			if (!editableText.equals(str)) {
				mUserNameEditText.setText(str);
				// 设置新的光标所在位置
				mUserNameEditText.setSelection(str.length());
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// The indicator is hidden only when the field held text before the edit. If the user
			// then clears the field, afterTextChanged skips its branch, so the indicator stays
			// hidden.
			if (!mUserNameEditText.getText().toString().equals("")) {
				mEmailState.setVisibility(View.GONE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (!mUserNameEditText.getText().toString().equals("")) {

				if (LKUtils.checkEmail(mUserNameEditText.getText().toString()
						.toLowerCase())) {
					mEmailState.setBackgroundResource(LKUtils.getDrawableId(
							mActivity, "lk_sdk_right"));
					mEmailState.setVisibility(View.VISIBLE);
				} else {
					mEmailState.setBackgroundResource(LKUtils.getDrawableId(
							mActivity, "lk_sdk_wrong"));
					mEmailState.setVisibility(View.VISIBLE);
				}
			}
		}
		
	};

	@Override
	public void onClick(View v) {
		// Each registered view has a non-null tag, so calling equals on it cannot hit a null.
		if(v.getTag().equals("lk_oversea_register_confirm")){
			/**
			 * 注册
			 */
			register();
		}else if(v.getTag().equals("lk_oversea_register_cancel")){
			/**
			 * 返回登录界面
			 */
			PlatformLKLogin.getInstance(mActivity).show();
			dismiss();
		}else if(v.getTag().equals("lk_sdk_oversea_close_btn")){
			/**
			 * 关闭当前窗口，并且显示登录界面
			 */
			dismiss();
			PlatformLKLogin.getInstance(mActivity).show();
		}else if(v.getTag().equals("lk_oversea_delete_content")){
			// Only the two password fields are cleared; the username is kept.
			mPasswordEditText.setText("");
			mConfirmPwdEditText.setText("");
		}
	}

	/**
	 * 注册
	 * 注册成功后更新UI（提示用户注册成功或失败）
	 */
	private void register() {
		// The checks run in a fixed order: empty fields, password mismatch, email format, then
		// length. The first one that fails shows its toast and returns, so no request is sent.
		if (TextUtils.isEmpty(mUserNameEditText.getText().toString())
				|| TextUtils.isEmpty(mPasswordEditText.getText().toString())
				|| TextUtils.isEmpty(mConfirmPwdEditText.getText().toString())) {
			LKUtils.showToast(mActivity,LKUtils.getStringValue(mActivity,"lk_oversea_usernameorpwd_isnull"));
			return;
		}

		/**
		 * 两次输入密码是否一致
		 */
		if (!mPasswordEditText.getText().toString().equals(mConfirmPwdEditText.getText().toString())) {
			LKUtils.showToast(mActivity,LKUtils.getStringValue(mActivity,"lk_oversea_confirmpwd_no_same"));
			return;
		}
		if (!LKUtils.checkEmail(mUserNameEditText.getText().toString().toLowerCase())) {
			LKUtils.showToast(mActivity,LKUtils.getStringValue(mActivity,"lk_oversea_account_isnot_email"));
			return;
		}

		/**
		 * 判断密码长度
		 */
		int passwordLength = mPasswordEditText.getText().toString().length();
		// The bounds are inclusive: 5 characters is rejected, 6 and 30 pass, and 31 is rejected.
		if (passwordLength < 6 || passwordLength > 30) {
			LKUtils.showToast(mActivity,LKUtils.getStringValue(mActivity, "lk_osersea_password_size_illegal"));
			return;
		}
		
		try {
			// The progress dialog is shown before the task is queued. getErrorMessage dismisses it
			// on failure, and closeDialogWindow dismisses it on success.
			LKAlertDialog.getInstance().ShowProgressDialog(mActivity, LKUtils.getStringValue(mActivity, "lk_oversea_loading"));
			LKOverseaExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					try {
						// The field text is read inside the background task, and the username is
						// lowercased the same way as in the email check above.
						String resultMessage = LKHttpRequest.getInstance().requestRegister(mActivity,
								mUserNameEditText.getText().toString().toLowerCase(),
								mPasswordEditText.getText().toString(), 1, "overseamid.registerUser");
						
						LKUtils.SDKLog("register resultMessage:"+resultMessage);
						
						// An empty reply is treated as code 0, which falls to the default case,
						// giving the fail text followed by "0".
						if(TextUtils.isEmpty(resultMessage)){
							LKUtils.showToast(mActivity,getErrorMessage(0));
						}else{
							JSONObject jsonObject = new JSONObject(resultMessage);
							String resultCode=jsonObject.optString("result");
							String token=jsonObject.optString("token");
							
							// These shared fields are written before the result code is checked,
							// so they hold the attempted credentials even when the server rejects
							// them.
							LKApplicationInfo.userName=mUserNameEditText.getText().toString().toLowerCase();
							LKApplicationInfo.password=mPasswordEditText.getText().toString();
							LKApplicationInfo.login_type = LKOverseaConstant.LK_REGISTER_LOGIN;
							
							if(resultCode.equals("1")){
								LKUtils.loginResultBack(mActivity, LKApplicationInfo.userName, token, "1");//注册成功后调用LoginResult
								LKUtils.showToast(mActivity,LKUtils.getStringValue(mActivity, "lk_oversea_register_success"));
								registerSuccessUpdateUi();
							}else{
								// A non-numeric or empty result makes Integer.valueOf throw; the
								// catch below then shows the code-0 message.
								LKUtils.showToast(mActivity,getErrorMessage(Integer.valueOf(resultCode)));
							}
							
						}
					}catch (Exception ex) {
						ex.printStackTrace();
						LKUtils.showToast(mActivity,getErrorMessage(0));
					}
				}
			});
		}catch (Exception ex) {
			ex.printStackTrace();
			LKUtils.showToast(mActivity,getErrorMessage(0));
		}
	}

	private void registerSuccessUpdateUi() {
		// The login type is recorded on the calling background thread. Saving and closing then
		// move to the UI thread, and they are skipped entirely if the activity is null or
		// finishing.
		LKUtils.loginTypeRember(mActivity, "1");	
		if (mActivity != null && !mActivity.isFinishing()) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					saveUser();
					closeDialogWindow();
				}
			});
		}
	}  
	
	/**
	 * 注册成功后保存账号信息（账号名、密码）
	 */
	private void saveUser() {
		// Reads the credentials stored in LKApplicationInfo during the request. The password is
		// saved Base64-encoded from its default-charset bytes, with vistor set to 0 for a normal
		// user and status set to 1.
		UserHistory user = new UserHistory();
        user.setLastLoginTime(System.currentTimeMillis());
    	user.setUsername(LKApplicationInfo.userName);
    	user.setPassword(Base64.encodeBytes(LKApplicationInfo.password.getBytes()));
    	user.setVistor(0);//1是游客，0是正常用户
    	user.setStatus(1);
    	DBManager.getInstance().creatDB(mActivity);
    	DBManager.getInstance().add(user);
	}
	
	/**
	 * 关闭登录相关窗口及当前Activity
	 */
	private void closeDialogWindow(){
    	LKAlertDialog.getInstance().DismissDialog();
    	// If no login dialog exists, getInstance creates one that is not showing, so the check
    	// leaves it alone. The activity is finished last, after every dialog is gone.
    	if(PlatformLKLogin.getInstance(mActivity).isShowing()){
    		PlatformLKLogin.getInstance(mActivity).dismiss();
    	}
    	if(PlatformLoginMain.getInstance(mActivity).isShowing()){
    		PlatformLoginMain.getInstance(mActivity).dismiss();
    	}
		dismiss();
		mActivity.finish();
	}
	
	/**
	 * 获取异常code所对应的错误信息
	 */
	private String getErrorMessage(int code) {
		// Besides building the message, this posts a dismissal of the progress dialog, so each
		// failure path hides the spinner. For example, -1407 maps to the account-exists text, and
		// an unknown 500 gives the fail text followed by "500".
		String resultMessage=null;
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LKAlertDialog.getInstance().DismissDialog();
			}
		});

		switch (code) {
		case -1002:
			resultMessage=LKUtils.getStringValue(mActivity, "lk_oversea_username_illegal");
			break;
		case -10001:
			resultMessage=LKUtils.getStringValue(mActivity, "lk_osersea_password_size_illegal");
			break;
			
		case -10002:
			resultMessage=LKUtils.getStringValue(mActivity, "lk_oversea_password_illegal");
			break;
			
		case -1407:
			resultMessage=LKUtils.getStringValue(mActivity, "lk_oversea_account_is_exits");
			break;

		default:
			resultMessage=LKUtils.getStringValue(mActivity, "lk_oversea_register_fail")+code;
			break;
		}
		return resultMessage;
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		mInstance=null;
	}
}
