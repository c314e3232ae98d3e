/*
 * Lazily created singleton that shows a title-and-message alert with one OK button. It posts the
 * dialog to the UI thread itself, and it hands progress show and dismiss to LKAlertDialog's
 * instance. The OK button has no listener, so tapping it only closes the dialog.
 */
package com.taldatec.sdk.googleplay.pay;

import android.app.Activity;
import android.app.AlertDialog;

import com.lk.oversea.utils.LKAlertDialog;

/**
 * 支付提示框，可在子线程中调用
 */
public class HintDialog
{
	private static HintDialog mInstance = null;

	public static HintDialog getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new HintDialog();
		}
		return mInstance;
	}

	public void ShowAlertDialog(final Activity activity, final String title, final String msg)
	{
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				new AlertDialog.Builder(activity).setTitle(title).setMessage(msg)
						.setPositiveButton(android.R.string.ok, null).show();
			}
		});
	}

	/** 进度框与登录共用 LKAlertDialog 的那一个 */
	public void ShowProgressDialog(Activity activity, String msg)
	{
		LKAlertDialog.getInstance().ShowProgressDialog(activity, msg);
	}

	public void DismissProgressDialog()
	{
		LKAlertDialog.getInstance().DismissDialog();
	}
}
