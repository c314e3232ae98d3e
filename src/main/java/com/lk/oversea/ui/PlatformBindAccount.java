/*
 * Shows a dialog where the currently logged-in account binds a new lowercase username and
 * password. onCreate inflates the layout and finds every view by its tag. Confirm first checks the
 * input locally, then sends the bind request on LKOverseaExecutor. On result "1" it records the
 * previous account as history, replaces the global credentials in LKApplicationInfo, and on the UI
 * thread notifies lkBindListener, saves the new user, closes the dialogs and finishes the
 * activity. Cancel, close and Back finish the activity when a bind listener is set; otherwise they
 * return to PlatformUserCenter.
 */
package com.lk.oversea.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import com.taldatec.util.Base64;
import com.lk.oversea.db.DBManager;
import com.lk.oversea.db.UserHistory;
import com.lk.oversea.utils.LKApplicationInfo;
import com.lk.oversea.utils.LKHttpRequest;
import com.lk.oversea.utils.LKOverseaConstant;
import com.lk.oversea.utils.LKUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformBindAccount extends Dialog implements View.OnClickListener {

    Activity mActivity;
    EditText mUserNameEditText;
    EditText mPasswordEditText;
    EditText mConfirmPwdEditText;
    /**
     * Shared single instance that dismiss resets to null, so the next getInstance after a
     * dismissal builds a new dialog for the activity passed then. While an instance exists, it
     * keeps the activity it was first built with.
     */
    private static PlatformBindAccount mInstance = null;

    public static PlatformBindAccount getInstance(Activity activity) {
        if (mInstance == null) {
            mInstance = new PlatformBindAccount(activity);
        }
        return mInstance;
    }

    private PlatformBindAccount(Activity activity) {
        // The dialog style is looked up by resource name at runtime instead of through a generated
        // R id.
        super(activity, LKUtils.getResStyleId(activity, "lkOverseaDialogStyle"));
        this.mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        View layoutView = mActivity.getLayoutInflater().inflate(
                LKUtils.getResLayoutId(mActivity, "lk_oversea_layout_bind_account"), null);
        setContentView(layoutView, new ViewGroup.LayoutParams(
                LKUtils.getDimenValue(mActivity, "lk_oversea_login_ui_width"),
                LKUtils.getDimenValue(mActivity, "lk_oversea_login_ui_height")));
        // Views are found by tag, not by id, so the layout must carry these exact tags; a missing
        // button tag gives null and the setOnClickListener calls below throw.
        mUserNameEditText = layoutView.findViewWithTag("lk_oversea_username");
        mPasswordEditText = layoutView.findViewWithTag("lk_oversea_register_password");
        mConfirmPwdEditText = layoutView.findViewWithTag("lk_oversea_register_confirm_password");
        layoutView.findViewWithTag("lk_oversea_bind_cancel").setOnClickListener(this);
        layoutView.findViewWithTag("lk_oversea_bind_confirm").setOnClickListener(this);
        layoutView.findViewWithTag("lk_oversea_delete_content").setOnClickListener(this);
        layoutView.findViewWithTag("lk_sdk_oversea_close_btn").setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back uses the same branching as the cancel and close buttons, then still falls through
        // to the default dialog key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (LKApplicationInfo.lkBindListener != null) {
                dismiss();
                mActivity.finish();
                LKApplicationInfo.lkBindListener = null;
            } else {
                PlatformUserCenter.getInstance(mActivity).show();
                dismiss();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Tags are compared with equals, so each clickable view must have a non-null String tag.
        if (v.getTag().equals("lk_oversea_bind_cancel")) {
            if (LKApplicationInfo.lkBindListener != null) {
                dismiss();
                mActivity.finish();
                LKApplicationInfo.lkBindListener = null;
            } else {
                PlatformUserCenter.getInstance(mActivity).show();
                dismiss();
            }
        } else if (v.getTag().equals("lk_oversea_bind_confirm")) {
            bindAccount();
        } else if (v.getTag().equals("lk_oversea_delete_content")) {
            // Only the two password fields are cleared; the username is kept.
            mPasswordEditText.setText("");
            mConfirmPwdEditText.setText("");
        } else if (v.getTag().equals("lk_sdk_oversea_close_btn")) {
            if (LKApplicationInfo.lkBindListener != null) {
                dismiss();
                mActivity.finish();
                LKApplicationInfo.lkBindListener = null;
            } else {
                PlatformUserCenter.getInstance(mActivity).show();
                dismiss();
            }
        }
    }

    private void bindAccount() {
        // Lowercasing does not change whether the text is empty; the lowercase form is what gets
        // sent and stored as the new username.
        if (TextUtils.isEmpty(mUserNameEditText.getText().toString().toLowerCase())
                || TextUtils.isEmpty(mPasswordEditText.getText().toString())
                || TextUtils.isEmpty(mConfirmPwdEditText.getText().toString())) {
            LKUtils.showToast(mActivity,
                    LKUtils.getStringValue(mActivity, "lk_oversea_usernameorpwd_isnull"));
        } else if (!mPasswordEditText.getText().toString().equals(mConfirmPwdEditText.getText().toString())) {
            LKUtils.showToast(mActivity,
                    LKUtils.getStringValue(mActivity, "lk_oversea_confirmpwd_no_same"));
        } else {
            // The HTTP call and JSON parsing run off the UI thread; the UI changes after success
            // are posted back through resultSuccessUpdateUi.
            LKOverseaExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The account being bound is the current LKApplicationInfo.userName, so
                        // this relies on a login having already set it.
                        String strResponse = LKHttpRequest.getInstance().requestBindAccount(
                                mActivity, LKApplicationInfo.userName,
                                mUserNameEditText.getText().toString().toLowerCase(),
                                mPasswordEditText.getText().toString(),
                                "overseamid.bindPassportName");
                        if (TextUtils.isEmpty(strResponse)) {
                            LKUtils.showToast(mActivity, getErrorMessage(0));
                        } else {
                            JSONObject data = new JSONObject(strResponse);
                            if (data.optString("result").equals("1")) {
                                LKUtils.loginTypeRember(mActivity, "0");
                                // The old credentials are captured before lines below overwrite
                                // the globals, so updateVisitor records the previous account
                                // rather than the new one.
                                String vistorName = LKApplicationInfo.userName;
                                String vistorPwd = LKApplicationInfo.password;
                                updateVisitor(vistorName, vistorPwd);
                                LKApplicationInfo.userName = mUserNameEditText.getText().toString().toLowerCase();
                                LKApplicationInfo.password = mPasswordEditText.getText().toString();
                                LKUtils.showToast(mActivity,
                                        LKUtils.getStringValue(mActivity, "lk_oversea_bind_success"));
                                LKApplicationInfo.login_type = LKOverseaConstant.LK_REGISTER_LOGIN;
                                resultSuccessUpdateUi();
                            } else {
                                // A non-numeric result throws NumberFormatException here. For
                                // example, a missing "result" key gives "", which is caught below
                                // and reported as code -1.
                                LKUtils.showToast(mActivity,
                                        getErrorMessage(Integer.valueOf(data.optString("result"))));
                            }
                        }
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                        LKUtils.showToast(mActivity, getErrorMessage(-1));
                    }
                }
            });
        }
    }

    private void resultSuccessUpdateUi() {
        // This posts nothing if the activity is already finishing, so in that case the listener is
        // not called and the user is not saved.
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The listener is called before dismiss, because dismiss sets lkBindListener
                    // to null.
                    if (LKApplicationInfo.lkBindListener != null) {
                        LKApplicationInfo.lkBindListener.onSuccess(LKOverseaConstant.SUCCESS, "success");
                        LKApplicationInfo.lkBindListener = null;
                    }
                    saveUser();
                    PlatformUserCenter.getInstance(mActivity).dismiss();
                    PlatformBindAccount.this.dismiss();
                    mActivity.finish();
                }
            });
        }
    }

    /**
     * Upserts a history row for the pre-bind account with vistor flag 2 and its password
     * Base64-encoded. creatDB is called before each lookup, and isExist decides whether to update
     * or add.
     */
    private void updateVisitor(String userName, String password) {
        LKUtils.SDKLog("updateVisitor userName:" + userName);
        UserHistory uHistory = new UserHistory();
        uHistory.setLastLoginTime(System.currentTimeMillis());
        uHistory.setUsername(userName);
        uHistory.setPassword(Base64.encodeBytes(password.getBytes()));
        uHistory.setVistor(2);
        DBManager.getInstance().creatDB(mActivity);
        if (DBManager.getInstance().isExist(uHistory)) {
            LKUtils.SDKLog("isExist");
            DBManager.getInstance().updateUserHistory(uHistory);
        } else {
            LKUtils.SDKLog("add");
            DBManager.getInstance().add(uHistory);
        }
    }

    /**
     * Stores the newly bound account with vistor flag 0. The password is Base64-encoded only when
     * the remember preference is on; otherwise it is stored as an empty string.
     */
    private void saveUser() {
        UserHistory uHistory = new UserHistory();
        uHistory.setLastLoginTime(System.currentTimeMillis());
        uHistory.setUsername(LKApplicationInfo.userName);
        if (isRember()) {
            uHistory.setPassword(Base64.encodeBytes(LKApplicationInfo.password.getBytes()));
        } else {
            uHistory.setPassword("");
        }
        uHistory.setVistor(0);
        DBManager.getInstance().creatDB(mActivity);
        if (DBManager.getInstance().isExist(uHistory)) {
            DBManager.getInstance().updateUserHistory(uHistory);
        } else {
            DBManager.getInstance().add(uHistory);
        }
    }

    private boolean isRember() {
        // A missing "remberpwd" key counts as true, so passwords are remembered unless the
        // preference has been turned off.
        return mActivity.getSharedPreferences("lk_oversea_sdk_cfg", Context.MODE_PRIVATE).getBoolean("remberpwd", true);
    }

    /**
     * Maps a server result code to a message. As a side effect it clears lkBindListener, so after
     * any failure, cancel and Back return to the user center instead of finishing the activity.
     * For example, -1407 gives the account-exists text, and 0 (an empty response) gives the
     * bind-fail text followed by "0".
     */
    private String getErrorMessage(int code) {
        String msg = "";
        LKApplicationInfo.lkBindListener = null;
        switch (code) {
            case 1:
                msg = LKUtils.getStringValue(mActivity, "lk_oversea_bind_success");
                break;
            case -1407:
                msg = LKUtils.getStringValue(mActivity, "lk_oversea_account_is_exits");
                break;
            default:
                msg = LKUtils.getStringValue(mActivity, "lk_oversea_bind_fail") + code;
                break;
        }
        return msg;
    }

    @Override
    public void dismiss() {
        // Clearing the singleton and the listener here means every path that closes the dialog,
        // success included, resets both.
        super.dismiss();
        mInstance = null;
        LKApplicationInfo.lkBindListener = null;
    }
}
