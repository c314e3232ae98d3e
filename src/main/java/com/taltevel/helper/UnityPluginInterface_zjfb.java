/*
 * Bridges calls from Unity scripts to the platform SDK. Most entry points forward to the
 * PlatformState singleton with UnityPlayer.currentActivity and an anonymous listener. Each
 * listener callback becomes an onXxxFinish call with a State and the Unity game object name, so
 * the base class can report the outcome back. onInit registers one long-lived listener that also
 * carries later switch-account and logout events to the game object given at init. facebookShare
 * uses Share instead: it checks for the Facebook app, picks a link or picture share from the
 * shareType field, and answers Unity directly with UnitySendMessage.
 */
package com.taltevel.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.lk.facebook.listener.FBShareListener;
import com.taltevel.channel.PlatformState;
import com.taltevel.channel.Share;
import com.taltevel.helper.base.UnityBaseInterface;
import com.taltevel.helper.utils.Logger;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class UnityPluginInterface_zjfb extends UnityBaseInterface {

    @Override
    public void TALTEVELLogin(final String gameObj, final String json) {
        // Each of the three outcomes maps to one State. Only success carries the token; the
        // failure code is dropped, so Unity sees FAILED with an empty string.
        PlatformState.getInstance().login(UnityPlayer.currentActivity, new Listener.LoginListener() {
            @Override
            public void onloginFailed(int code) {
                onLoginFinish(State.FAILED, gameObj, "");

            }

            @Override
            public void onLoginSuccess(String token) {
                onLoginFinish(State.SUCCESS, gameObj, token);
            }

            @Override
            public void onLoginCancel() {
                onLoginFinish(State.CANCEL, gameObj, "");
            }
        });

    }

    @Override
    public void TALTEVELLogout(final String gameObj, String json) {
        // The listener has only a success callback, so this call can only ever report SUCCESS to
        // gameObj. A logout can also reach Unity through the listener registered in onInit.
        PlatformState.getInstance().logout(UnityPlayer.currentActivity, new Listener.LogoutListener() {
            @Override
            public void onLogoutSuccess() {
                onLogoutFinish(State.SUCCESS, gameObj, "");
            }

        });
    }

    @Override
    public void TALTEVELPay(final String gameObj, String amount, String customInfo, String productName, String productId, String ext) {
        try {
            // productDesc stays "" when ext is empty or null. It is also "" when ext has no
            // productDesc key, because optString returns an empty string for a missing name.
            String productDesc = "";
            if (!TextUtils.isEmpty(ext)) {
                // A malformed ext throws here before pay runs, and gameObj is sent FAILED.
                JSONObject object = new JSONObject(ext);
                productDesc = object.optString("productDesc");
            }
            // productName is passed before customInfo, which is not this method's parameter
            // order. The raw ext is also passed on as the last argument.
            PlatformState.getInstance().pay(UnityPlayer.currentActivity, amount, productName, customInfo, productDesc, productId, new Listener.PayListener() {
                @Override
                public void onPaySuccess(String orderNumber) {
                    onPayFinish(State.SUCCESS, gameObj, orderNumber);

                }

                @Override
                public void onPayFailed() {
                    onPayFinish(State.FAILED, gameObj, "");
                }

                @Override
                public void onPayCancel() {
                    onPayFinish(State.CANCEL, gameObj, "");

                }
            }, ext);
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions thrown synchronously by pay itself also land here. The caller gets FAILED
            // with an empty order number instead of a crash.
            onPayFinish(State.FAILED, gameObj, "");
        }
    }

    @Override
    public void TALTEVELExit(final String gameObj) {

        // There is no failure callback, so Unity only ever receives SUCCESS or CANCEL for exit.
        PlatformState.getInstance().exit(UnityPlayer.currentActivity, new Listener.ExitListener() {

            @Override
            public void onExitCancel() {
                onExitFinish(State.CANCEL, gameObj, "");
            }

            @Override
            public void onExitSuccess() {
                onExitFinish(State.SUCCESS, gameObj, "");
            }
        });
    }

    @Override
    public void TALTEVELUserCenter(String json) {
        // The base implementation runs first, then the SDK opens its user center on the current
        // activity.
        super.TALTEVELUserCenter(json);
        PlatformState.getInstance().userCenter(UnityPlayer.currentActivity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SDK receives the result after the base class, so flows it started with
        // startActivityForResult can complete.
        PlatformState.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onInit(final String gameObj, String json) {
        // This listener outlives init. Switch-account and logout events raised later by the SDK
        // arrive here and are reported to the gameObj captured now. A new onInit call therefore
        // changes which object receives them.
        PlatformState.getInstance().init(UnityPlayer.currentActivity, new Listener.InitListener() {
            @Override
            public void onSwitchAccountSuccess(String token) {
                onSwitchAccountFinish(State.SUCCESS, gameObj, token);


            }

            @Override
            public void onSwitchAccountFailed(int code) {
                onSwitchAccountFinish(State.FAILED, gameObj, "");
            }

            @Override
            public void onLogoutSuccess() {
                onLogoutFinish(State.SUCCESS, gameObj, "");
            }

            @Override
            public void onInitSuccess(String token) {
                onInitFinish(State.SUCCESS, gameObj, token);

            }

            @Override
            public void onInitFailed() {
                onInitFinish(State.FAILED, gameObj, "");
            }
        });
    }

    /**
     * Unlike the other entry points, this one uses the caller's activity rather than
     * UnityPlayer.currentActivity.
     */
    public void setNormalClientPushEvent(
            Activity activity, int seconds, String contents, int EventId, boolean display) {
        Logger.d("----setNormalClientPushEvent----");
        PlatformState.getInstance().setNormalClientPushEvent(activity, seconds, contents, EventId, display);
    }

    public void googleGcm(String isOpen) {
        Logger.i("googleGcm:" + isOpen);
        PlatformState.getInstance().googleGcm(UnityPlayer.currentActivity, isOpen);
    }

    public void facebookShare(final String objectName, final String method, String shareInfo) {
        Logger.i("facebookShare shareInfo:" + shareInfo + ":" + objectName + ":" + method);

        // The toast only warns the user. Execution continues to the share attempt below whether or
        // not the app is found. runOnUiThread is used because a Toast must be shown on the UI
        // thread and this method may be called from another thread.
        if (!checkApp(UnityPlayer.currentActivity,"com.facebook.katana")){
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(UnityPlayer.currentActivity,"Please Install The Facebook App", Toast.LENGTH_SHORT).show();
                }
            });
        }
        // With empty shareInfo, nothing is shared and no message is sent back to Unity; invalid
        // shareInfo sends "fail".
        if (!TextUtils.isEmpty(shareInfo)) {
            try {
                JSONObject jsonObject = new JSONObject(shareInfo);
                String shareType = jsonObject.optString("shareType");
                // shareType "1" selects a link share. Any other value, including a missing field
                // (optString gives ""), falls to the picture share. Both branches pass the whole
                // shareInfo string, not the parsed object.
                if (shareType.equals("1")) {
                    Share.fbShareLink(UnityPlayer.currentActivity, shareInfo, new FBShareListener() {
                        @Override
                        public void onShareSuccess() {
                            // Results go to objectName.method as the plain strings "success" or
                            // "fail", which is all the Unity side receives.
                            UnityPlayer.UnitySendMessage(objectName, method, "success");
                        }

                        @Override
                        public void onShareFailed() {
                            UnityPlayer.UnitySendMessage(objectName, method, "fail");

                        }
                    });
                } else {
                    Share.fbSharePicture(UnityPlayer.currentActivity, shareInfo, new FBShareListener() {
                        @Override
                        public void onShareSuccess() {
                            UnityPlayer.UnitySendMessage(objectName, method, "success");
                        }

                        @Override
                        public void onShareFailed() {
                            UnityPlayer.UnitySendMessage(objectName, method, "fail");
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                UnityPlayer.UnitySendMessage(objectName, method, "fail");
            }

        }

    }

    /**
     * 对应的app是否已安装
     */
    public boolean checkApp(Activity activity, String packageName){
        // Returns false for a null or empty name without querying. It returns true as soon as
        // getApplicationInfo finds the package, and GET_UNINSTALLED_PACKAGES makes this include
        // packages removed with their data kept. Only NameNotFoundException is caught; any other
        // exception propagates to the caller.
        boolean bResult = false;
        if (null == packageName || "".equals(packageName))
            return false;
        try{
            PackageManager pm = activity.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName,PackageManager.GET_UNINSTALLED_PACKAGES);
            Logger.d("checkApp " + packageName + " info=" + info);
            bResult = true;
        }catch(PackageManager.NameNotFoundException e){
            bResult = false;
        }
        return bResult;
    }


}
