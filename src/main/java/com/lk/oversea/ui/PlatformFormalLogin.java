/*
 * Logs in with a username and password. A progress dialog is shown, then requestLogin runs on
 * LKOverseaExecutor. Result "1" stores the credentials in LKApplicationInfo and reports the token
 * with type "1". On the UI thread it then remembers the login type, saves the user history and
 * closes the login dialogs unless this is an auto-login. Any other result, an empty response or a
 * parse error clears the globals and shows a mapped message; during auto-login it also reopens the
 * main login screen in PlatformActivity.
 */
package com.lk.oversea.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.taldatec.util.Base64;
import com.lk.oversea.db.DBManager;
import com.lk.oversea.db.UserHistory;
import com.lk.oversea.utils.LKAlertDialog;
import com.lk.oversea.utils.LKApplicationInfo;
import com.lk.oversea.utils.LKHttpRequest;
import com.lk.oversea.utils.LKOverseaConstant;
import com.lk.oversea.utils.LKUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformFormalLogin {

    private static PlatformFormalLogin mInstance = null;

    public static PlatformFormalLogin getInstance() {
        if (mInstance == null)
            mInstance = new PlatformFormalLogin();
        return mInstance;
    }

    public void login(final Activity activity, final String userName, final String password,
            final boolean isAutoLogin) {
        LKAlertDialog.getInstance().ShowProgressDialog(activity,
                LKUtils.getStringValue(activity, "lk_oversea_logining"));
        LKOverseaExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    String strResponse = LKHttpRequest.getInstance().requestLogin(activity, userName,
                            password, 1, "overseamid.login");
                    if (!TextUtils.isEmpty(strResponse)) {
                        JSONObject data = new JSONObject(strResponse);
                        String result = data.optString("result");
                        // The token is read before the result check but is used only on the
                        // success branch.
                        String token = data.optString("token");
                        if (result.equals("1")) {
                            LKApplicationInfo.userName = userName;
                            LKApplicationInfo.password = password;
                            LKApplicationInfo.login_type = LKOverseaConstant.LK_REGISTER_LOGIN;
                            LKUtils.loginResultBack(activity, userName, token, "1");
                            loginSuccessUpdateUi(activity, isAutoLogin);
                        } else {
                            // A non-numeric result makes Integer.valueOf throw
                            // NumberFormatException, which the catch below turns into code 0.
                            loginFail(activity, isAutoLogin,
                                    getErrorMessage(activity, Integer.valueOf(result)));
                        }
                    } else {
                        loginFail(activity, isAutoLogin, getErrorMessage(activity, 0));
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    loginFail(activity, isAutoLogin, getErrorMessage(activity, 0));
                }
            }
        });
    }

    private void loginFail(final Activity activity, final boolean isAutoLogin, final String msg) {
        // The globals are cleared before the activity check, so a failed login never leaves
        // partial credentials behind, even if the UI is gone.
        LKApplicationInfo.userName = "";
        LKApplicationInfo.password = "";
        LKApplicationInfo.login_type = 0;
        LKUtils.SDKLog("login_type_formal_loginFail");
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Unlike the success path, this is the only place where failure dismisses the
                    // progress dialog.
                    LKAlertDialog.getInstance().DismissDialog();
                    LKUtils.showToast(activity, msg);
                    if (isAutoLogin) {
                        Intent intent = new Intent(activity, PlatformActivity.class);
                        intent.setAction(PlatformLoginMain.class.getSimpleName());
                        activity.startActivity(intent);
                    }
                }
            });
        }
    }

    private void loginSuccessUpdateUi(final Activity activity, final boolean isAutoLogin) {
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The user is saved before the progress dialog is dismissed, and both happen
                    // even for auto-login; only closing the windows is skipped.
                    LKUtils.loginTypeRember(activity, "1");
                    PlatformFormalLogin.this.saveUser(activity);
                    LKAlertDialog.getInstance().DismissDialog();
                    if (!isAutoLogin) {
                        closeDialogWindow(activity);
                    }
                }
            });
        }
    }

    private void closeDialogWindow(Activity activity) {
        // PlatformLoginMain is dismissed only while it is showing, but PlatformLKLogin is
        // dismissed unconditionally before the activity finishes.
        if (PlatformLoginMain.getInstance(activity).isShowing())
            PlatformLoginMain.getInstance(activity).dismiss();
        PlatformLKLogin.getInstance(activity).dismiss();
        activity.finish();
    }

    /**
     * Upserts the logged-in account with status 1 and vistor flag 0. The password is
     * Base64-encoded when the remember preference is on and empty otherwise; creatDB runs before
     * isExist picks update or add.
     */
    private void saveUser(Activity activity) {
        UserHistory uHistory = new UserHistory();
        uHistory.setLastLoginTime(System.currentTimeMillis());
        uHistory.setUsername(LKApplicationInfo.userName);
        if (isRember(activity)) {
            uHistory.setPassword(Base64.encodeBytes(LKApplicationInfo.password.getBytes()));
        } else {
            uHistory.setPassword("");
        }
        uHistory.setStatus(1);
        uHistory.setVistor(0);
        DBManager.getInstance().creatDB(activity);
        if (DBManager.getInstance().isExist(uHistory)) {
            DBManager.getInstance().updateUserHistory(uHistory);
        } else {
            DBManager.getInstance().add(uHistory);
        }
    }

    private boolean isRember(Activity activity) {
        // A missing "remberpwd" key is treated as true.
        return activity.getSharedPreferences("lk_oversea_sdk_cfg", Context.MODE_PRIVATE).getBoolean("remberpwd", true);
    }

    private String getErrorMessage(Activity activity, int code) {
        // Only -1402 (wrong password), -1201 (unknown username) and -1100 (logged-out account)
        // have their own texts. Any other code, for example -5, gives the login-fail text followed
        // by "-5".
        String msg = "";
        switch (code) {
            case -1402:
                msg = LKUtils.getStringValue(activity, "lk_oversea_password_error");
                break;
            case -1201:
                msg = LKUtils.getStringValue(activity, "lk_oversea_username_no_exits");
                break;
            case -1100:
                msg = LKUtils.getStringValue(activity, "lk_oversea_account_is_logout");
                break;
            default:
                msg = LKUtils.getStringValue(activity, "lk_oversea_login_fail") + code;
                break;
        }
        return msg;
    }
}
