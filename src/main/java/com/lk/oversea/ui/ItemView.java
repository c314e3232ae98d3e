/*
 * Shows the private-terms and service-terms pages in two web views, each with its own checkbox,
 * and blocks the flow until the user accepts both. The page URLs come from
 * LKUtils.getPropertiesParameter under the keys "private_item" and "service_item". One shared
 * listener keeps the two boolean fields in step with the checkboxes. When both are true, it saves
 * showItem=false in the "lk_oversea_sdk_cfg" preferences, dismisses the dialog and calls
 * LKKoreaPlatform.realLogin. Pressing back instead dismisses the dialog and finishes the host
 * activity.
 */
package com.lk.oversea.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lk.oversea.external.LKKoreaPlatform;
import com.lk.oversea.utils.LKUtils;

public class ItemView extends Dialog {

	private Activity mActivity = null;
	/**
	 * Mirrors the private checkbox; login proceeds only while this and serviceItemCheckbox are
	 * both true.
	 */
	private boolean privateItemCheck = false;
	private boolean serviceItemCheckbox = false;
	private WebView privateItemView = null;
	private WebView serviceItemView = null;
	
	public ItemView(Activity context) {
		// The theme is resolved by resource name at runtime through LKUtils, not through a
		// compiled R id.
		super(context, LKUtils.getResStyleId(context, "lkOverseaDialogStyle"));
		mActivity = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		LayoutInflater inflater = mActivity.getLayoutInflater();
		View view = inflater.inflate(LKUtils.getResLayoutId(mActivity, "lk_oversea_item"), null);
		this.setContentView(view, new ViewGroup.LayoutParams(
				LKUtils.getDimenValue(mActivity, "lk_oversea_login_ui_width"),
				LKUtils.getDimenValue(mActivity, "lk_oversea_login_ui_height")));
		
		// Views are found by tag, not by id, so the layout must set these exact tag strings.
		CheckBox privateItem = view.findViewWithTag("private_item_checkbox");
		CheckBox serviceItem = view.findViewWithTag("service_item_checkbox");

		// One listener serves both boxes and tells them apart by tag inside onCheckedChanged.
		privateItem.setOnCheckedChangeListener(onCheckedChangeListener);
		serviceItem.setOnCheckedChangeListener(onCheckedChangeListener);
		
		initView(view);
	}
	
	CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Any box whose tag is not "private_item_checkbox" is treated as the service box.
			if (buttonView.getTag().equals("private_item_checkbox")) {
				if (isChecked) {
					privateItemCheck = true;
				}else {
					privateItemCheck = false;
				}
			}else {
				if (isChecked) {
					serviceItemCheckbox = true;
				}else {
					serviceItemCheckbox = false;
				}
			}

			// Example: checking private gives (true, false) and nothing happens; checking service
			// next gives (true, true) and the dialog proceeds. Unchecking a box resets its flag,
			// so both must be checked at the same time.
			if (serviceItemCheckbox&&privateItemCheck) {
				final SharedPreferences sp = mActivity.getSharedPreferences(
						"lk_oversea_sdk_cfg",Context.MODE_PRIVATE);
				Editor editor = sp.edit();
				editor.putBoolean("showItem", false);
				// commit writes synchronously, so the flag is stored before the dialog closes and
				// realLogin runs.
				editor.commit();
				dismiss();
				LKKoreaPlatform.getInstance().realLogin(mActivity);//显示框变成可以关闭直接调登陆方法
			}
		}
	};
	
	private void initView(View view) {
		
		privateItemView = view.findViewWithTag("private_item");
		privateItemView.setVerticalScrollBarEnabled(false);
		privateItemView.setHorizontalScrollBarEnabled(false);
		privateItemView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
		privateItemView.setBackgroundColor(Color.TRANSPARENT);
		
		serviceItemView = view.findViewWithTag("service_item");
		serviceItemView.setVerticalScrollBarEnabled(false);
		serviceItemView.setHorizontalScrollBarEnabled(false);
		serviceItemView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
		serviceItemView.setBackgroundColor(Color.TRANSPARENT);
	    
		// The properties value is passed to loadUrl as is.
		showRegulations(privateItemView, LKUtils.getPropertiesParameter(mActivity,"private_item"));//读url进行显示
		showRegulations(serviceItemView, LKUtils.getPropertiesParameter(mActivity, "service_item"));
	}
	
	// 按返回键关闭
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// finish is called only while the activity is not already finishing; the event still goes
		// on to Dialog's default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && mActivity != null && !mActivity.isFinishing()) {
			this.dismiss();
			mActivity.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Sets UTF-8 as the default text encoding, turns off zoom and uses a smaller text size before
	 * loading. A failure in loadUrl is logged and not rethrown, so the dialog still opens with an
	 * empty page.
	 */
	private void showRegulations(WebView webView, String webUrl) {
		LKUtils.SDKLog("showRegulations:"+ webView.getTag());
		WebSettings setting = webView.getSettings(); 
		setting.setDefaultTextEncodingName("utf-8");
		
		setting.setSupportZoom(false);
		setting.setTextSize(WebSettings.TextSize.SMALLER);
		try{
			webView.loadUrl(webUrl);
		} catch (Exception ex) {
			Log.d("lk_sdk", "显示条款出现异常：" + ex.getMessage());
		}
	}

}
