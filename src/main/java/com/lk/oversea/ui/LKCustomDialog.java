/*
 * Confirmation dialog kept as one static instance per activity. showDialog stores the message and
 * listener and then shows the dialog. On creation, onCreate applies the message and wires the two
 * tagged buttons to the listener's onCancel or onConfirm, followed by dismiss. Both dismiss and
 * the back key clear the static instance, so the next getInstance call builds a fresh dialog.
 */
package com.lk.oversea.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.lk.oversea.listener.LkOnclickListener;
import com.lk.oversea.utils.LKUtils;

public class LKCustomDialog extends Dialog implements View.OnClickListener{

    String mMessageContent;
    private static LKCustomDialog mInstance = null;
    private Activity mActivity = null;
    LkOnclickListener mLkOnclickListener;
    private TextView mMessage;

    private LKCustomDialog(Activity context) {
        super(context);
        mActivity = context;
    }

    public static LKCustomDialog getInstance(Activity activity){
        // A new dialog is built when none exists or when the caller passes a different activity
        // than the cached one's.
        if (mInstance == null || mInstance.mActivity != activity){
            mInstance = new LKCustomDialog(activity);
        }
        return mInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        LayoutInflater inflater = mActivity.getLayoutInflater();
        View view = inflater.inflate(LKUtils.getResLayoutId(mActivity, "lk_oversea_custom_alertdialog"), null);
        setContentView(view, new ViewGroup.LayoutParams(
                LKUtils.getDimenValue(mActivity, "lk_oversea_custom_dialog_width"),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mMessage = view.findViewWithTag("lk_oversea_alertdialog_message");
        view.findViewWithTag("lk_oversea_alertdialog_cancel").setOnClickListener(this);
        view.findViewWithTag("lk_oversea_alertdialog_confirm").setOnClickListener(this);

        // Dialog runs onCreate once, on the first show; showDialog sets mMessageContent before
        // that show, so its text appears. An empty or null message leaves the layout's own text.
        if (!TextUtils.isEmpty(mMessageContent)){
            mMessage.setText(mMessageContent);
        }

    }
    public void showDialog(String message, LkOnclickListener lkOnclickListener){
        mLkOnclickListener = lkOnclickListener;
        mMessageContent = message;
        // Shows the dialog through the static field, which getInstance has set to the instance
        // being configured.
        LKCustomDialog.mInstance.show();
    }

    // 按返回键关闭
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mLkOnclickListener != null) {
                mLkOnclickListener.onCancel();
            }
            // Clears the cached instance so a later getInstance call creates a new dialog;
            // onCancel runs only when a listener was given.
            mInstance = null;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by their layout tags; each branch calls the listener before
        // dismissing.
        if (v.getTag().equals("lk_oversea_alertdialog_cancel")){
            mLkOnclickListener.onCancel();
            dismiss();
        }else if (v.getTag().equals("lk_oversea_alertdialog_confirm")){
            mLkOnclickListener.onConfirm();
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Dropping the static reference here ties the singleton's lifetime to one showing of the
        // dialog.
        mInstance = null;
    }
}
