/*
 * Runs Google sign-in and then exchanges the Google account for a platform session. googleLogin
 * stores the auto-login flag and hands the shared Google client to GoogleGame. A non-empty id
 * token and account id go to login, which posts them to the server on LKOverseaExecutor. A result
 * code of "1" or "-1407" is stored in LKApplicationInfo, reported through loginResultBack and
 * finished on the UI thread by resultSuccessUpdateUi. Every other outcome goes through loginFail,
 * which clears the stored credentials and, when the flag is set, reopens the login screen.
 */
package com.lk.oversea.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.lk.google.auth.GoogleGame;
import com.lk.google.auth.GoogleLoginListener;
import com.lk.oversea.external.LKKoreaPlatform;
import com.lk.oversea.utils.LKAlertDialog;
import com.lk.oversea.utils.LKApplicationInfo;
import com.lk.oversea.utils.LKHttpRequest;
import com.lk.oversea.utils.LKOverseaConstant;
import com.lk.oversea.utils.LKUtils;

import org.json.JSONObject;

public class PlatformGoogleLogin {
    private static PlatformGoogleLogin mInstance;
    private boolean isAutoLogin = false;

    /**
     * Lazily creates one shared instance, so the isAutoLogin field carries over between calls
     * until googleLogin overwrites it.
     */
    public static PlatformGoogleLogin getInstance() {
        if (mInstance == null)
            mInstance = new PlatformGoogleLogin();
        return mInstance;
    }

    public void googleLogin(final Activity activity, boolean isAutoLogin) {
        this.isAutoLogin = isAutoLogin;
        try {
            // A null client is only logged; the sign-in call below still receives it.
            if (LKKoreaPlatform.mGoogleSignInClient == null) {
                LKUtils.SDKLog("mGoogleSignInClient is null");
            }
            GoogleGame.getInstance().gooleAuthLogin(activity, LKKoreaPlatform.mGoogleSignInClient, new GoogleLoginListener() {

                @Override
                public void loginSuccess(GoogleSignInAccount account) {
                    LKUtils.SDKLog("google登录成功");

                    final String idToken = account.getIdToken();
                    final String uid = account.getId();
                    LKUtils.SDKLog("GoogleGame=id=" + uid);

                    // Both values are needed by the register request; if either is empty, the
                    // outer login listener is told to fail and a toast is shown, but loginFail is
                    // not called.
                    if (!TextUtils.isEmpty(idToken) && !TextUtils.isEmpty(uid)) {
                        try {
                            PlatformLoginMain.getInstance(activity).dismiss();
                            login(activity, uid, idToken);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (LKApplicationInfo.loginListener != null) {
                            LKApplicationInfo.loginListener.onFail(LKOverseaConstant.FAIL, "login fail");
                        }
                        LKUtils.showToast(activity, LKUtils.getStringValue(activity, "lk_oversea_login_fail"));

                    }

                }

                @Override
                public void LoginFailed(String err) {
                    LKUtils.SDKLog("google登录失败");
                    LKUtils.SDKLog("onSignFailed");
                    // Here isAutoLogin is the method parameter, not the field, so the login screen
                    // reopens after a Google failure only if the caller asked for auto-login.
                    loginFail(activity, isAutoLogin, LKUtils.getStringValue(activity, "lk_oversea_login_fail"));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 第三方登录
     */
    private void login(final Activity activity, final String uid, final String token) {
        // The progress dialog appears only for auto-login; it is closed either in
        // resultSuccessUpdateUi or as a side effect of getErrorMessage.
        if (isAutoLogin)
            LKAlertDialog.getInstance().ShowProgressDialog(activity, LKUtils.getStringValue(activity, "lk_oversea_logining"));
        LKOverseaExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                String resultMessage = LKHttpRequest.getInstance().requestThirdRegister(activity, uid, token, 10, "overseamid.registerUser");

                try {
                    if (TextUtils.isEmpty(resultMessage)) {
                        // Forcing the flag true on every failure path makes loginFail reopen the
                        // login screen, even when the user started the login by hand.
                        isAutoLogin = true;
                        loginFail(activity, isAutoLogin, getErrorMessage(activity, 0));
                    } else {
                        JSONObject json = new JSONObject(resultMessage);
                        String resultCode = json.optString("result");
                        // Both codes take the same success path.
                        if (resultCode.equals("1") || resultCode.equals("-1407")) {
                            String token = json.optString("token");
                            // "info" arrives as a nested JSON string and is parsed again; if it is
                            // missing, parsing the empty string throws, and the catch block
                            // reports failure code 0.
                            JSONObject userJson = new JSONObject(json.optString("info"));
                            String userName = userJson.optString("passportName");
                            LKApplicationInfo.userName = userName;
                            LKApplicationInfo.password = "";
                            LKApplicationInfo.login_type = LKOverseaConstant.LK_THIRD_LOGIN;

                            // The "4" tag is passed here and again to loginTypeRember, so the two
                            // must stay in step.
                            LKUtils.loginResultBack(activity, userName, token, "4");

                            resultSuccessUpdateUi(activity);

                        } else {
                            isAutoLogin = true;
                            // A numeric code such as "-1402" gives the fail text followed by
                            // -1402; a non-numeric code makes Integer.valueOf throw, and the catch
                            // block reports 0 instead.
                            loginFail(activity, isAutoLogin, getErrorMessage(activity, Integer.valueOf(resultCode)));

                        }

                    }

                } catch (Exception e) {
                    isAutoLogin = true;
                    loginFail(activity, isAutoLogin, getErrorMessage(activity, 0));

                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * The credentials are cleared before the activity check, so they are reset even when no UI can
     * be shown.
     */
    private void loginFail(final Activity activity, final boolean isAutoLogin, final String hintMessage) {
        LKApplicationInfo.userName = "";
        LKApplicationInfo.password = "";
        LKApplicationInfo.login_type = 0;
        LKUtils.SDKLog("login_type_google_loginFail");
        if (activity == null || activity.isFinishing()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                LKUtils.showToast(activity, hintMessage);

                if (isAutoLogin) {
                    Intent intent = new Intent(activity, PlatformActivity.class);
                    intent.setAction(PlatformLoginMain.class.getSimpleName());
                    activity.startActivity(intent);
                }

            }
        });

    }


    private void resultSuccessUpdateUi(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                LKUtils.loginTypeRember(activity, "4");

                LKAlertDialog.getInstance().DismissDialog();

                // Manual login closes the login dialog and finishes the hosting activity;
                // auto-login leaves both as they are.
                if (!isAutoLogin) {
                    PlatformLoginMain.getInstance(activity).dismiss();
                    activity.finish();
                }


            }
        });

    }

    private String getErrorMessage(Activity activity, int errorCode) {
        // Dismissing the progress dialog here means every failure path closes it before its toast
        // is built.
        LKAlertDialog.getInstance().DismissDialog();
        return LKUtils.getStringValue(activity, "lk_oversea_login_fail") + errorCode;

    }

}
