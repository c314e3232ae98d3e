/*
 * Shows a password-recovery dialog that takes an account from a tagged text field and asks the
 * server to send a reset mail. getInstance keeps one shared dialog until dismiss or the back key
 * clears it, so the next call builds a fresh dialog for the given activity. A confirm click runs
 * sendEmail. sendEmail checks the field and runs the request through LKOverseaExecutor. It turns
 * the result code into a toast via getErrorMessage and, on code 1, closes the dialog on the UI
 * thread through resultSuccessUpdateUi.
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
import android.widget.EditText;

import com.lk.oversea.utils.LKHttpRequest;
import com.lk.oversea.utils.LKUtils;

import org.json.JSONObject;

/**
 * 类描述：找回密码
 */
public class PlatformSendEmail extends Dialog implements View.OnClickListener {
    Activity mActivity;
    private static PlatformSendEmail mInstance;
    EditText mUserNameEditText;

    /**
     * Once an instance exists the activity argument is ignored, so the dialog built for the first
     * activity is reused until mInstance is cleared.
     */
    public static PlatformSendEmail getInstance(Activity activity){
        if (mInstance==null){
            mInstance=new PlatformSendEmail(activity);
        }
        return mInstance;
    }

    private PlatformSendEmail(Activity context) {
        super(context);
        this.mActivity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to come before setContentView below, because a window feature can only be
        // requested before content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        LayoutInflater mInflater = mActivity.getLayoutInflater();
        View mView = mInflater.inflate(
                LKUtils.getResLayoutId(mActivity, "lk_oversea_layout_send_eamil"),
                null);
        setContentView(mView, new ViewGroup.LayoutParams(LKUtils.getDimenValue(
                mActivity, "lk_oversea_little_window_width"),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Controls are found by tag rather than id. Only these two tagged buttons get this
        // listener, so onClick can compare tags without meeting an untagged view.
        mUserNameEditText = mView.findViewWithTag("lk_oversea_username");
        mView.findViewWithTag("lk_oversea_send_cancel").setOnClickListener(this);
        mView.findViewWithTag("lk_oversea_send_confirm").setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode==KeyEvent.KEYCODE_BACK){
            // Only the shared reference is dropped here; the key still goes to the superclass,
            // which handles the dialog's back behaviour.
            mInstance = null;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if (v.getTag().equals("lk_oversea_send_cancel")){
            dismiss();
        }else if (v.getTag().equals("lk_oversea_send_confirm")){
            sendEmail();
        }
    }

    private void sendEmail() {
        // An empty field shows a prompt toast and sends nothing.
        if(TextUtils.isEmpty(mUserNameEditText.getText().toString())){
            LKUtils.showToast(mActivity, LKUtils.getStringValue(mActivity, "lk_oversea_input_email_account"));
        }else {
            LKOverseaExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        String resultMessage = LKHttpRequest.getInstance().sendEmail(mActivity, mUserNameEditText.getText().toString(), "overseamid.sendMailUpdatePwd");
                        if (TextUtils.isEmpty(resultMessage)) {
                            LKUtils.showToast(mActivity, getErrorMessage(0));
                        } else {
                            JSONObject jsonObject = new JSONObject(resultMessage);
                            if (jsonObject.optString("result").equals("1")) {
                                LKUtils.showToast(mActivity, getErrorMessage(1));
                                resultSuccessUpdateUi();
                            } else {
                                // Any code other than 1 is parsed as an integer. A non-numeric
                                // value throws NumberFormatException, and the catch below turns it
                                // into the code-0 message.
                                LKUtils.showToast(mActivity, getErrorMessage(Integer.valueOf(jsonObject.optString("result"))));
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        LKUtils.showToast(mActivity,getErrorMessage(0) );
                    }
                }
            });
        }
    }

    private void resultSuccessUpdateUi() {
        // The dismiss is skipped if the activity is gone or finishing, which leaves the dialog
        // open.
        if (mActivity!=null&&!mActivity.isFinishing()){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
        }
    }

    /**
     * get error message from server feedback
     */
    private String getErrorMessage(int code){
        // Maps a code to a message: 1 gives the success text, -200 a system error, and anything
        // else the failure text with the code appended. For example, -3 gives the failure text
        // followed by -3.
        String resultMessage;
        switch (code){
            case 1:
                resultMessage = LKUtils.getStringValue(mActivity,"lk_oversea_send_email_success");
                break;
            case -200:
                resultMessage = LKUtils.getStringValue(mActivity,
                        "lk_oversea_system_error");
                break;

            default:
                resultMessage =LKUtils.getStringValue(mActivity,"lk_oversea_send_email_fail")+code;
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
