package com.lk.oversea.ui;

import android.app.Activity;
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

import org.json.JSONObject;

/**
 * 类描述：游客登录
 */
public class PlatformVisitorLogin {
    private static PlatformVisitorLogin mInstance = null;

    public static PlatformVisitorLogin getInstance() {
        if (mInstance == null) {
            mInstance = new PlatformVisitorLogin();
        }
        return mInstance;
    }

    /**
     * 方法描述：生成游客账号
     *
     * @param activity  上下文
     * @param autoLogin 登录模式，true表示自动登录
     */
    public void registerLogin(final Activity activity, final boolean autoLogin) {
        LKAlertDialog.getInstance().ShowProgressDialog(activity, LKUtils.getStringValue(activity, "lk_oversea_logining"));
        LKOverseaExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = LKHttpRequest.getInstance().requestRegister(activity, "examplevendor", "examplevendor", 2, "overseamid.registerUser");
                    // An empty or null reply goes straight to loginFail.
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optString("result").equals("1")) {
                            String userInfo = jsonObject.optString("info");
                            // The account details arrive as a nested JSON string under info and
                            // are parsed a second time. A missing info field gives an empty
                            // string, which the JSONObject constructor rejects, so control lands
                            // in the catch.
                            JSONObject userInfoJson = new JSONObject(userInfo);
                            String userName = userInfoJson.optString("passportName");
                            String password = userInfoJson.optString("password");
                            // The server's password is Base64-encoded. The decoded form goes into
                            // LKApplicationInfo, and saveUserInfo encodes it again before storing.
                            String password64decode = new String(Base64.decode(password));
                            String token = jsonObject.optString("token");
                            LKUtils.loginResultBack(activity, userName, token, "2");
                            LKApplicationInfo.userName = userName;
                            LKApplicationInfo.password = password64decode;
                            LKApplicationInfo.login_type = LKOverseaConstant.LK_VISITOR_LOGIN;
                            //更新登录状态
                            resultSuccessUpdateUi(activity, autoLogin);
                            //保存游客账号信息到数据库
                            saveUserInfo(activity, userName, password64decode);
                        } else {
                            loginFail(activity, autoLogin);
                            LKUtils.showToast(activity, LKUtils.getStringValue(activity, "lk_oversea_login_fail"));
                        }
                    } else {
                        loginFail(activity, autoLogin);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loginFail(activity, autoLogin);
                    LKUtils.showToast(activity, LKUtils.getStringValue(activity, "lk_oversea_login_fail"));
                }

            }
        });
    }

    /**
     * 方法描述：已有游客账号登录
     *
     * @param activity     上下文
     * @param userName     用户名
     * @param userPassword 密码
     * @param autoLogin    登录模式，true表示自动登录
     */
    public void visitorLogin(final Activity activity, final String userName, final String userPassword, final boolean autoLogin) {
        LKAlertDialog.getInstance().ShowProgressDialog(activity, LKUtils.getStringValue(activity, "lk_oversea_logining"));
        LKOverseaExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // userPassword arrives in the Base64 form that saveUserInfo stores, and is
                    // decoded before it is sent.
                    String password = new String(Base64.decode(userPassword));
                    LKUtils.SDKLog("user visitor login;username:" + userName);
                    String jsonString = LKHttpRequest.getInstance().requestVisitorLogin(activity, userName, password, 2, "overseamid.login");
                    if (!TextUtils.isEmpty(jsonString)) {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        if (jsonObject.optString("result").equals("1")) {
                            // On success the static login fields are set first, then the login is
                            // reported and the account saved before the UI is updated.
                            LKApplicationInfo.userName = userName;
                            LKApplicationInfo.password = password;
                            LKApplicationInfo.login_type = LKOverseaConstant.LK_VISITOR_LOGIN;
                            String token = jsonObject.optString("token");
                            LKUtils.loginResultBack(activity, userName, token, "2");
                            //保存游客账号信息到数据库
                            saveUserInfo(activity, userName, password);
                            //更新登录状态
                            resultSuccessUpdateUi(activity, autoLogin);
                        } else {
                            loginFail(activity, autoLogin);
                        }
                    } else {
                        loginFail(activity, autoLogin);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loginFail(activity, autoLogin);
                }
            }
        });
    }

    /**
     * 方法描述：登录失败处理
     *
     * @param activity  上下文
     * @param autoLogin 登录模式，true表示自动登录
     */
    private void loginFail(final Activity activity, final boolean autoLogin) {
        // The shared login state is reset even when the activity is gone. Only the dialog, toast
        // and navigation below depend on the activity being alive.
        LKApplicationInfo.userName = "";
        LKApplicationInfo.password = "";
        LKApplicationInfo.login_type = 0;
        LKUtils.SDKLog("login_type_visitor_loginFail");
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LKAlertDialog.getInstance().DismissDialog();
                    LKUtils.showToast(activity, LKUtils.getStringValue(activity, "lk_oversea_login_fail"));
                    // Only automatic logins open the login screen here, by starting
                    // PlatformActivity with PlatformLoginMain's simple class name as the action. A
                    // manual login stays on its current screen.
                    if (autoLogin) {
                        Intent intent = new Intent(activity, PlatformActivity.class);
                        intent.setAction(PlatformLoginMain.class.getSimpleName());
                        activity.startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * 方法描述：保存用户信息到本地数据库
     *
     * @param username 用户名
     * @param password 密码
     */
    public void saveUserInfo(Activity activity, String username, String password) {
        UserHistory userHistory = new UserHistory();
        userHistory.setUsername(username);
        // The password is stored Base64-encoded, the form visitorLogin decodes, and the row is
        // flagged as a visitor with the current time in milliseconds as its last login.
        userHistory.setPassword(Base64.encodeBytes(password.getBytes()));
        userHistory.setVistor(1);
        userHistory.setLastLoginTime(System.currentTimeMillis());
        // The database is created or opened before the existence check. A row that isExist finds
        // is updated rather than added again.
        DBManager.getInstance().creatDB(activity);
        if (DBManager.getInstance().isExist(userHistory)) {
            DBManager.getInstance().updateUserHistory(userHistory);
        } else {
            DBManager.getInstance().add(userHistory);
        }
    }

    /**
     * 方法描述：刷新UI布局
     *
     * @param activity  上下文
     * @param autoLogin 登录模式，true表示自动登录
     */
    private void resultSuccessUpdateUi(final Activity activity, final boolean autoLogin) {
        // If the activity is gone or finishing, all of this is skipped: the login type is not
        // recorded and the progress dialog is not dismissed.
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //记录登录类型为游客登录
                    LKUtils.loginTypeRember(activity, "2");
                    LKAlertDialog.getInstance().DismissDialog();
                    // An automatic login keeps the current screen, while a manual one closes the
                    // login dialog and finishes the activity.
                    if (!autoLogin) {
                        PlatformLoginMain.getInstance(activity).dismiss();
                        activity.finish();
                    }
                }
            });
        }
    }
}
