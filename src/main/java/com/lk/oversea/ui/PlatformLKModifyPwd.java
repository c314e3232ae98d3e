/*
 * Shows a dialog that changes the signed-in account's password; it is opened from
 * PlatformUserCenter and returns to it. modifyPwd checks that all three fields are filled, that
 * the new password is 6 to 30 characters long and that it matches the confirmation. It then sends
 * the account name from LKApplicationInfo with the old and new passwords on LKOverseaExecutor. On
 * result "1", it stores the new password in LKApplicationInfo, shows a success toast, and, on the
 * UI thread, saves the account history and goes back to the user center. Other result codes are
 * turned into messages by getErrorMessage.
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
import android.widget.EditText;
import android.widget.TextView;

import com.taldatec.util.Base64;
import com.lk.oversea.db.DBManager;
import com.lk.oversea.db.UserHistory;
import com.lk.oversea.utils.LKApplicationInfo;
import com.lk.oversea.utils.LKHttpRequest;
import com.lk.oversea.utils.LKUtils;

import org.json.JSONObject;

public class PlatformLKModifyPwd extends Dialog implements View.OnClickListener {

    private static PlatformLKModifyPwd mInstance = null;
    private Activity mActivity;
    EditText mOldPwd = null;

    EditText mNewPwd = null;

    EditText mNewConfirmPwd = null;

    TextView mCurrentAccount = null;

    /**
     * The dialog style is resolved by name from the activity's resources.
     */
    private PlatformLKModifyPwd(Activity context) {
        super(context, LKUtils.getResStyleId(context, "lkOverseaDialogStyle"));

        mActivity = context;
    }

    public static PlatformLKModifyPwd getInstance(Activity activity) {
        if (mInstance == null) {
            mInstance = new PlatformLKModifyPwd(activity);
        }
        return mInstance;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns to the user center without sending anything; the key is still passed to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PlatformUserCenter.getInstance(mActivity).show();
            dismiss();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);

        View view = mActivity.getLayoutInflater().inflate(LKUtils.getResLayoutId(mActivity, "lk_oversea_layout_lkmodifypwd"), null);
        setContentView(view, new ViewGroup.LayoutParams(LKUtils.getDimenValue(mActivity, "lk_oversea_login_ui_width"), LKUtils.getDimenValue(mActivity, "lk_oversea_login_ui_height")));

        mOldPwd = view.findViewWithTag("lk_oversea_old_pwd");
        mNewPwd = view.findViewWithTag("lk_oversea_new_pwd");
        mNewConfirmPwd = view.findViewWithTag("lk_oversea_new_confirm_pwd");

        mCurrentAccount = view.findViewWithTag("lk_oversea_current_account");

        view.findViewWithTag("lk_oversea_cancel_modify").setOnClickListener(this);
        view.findViewWithTag("lk_oversea_confirm_modify").setOnClickListener(this);
        view.findViewWithTag("lk_sdk_oversea_close_btn").setOnClickListener(this);
        view.findViewWithTag("lk_oversea_delete_content").setOnClickListener(this);

        // The account label is set once, when the dialog is built, from the name stored at login.
        mCurrentAccount.setText(LKApplicationInfo.userName);
    }

    @Override
    public void onClick(View v) {
        if (v.getTag().equals("lk_oversea_confirm_modify")) {
            modifyPwd();

        } else if (v.getTag().equals("lk_oversea_cancel_modify")) {
            PlatformUserCenter.getInstance(mActivity).show();
            dismiss();
        } else if (v.getTag().equals("lk_sdk_oversea_close_btn")) {
            PlatformUserCenter.getInstance(mActivity).show();
            dismiss();
        } else if (v.getTag().equals("lk_oversea_delete_content")) {
            // The delete button clears the new and confirm fields but leaves the old password.
            mNewPwd.setText("");
            mNewConfirmPwd.setText("");
        }
    }

    /**
     * 修改密码
     */
    private void modifyPwd() {
        if (!TextUtils.isEmpty(mOldPwd.getText().toString()) && !TextUtils.isEmpty(mNewConfirmPwd.getText().toString()) && !TextUtils.isEmpty(mNewPwd.getText().toString())) {
            // Only the new password's length is checked: "abc12" (5 characters) or a 31-character
            // string gets the size toast, while 6 to 30 characters goes on to the match check.
            if (mNewPwd.getText().toString().length() < 6 || mNewPwd.getText().toString().length() > 30)
                LKUtils.showToast(mActivity, LKUtils.getStringValue(mActivity, "lk_osersea_password_size_illegal"));
            else if (!mNewPwd.getText().toString().equals(mNewConfirmPwd.getText().toString())) {
                LKUtils.showToast(mActivity, LKUtils.getStringValue(mActivity, "lk_oversea_confirmpwd_no_same"));
            } else {
                // 进行密码修改
                LKOverseaExecutor.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // The field values are read when the task runs, not when the button is
                            // pressed.
                            String resultMessage = LKHttpRequest.getInstance().modifyPwd(mActivity, LKApplicationInfo.userName, mOldPwd.getText().toString(), mNewPwd
                                    .getText().toString(), "overseamid.updatePassportPwd");
                            LKUtils.SDKLog("modifypwd resultmessage:" + resultMessage);
                            // An empty reply is reported as code 0, which falls to the default
                            // case: the fail text followed by 0.
                            if (TextUtils.isEmpty(resultMessage)) {
                                LKUtils.showToast(mActivity, getErrorMessage(0));
                            } else {
                                JSONObject jsonObject = new JSONObject(resultMessage);
                                if (jsonObject.optString("result").equals("1")) {

                                    // The new password is stored before saveUser runs, because
                                    // saveUser encodes LKApplicationInfo.password.
                                    LKApplicationInfo.password = mNewPwd.getText().toString();
                                    // Here the result is "1", so this always selects the success
                                    // message.
                                    LKUtils.showToast(mActivity, getErrorMessage(Integer.valueOf(jsonObject.optString("result"))));
                                    resultSuccessUpdateUi();
                                } else {
                                    // "-1402" gives the old-password error; any other number, such
                                    // as -5, gives the fail text followed by -5. A non-numeric
                                    // result throws and is caught below as code 0.
                                    LKUtils.showToast(mActivity, getErrorMessage(Integer.valueOf(jsonObject.optString("result"))));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LKUtils.showToast(mActivity, getErrorMessage(0));
                        }
                    }
                });

            }
        } else {
            LKUtils.showToast(mActivity, LKUtils.getStringValue(mActivity, "lk_oversea_input_isnull"));
        }
    }

    private void resultSuccessUpdateUi() {
        // If the activity is gone, the history is not saved and the dialog stays open.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }

        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                saveUser();
                closeDialogWindow();
            }
        });

    }

    /**
     * Builds a fresh record with the current time and visitor set to 0, then updates it if isExist
     * matches it or adds it otherwise. The password is Base64 of the platform-default-charset
     * bytes, which PlatformLKLogin decodes with new String in the same charset.
     */
    private void saveUser() {
        UserHistory userHistory = new UserHistory();
        userHistory.setLastLoginTime(System.currentTimeMillis());
        userHistory.setUsername(LKApplicationInfo.userName);
        // When remember is off, an empty password is stored, and the login dialog later shows an
        // empty password field.
        if (isRember()) {
            userHistory.setPassword(Base64.encodeBytes(LKApplicationInfo.password.getBytes()));
        } else {
            userHistory.setPassword("");
        }
        userHistory.setVistor(0);

        DBManager.getInstance().creatDB(mActivity);
        if (DBManager.getInstance().isExist(userHistory)) {
            DBManager.getInstance().updateUserHistory(userHistory);
        } else {
            DBManager.getInstance().add(userHistory);
        }
    }

    private void closeDialogWindow() {
        // Dismissing first clears mInstance, so a later getInstance builds a new dialog after the
        // user center is shown.
        dismiss();
        PlatformUserCenter.getInstance(mActivity).show();
    }

    /**
     * 是否记住用户密码
     *
     * @return true:代表记住, false:不记住
     */
    private boolean isRember() {
        // Reads the same preference file and key that PlatformLKLogin writes, with the same
        // default of true.
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences("lk_oversea_sdk_cfg", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("remberpwd", true);
    }

    /**
     * Maps server codes to messages: 1 is success, -1402 is a wrong old password, and any other
     * code gives the fail text with the number added, for example "…-3".
     */
    private String getErrorMessage(int errorCode) {
        String resultMessage = "";
        switch (errorCode) {
            case 1:
                resultMessage = LKUtils.getStringValue(mActivity, "lk_modify_pwd_success");
                break;
            case -1402:
                resultMessage = LKUtils.getStringValue(mActivity, "lk_oversea_oldpwd_error");
                break;
            default:
                resultMessage = LKUtils.getStringValue(mActivity, "lk_modify_pwd_fail") + errorCode;
                break;
        }

        return resultMessage;

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Cleared on every dismiss, so each opening shows empty fields and the current account
        // name.
        mInstance = null;
    }

}
