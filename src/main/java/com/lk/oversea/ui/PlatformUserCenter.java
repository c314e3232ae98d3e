package com.lk.oversea.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import com.lk.oversea.external.LKKoreaPlatform;
import com.lk.oversea.listener.LkOnclickListener;
import com.lk.oversea.utils.LKApplicationInfo;
import com.lk.oversea.utils.LKOverseaConstant;
import com.lk.oversea.utils.LKUtils;

/**
 * 类描述：用户中心
 */
public class PlatformUserCenter extends Dialog implements View.OnClickListener {

    Activity mActivity;
    EditText mPasswordEditText;
    EditText mConfirmPwdEditText;
    EditText mUserNameEditText;
    /**
     * When false, the next dismiss keeps mInstance. dismiss resets the flag to true every time, so
     * setting it affects a single dismiss.
     */
    boolean is_ReleaseObject = true;
    private static PlatformUserCenter mInstance;

    private PlatformUserCenter(Activity context) {
        super(context, LKUtils.getResStyleId(context, "lkOverseaDialogStyle"));
        this.mActivity = context;
    }

    /**
     * After creation the activity argument is ignored until a releasing dismiss clears mInstance.
     */
    public static PlatformUserCenter getInstance(Activity activity) {
        if (mInstance == null) {
            mInstance = new PlatformUserCenter(activity);
        }
        return mInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        LayoutInflater mInflater = mActivity.getLayoutInflater();
        View view = mInflater.inflate(LKUtils.getResLayoutId(mActivity, "lk_oversea_layout_usercenter"), null);
        setContentView(view, new ViewGroup.LayoutParams(LKUtils.getDimenValue(mActivity, "lk_oversea_login_ui_width"),
                LKUtils.getDimenValue(mActivity, "lk_oversea_login_ui_height")));
        //绑定数据监听
        view.findViewWithTag("lk_oversea_bind_account").setOnClickListener(this);
        //密码修改监听
        view.findViewWithTag("lk_oversea_modify_pwd").setOnClickListener(this);
        //注销按钮监听
        view.findViewWithTag("lk_oversea_account_logout").setOnClickListener(this);
        view.findViewWithTag("lk_sdk_oversea_close_btn").setOnClickListener(this);
        LKUtils.SDKLog("platformusercenter:" + LKApplicationInfo.login_type);
        //根据登录类型屏蔽绑定账号或修改密码
        if (LKApplicationInfo.login_type == LKOverseaConstant.LK_THIRD_LOGIN) {
            // Third-party login disables both buttons and swaps in their unclickable backgrounds.
            // Register login disables only bind, visitor login only password change, and any other
            // type leaves every button enabled.
            view.findViewWithTag("lk_oversea_bind_account").setEnabled(false);
            view.findViewWithTag("lk_oversea_modify_pwd").setEnabled(false);
            view.findViewWithTag("lk_oversea_modify_pwd").setBackgroundResource
                    (LKUtils.getDrawableId(mActivity, "lk_sdk_oversea_modifypwd_btn_unclick"));
            view.findViewWithTag("lk_oversea_bind_account").setBackgroundResource
                    (LKUtils.getDrawableId(mActivity, "lk_sdk_oversea_bindaccount_btn_unclick"));
        } else if (LKApplicationInfo.login_type == LKOverseaConstant.LK_REGISTER_LOGIN) {
            view.findViewWithTag("lk_oversea_bind_account").setEnabled(false);
            view.findViewWithTag("lk_oversea_bind_account").setBackgroundResource
                    (LKUtils.getDrawableId(mActivity, "lk_sdk_oversea_bindaccount_btn_unclick"));
        } else if (LKApplicationInfo.login_type == LKOverseaConstant.LK_VISITOR_LOGIN) {
            view.findViewWithTag("lk_oversea_modify_pwd").setEnabled(false);
            view.findViewWithTag("lk_oversea_modify_pwd").setBackgroundResource
                    (LKUtils.getDrawableId(mActivity, "lk_sdk_oversea_modifypwd_btn_unclick"));
        }
    }

    @Override
    public void onClick(View v) {
        //绑定数据动作
        if (v.getTag().equals("lk_oversea_bind_account")) {
            // The flag is cleared before dismiss, so this dismiss leaves mInstance in place while
            // the bind-account dialog is shown.
            is_ReleaseObject = false;
            this.dismiss();
            PlatformBindAccount.getInstance(mActivity).show();
        }
        //密码修改动作
        else if (v.getTag().equals("lk_oversea_modify_pwd")) {
            is_ReleaseObject = false;
            this.dismiss();
            PlatformLKModifyPwd.getInstance(mActivity).show();
        }
        //注销动作
        else if (v.getTag().equals("lk_oversea_account_logout")) {
            accountQuit();
        } else if (v.getTag().equals("lk_sdk_oversea_close_btn")) {
            // If the host activity is already finishing, a close click does nothing and the dialog
            // stays.
            if (mActivity != null && !mActivity.isFinishing()) {
                this.dismiss();
                mActivity.finish();
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (mActivity != null && !mActivity.isFinishing()) {
                    dismiss();
                    mActivity.finish();
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    //注销
    private void accountQuit() {

        // Cancel does nothing, so the user center stays open.
        LKCustomDialog.getInstance(mActivity).showDialog(LKUtils.getStringValue(mActivity, "lk_oversea_quit_current_account"), new LkOnclickListener() {

            @Override
            public void onConfirm() {
                // The order is: dismiss, finish the host if it is still alive, notify the init
                // listener if one is set, then log out through LKKoreaPlatform with the same
                // activity.
                PlatformUserCenter.this.dismiss();
                if (mActivity != null && !mActivity.isFinishing()) {
                    mActivity.finish();
                }
                if (LKApplicationInfo.lkInitListener != null) {
                    LKApplicationInfo.lkInitListener.onLogout(LKOverseaConstant.SUCCESS, "logout success");
                }
                LKKoreaPlatform.getInstance().logout(mActivity);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Example: after a bind-account click the flag is false, so this dismiss keeps mInstance
        // and sets the flag back to true; the next dismiss then clears the instance.
        if (is_ReleaseObject) {
            mInstance = null;
        }
        is_ReleaseObject = true;
    }
}
