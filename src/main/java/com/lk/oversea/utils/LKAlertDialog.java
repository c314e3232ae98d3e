/*
 * Keeps one modal progress dialog for the process, with a spinner and an optional title, shown and
 * dismissed through the main looper. Both methods post their work to the main thread, so they can
 * be called from any thread and run in the order they were called. The dialog is built on the
 * first show and reused until DismissDialog clears it, so its activity and title stay fixed until
 * then.
 */
package com.lk.oversea.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LKAlertDialog {

    private static LKAlertDialog mInstance = null;
    private AlertDialog dialog_ProgressBar = null;

    public static LKAlertDialog getInstance() {
        if (mInstance == null)
            mInstance = new LKAlertDialog();
        return mInstance;
    }

    /**
     * A null title gives a spinner with no text.
     */
    public void ShowProgressDialog(final Activity activity, final String title) {
        Handler mHandle = new Handler(Looper.getMainLooper());
        mHandle.post(new Runnable() {

            @Override
            public void run() {
                // Built only when none exists, so a later call with a different activity or title
                // still shows the first dialog.
                if (dialog_ProgressBar == null) {
                    LinearLayout mLinearLayout = new LinearLayout(activity);
                    mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    mLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
                    mLinearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

                    ProgressBar mProgressBar = new ProgressBar(activity);
                    mProgressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

                    mProgressBar.setPadding(10, 10, 10, 10);
                    mLinearLayout.addView(mProgressBar);

                    if (title != null) {
                        TextView mTextView = new TextView(activity);
                        mTextView.setText(title);
                        mLinearLayout.addView(mTextView);
                    }

                    dialog_ProgressBar = new AlertDialog.Builder(activity).create();
                    dialog_ProgressBar.setView(mLinearLayout);
                    // Not cancelable, so the back key does not close it; only DismissDialog does.
                    dialog_ProgressBar.setCancelable(false);
                }

                if (!dialog_ProgressBar.isShowing() || dialog_ProgressBar.getWindow().isActive()) {
                    dialog_ProgressBar.show();
                }
            }
        });
    }

    /**
     * Posted to the main looper like the show, so it runs after a show that is still queued.
     */
    public void DismissDialog() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                if (dialog_ProgressBar != null) {
                    if (dialog_ProgressBar.isShowing() || dialog_ProgressBar.getWindow().isActive()) {
                        dialog_ProgressBar.dismiss();
                    }
                    // Cleared whether or not it was showing, so the next show builds a fresh
                    // dialog for the current activity and title.
                    dialog_ProgressBar = null;
                }
            }
        });
    }

}
