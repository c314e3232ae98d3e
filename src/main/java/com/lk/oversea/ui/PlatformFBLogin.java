/*
 * Logs in with Facebook. FBClient first returns a user id and token, then the token is registered
 * with the server through requestThirdRegister on LKOverseaExecutor. Result "1" or "-1407" counts
 * as success: the global credentials are set from the returned passportName, the login is reported
 * with type "3", and the UI closes unless this is an auto-login. Any failure clears the global
 * credentials and shows a toast; during auto-login it also opens PlatformActivity on the main
 * login screen.
 */
package com.lk.oversea.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.lk.facebook.listener.FBSignListener;
import com.lk.facebook.utils.FBClient;
import com.lk.oversea.utils.LKAlertDialog;
import com.lk.oversea.utils.LKApplicationInfo;
import com.lk.oversea.utils.LKHttpRequest;
import com.lk.oversea.utils.LKOverseaConstant;
import com.lk.oversea.utils.LKUtils;

import org.json.JSONObject;

public class PlatformFBLogin {

    private static PlatformFBLogin mInstance = null;
    /**
     * Kept on the shared singleton and read later by the background task and the success UI
     * callback, so a second facebookLogin call before the first one finishes overwrites it for
     * both calls.
     */
    private boolean isAutoLogin = false;

    public static PlatformFBLogin getInstance() {
        if (mInstance == null)
            mInstance = new PlatformFBLogin();
        return mInstance;
    }

    public void facebookLogin(final Activity activity, final boolean isAutoLogin) {
        this.isAutoLogin = isAutoLogin;
        // Both success overloads go to login with the same arguments; the display name is only
        // logged.
        FBClient.getInstance().signInWithMeInfo(activity, new FBSignListener() {
            @Override
            public void onSignSuccess(String userId, String token) {
                Log.i("lk_sdk", "onSignSuccess:" + userId + ":" + token);
                login(activity, userId, token);
            }

            @Override
            public void onSignSuccess(String userId, String token, String name) {
                Log.i("lk_sdk", "onSignSuccess:" + userId + ":" + token + ":" + name);
                login(activity, userId, token);
            }

            @Override
            public void onSignFailed() {
                LKUtils.showToast(activity,
                        LKUtils.getStringValue(activity, "lk_oversea_login_fail"));
                // This failure path never showed a progress dialog, so there is nothing to dismiss
                // before loginFail runs.
                loginFail(activity, isAutoLogin,
                        LKUtils.getStringValue(activity, "lk_oversea_login_fail"));
            }
        });
    }

    private void login(final Activity activity, final String userId, final String token) {
        LKAlertDialog.getInstance().ShowProgressDialog(activity,
                LKUtils.getStringValue(activity, "lk_oversea_logining"));
        LKOverseaExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // The Facebook token is passed for both credential arguments; userId is only
                // logged and is never sent.
                String strResponse = LKHttpRequest.getInstance().requestThirdRegister(activity,
                        token, token, 11, "overseamid.registerUser");
                try {
                    if (TextUtils.isEmpty(strResponse)) {
                        loginFail(activity, isAutoLogin, getErrorMessage(activity, 0));
                    } else {
                        JSONObject data = new JSONObject(strResponse);
                        String result = data.optString("result");
                        // Along with "1", result "-1407" is accepted, which the bind dialog
                        // reports as an existing account. This lets an already registered Facebook
                        // user log in.
                        if (result.equals("1") || result.equals("-1407")) {
                            String userToken = data.optString("token");
                            // "info" holds nested JSON as a string. If it is missing, optString
                            // returns "" and the JSONObject constructor throws, which the catch
                            // below reports as code 0.
                            JSONObject infoObj = new JSONObject(data.optString("info"));
                            String userName = infoObj.optString("passportName");
                            LKApplicationInfo.userName = userName;
                            LKApplicationInfo.password = "";
                            LKApplicationInfo.login_type = LKOverseaConstant.LK_THIRD_LOGIN;
                            LKUtils.loginResultBack(activity, userName, userToken, "3");
                            resultSuccessUpdateUi(activity);
                        } else {
                            loginFail(activity, isAutoLogin,
                                    getErrorMessage(activity, Integer.valueOf(result)));
                        }
                    }
                } catch (Exception e) {
                    loginFail(activity, isAutoLogin, getErrorMessage(activity, 0));
                    e.printStackTrace();
                }
            }
        });
    }

    private void loginFail(final Activity activity, final boolean isAutoLogin, final String msg) {
        // The globals are reset on the calling thread before the activity check, so they are
        // cleared even when no UI update follows.
        LKApplicationInfo.userName = "";
        LKApplicationInfo.password = "";
        LKApplicationInfo.login_type = 0;
        LKUtils.SDKLog("login_type_fb_loginFail");
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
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

    private void resultSuccessUpdateUi(final Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    LKUtils.loginTypeRember(activity, "3");
                    LKAlertDialog.getInstance().DismissDialog();
                    // During auto-login the host activity stays open, and only the progress dialog
                    // is dismissed.
                    if (!isAutoLogin) {
                        PlatformLoginMain.getInstance(activity).dismiss();
                        activity.finish();
                    }
                }
            });
        }
    }

    private String getErrorMessage(Activity activity, int code) {
        // Dismisses the progress dialog as a side effect, and this can run from the background
        // thread. Code 0 gives the login-fail text followed by "0".
        LKAlertDialog.getInstance().DismissDialog();
        return LKUtils.getStringValue(activity, "lk_oversea_login_fail") + code;
    }
}
