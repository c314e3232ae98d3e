/*
 * Host activity for the SDK screens. It picks which screen to show by matching the intent action
 * against the simple class names of four Platform classes, then initialises FBClient with itself.
 * On destroy it dismisses the singletons of eight screen classes. It forwards every activity
 * result to FBClient, and forwards results for request code 10086 to GoogleGame as well.
 */
package com.lk.oversea.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.lk.facebook.utils.FBClient;
import com.lk.google.auth.GoogleGame;
import com.lk.oversea.utils.LKUtils;

/**
 * 启动主界面的Activity
 *
 */
public class PlatformActivity extends FragmentActivity {
	
	private View mView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mView = getLayoutInflater().inflate(LKUtils.getResLayoutId(this,"lk_oversea_layout_main"), null);
		// Width comes from the dimen resource and height wraps the content.
		this.setContentView(mView, new FrameLayout.LayoutParams(LKUtils.getDimenValue(this,"lk_oversea_login_ui_width"),
				FrameLayout.LayoutParams.WRAP_CONTENT));
		
		initView();
		FBClient.getInstance().init(this);
	}

	private void initView() {
		
		// The match ignores case. For example, action "PlatformLoginMain", as set by
		// PlatformAutoLogin, shows the login main screen, while an action matching none of the
		// four shows nothing.
		if (getIntent().getAction().equalsIgnoreCase(PlatformLoginMain.class.getSimpleName())) {
			PlatformLoginMain.getInstance(this).show();
		}else if (getIntent().getAction().equalsIgnoreCase(PlatformUserCenter.class.getSimpleName())) {
			PlatformUserCenter.getInstance(this).show();
		}else if (getIntent().getAction().equalsIgnoreCase(PlatformService.class.getSimpleName())) {
			PlatformService.getInstance(this).show();
		}else if (getIntent().getAction().equalsIgnoreCase(PlatformBindAccount.class.getSimpleName())) {
			PlatformBindAccount.getInstance(this).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Each call fetches the instance through getInstance(this) and dismisses it.
		PlatformBindAccount.getInstance(this).dismiss();
		PlatformLKLogin.getInstance(this).dismiss();
		PlatformLKRegister.getInstance(this).dismiss();
		PlatformLoginMain.getInstance(this).dismiss();
		PlatformSendEmail.getInstance(this).dismiss();
		PlatformService.getInstance(this).dismiss();
		PlatformUserCenter.getInstance(this).dismiss();
		PlatformLKModifyPwd.getInstance(this).dismiss();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// FBClient receives every result regardless of request code.
		FBClient.getInstance().onActivityResult(requestCode, resultCode, data);
		if(requestCode == 10086) {
			GoogleGame.getInstance().onActivityResult(requestCode, resultCode, data);
		}
	}

	
	

}
