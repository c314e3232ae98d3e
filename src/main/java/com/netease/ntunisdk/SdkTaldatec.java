/*
 * Connects the game-facing SdkBase contract to a PluginInterface plugin and to LKTrack analytics.
 * init sets the features and starts the plugin. The plugin's callbacks then drive login, logout
 * and account switching through handleLogin and handleLogout. Those two methods share the UIN,
 * USR_NAME, SESSION and LOGIN_TYPE properties, which getLoginUid and getLoginSession read back.
 * checkOrder turns an OrderInfo into a plugin payment and reports the result both to
 * checkOrderDone and to LKTrack. share, extendFunc and trackCustomEvent route requests by channel
 * number, funcName or event name, and Activity lifecycle calls are passed unchanged to the plugin.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import com.taldatec.statistics.LKTrack;
import com.lk.facebook.listener.FBShareListener;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.StrUtil;
import com.taltevel.helper.Listener;
import com.taltevel.helper.PluginInterface;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkTaldatec extends SdkBase {
    private static final String TAG = "SdkTaldatec";
    /**
     * Key used to look up a separately packaged SDK instance in loginSdkInstMap when sharing to
     * channel 111.
     */
    private static final String TWITTER = "twitter";

    /**
     * The one plugin bridge, created with the object; every plugin call and lifecycle call in this
     * class goes through it.
     */
    private PluginInterface mPluginInterface = new PluginInterface();
    /**
     * Read from the APPID property in init and sent to the plugin as gameId.
     */
    private String mGameID;

    public SdkTaldatec(Context ctx) {
        super(ctx);
    }

    /* (non-Javadoc)
    * @see com.netease.ntunisdk.base.SdkBase#init()
    */
    @Override
    public void init(final OnFinishInitListener initListener) {
        // Features are fixed before the plugin starts; three more (exit view, manager, logout) are
        // set later from the plugin's init reply. Each path ends in a finishInit call: 0 on
        // success, 1 when init fails or the setup throws.
        UniSdkUtils.i(TAG, "init");

        //配置功能特性，是否需要平台来登录，是否需要平台进行支付，等等
        setFeature("FEATURE_NEED_UNITED_LOGIN", false);
        setFeature("FEATURE_HAS_SHARE", true);
        setFeature("FEATURE_HAS_ACHIEVEMENT", false);

        mGameID = getPropStr("APPID");

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("gameId", mGameID);

            // The cast requires myCtx to be an Activity; a failed cast or a JSONException goes to
            // the catch below and reports init failure. Besides init results, this listener also
            // receives account-switch and logout callbacks.
            mPluginInterface.TALTEVELInit((Activity)myCtx, jsonObject.toString(), new Listener.InitListener() {

                @Override
                public void onSwitchAccountSuccess(String msg) {
                    // Order matters: handleLogout clears the old account first, and emits
                    // logoutDone only if one was logged in. handleLogin then records the new
                    // account. Reversed, the reset would wipe the new user's properties.
                    UniSdkUtils.i(TAG, "onSwitchAccountSuccess");
                    //无需初始化，直接清理登录信息
                    handleLogout();
                    //通知平台登录信息
                    handleLogin(msg);
                }

                @Override
                public void onSwitchAccountFailed(int code) {
                    // Failure is only logged; the current login is left in place.
                    UniSdkUtils.e(TAG, "onSwitchAccountFailed:"+code);
                }

                @Override
                public void onLogoutSuccess() {
                    UniSdkUtils.i(TAG, "onLogoutSuccess");
                    // Goes through handleLogout so that a logout is reported only while a login
                    // exists.
                    handleLogout();
                }

                @Override
                public void onInitSuccess(String msg) {
                    UniSdkUtils.i(TAG, "onInitSuccess:"+msg);
                    try {
                        // If msg is not JSON, all three flags are skipped and those features stay
                        // as they were, yet init still completes with 0 below. Missing keys read
                        // as false through optBoolean.
                        JSONObject jsonObj = new JSONObject(msg);

                        //是否支持游戏内退出浮层
                        boolean hasExitUI = jsonObj.optBoolean("hasExitUI");
                        setFeature("FEATURE_EXIT_VIEW", hasExitUI);

                        //是否支持游戏内个人中心浮层
                        boolean hasUserCenter = jsonObj.optBoolean("hasUserCenter");
                        setFeature("FEATURE_HAS_MANAGER", hasUserCenter);

                        //是否支持切换用户
                        boolean hasLogoutUI = jsonObj.optBoolean("hasLogoutUI");
                        setFeature("FEATURE_HAS_LOGOUT", hasLogoutUI);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    initListener.finishInit(0);
                }

                @Override
                public void onInitFailed() {
                    // Reports code 1 and clears the inherited hasInit flag, as the catch below
                    // does for a setup exception.
                    UniSdkUtils.e(TAG, "onInitFailed:");
                    initListener.finishInit(1);
                    hasInit = false;
                }
            });
        }
        catch (Exception e) {
            UniSdkUtils.e(TAG, "TALTEVELInit failed:" + e.toString());
            e.printStackTrace();
            initListener.finishInit(1);
            hasInit = false;
        }
    }

    /* (non-Javadoc)
     * @see com.netease.ntunisdk.base.SdkBase#login()
     */
    @Override
    public void login() {
        // With a null myCtx nothing is called, and loginDone is never reached for this request.
        UniSdkUtils.i(TAG,"login, myCtx:"+myCtx);
        if (myCtx != null) {
            mPluginInterface.TALTEVELLogin((Activity) myCtx, "", new Listener.LoginListener() {
                @Override
                public void onloginFailed(int code) {
                    // Failure and cancel each track an event, clear the login props and then
                    // report through loginDone: 10 for failure here, 1 for cancel below.
                    UniSdkUtils.e(TAG, "onloginFailed:" + code);
                    LK_TRACK_LOGIN("lk_sdk_login_fail");
                    resetCommonProp(); //登录信息重置
                    loginDone(10);
                }

                @Override
                public void onLoginSuccess(String msg) {
                    UniSdkUtils.i(TAG, "onLoginSuccess");
                    // Success does not track lk_sdk_login_success here; that event is sent only
                    // when the game passes LK_TRACK_LOGIN to trackCustomEvent.
                    handleLogin(msg);
                }

                @Override
                public void onLoginCancel() {
                    UniSdkUtils.w(TAG, "onLoginCancel:");
                    LK_TRACK_LOGIN("lk_sdk_login_cancel");
                    resetCommonProp(); //登录信息重置
                    loginDone(1);
                }
            });
        }
    }


    /**
     * Shared by login success and account switch. For msg
     * {"userId":"u1","token":"t","extPara":{"userType":"2"}}, it sets UIN and USR_NAME to u1,
     * SESSION to t and LOGIN_TYPE to 2. It then marks the user as logged in and reports
     * loginDone(0).
     */
    private void handleLogin(String msg){
        UniSdkUtils.i(TAG, "handleLogin");
        try {
            JSONObject jsonObj = new JSONObject(msg);
            String userId = jsonObj.optString("userId");
            String token = jsonObj.optString("token");
            UniSdkUtils.d(TAG, "userId="+userId);
            // Only whether a token arrived is logged, not the token itself.
            UniSdkUtils.d(TAG, "token received:"+!TextUtils.isEmpty(token));
            setPropStr("UIN", userId);
            setPropStr("USR_NAME", userId);
            setPropStr("SESSION", token);

            // extPara is required. optJSONObject returns null when it is absent, and the exception
            // from the next line lands in the catch, which resets the props and reports
            // loginDone(10).
            JSONObject extPara = jsonObj.optJSONObject("extPara");
            String userType = extPara.optString("userType");
            UniSdkUtils.d(TAG, "userType="+userType);
            setPropStr("LOGIN_TYPE", userType);

            // Properties and login state are recorded before loginDone(0) announces success.
            setLoginStat(1);
            loginDone(0);
        }
        catch (Exception e) {
            UniSdkUtils.e(TAG, "onLoginSuccess exception:" + e.toString());
            e.printStackTrace();
            // Any parse error, including a msg that is not JSON, clears the props already set, so
            // no half-filled login remains.
            resetCommonProp(); //登录信息重置
            loginDone(10);
        }
    }

    /**
     * Does nothing unless hasLogin reports a login; otherwise it clears the login props and
     * reports logoutDone(0). Both logout listeners and the account switch come through here.
     */
    private void handleLogout(){
        if (hasLogin()) {
            resetCommonProp(); //登录信息重置
            logoutDone(0);
        }
    }

    /* (non-Javadoc)
     * @see com.netease.ntunisdk.base.SdkBase#logout()
     */
    @Override
    public void logout() {
        // Logout completes asynchronously: logoutDone comes from the plugin's callback through
        // handleLogout, not from this method. A null myCtx makes this a no-op.
        UniSdkUtils.i(TAG,"logout, myCtx:"+myCtx);
        if (myCtx != null) {
            mPluginInterface.TALTEVELLogout((Activity) myCtx, "", new Listener.LogoutListener() {
                @Override
                public void onLogoutSuccess() {
                    UniSdkUtils.i(TAG, "onLogoutSuccess");
                    handleLogout();
                }
            });
        }
    }


    /* (non-Javadoc)
     * @see com.netease.ntunisdk.base.SdkBase#switchAccount()
     */
    @Override
    public void switchAccount() {
        UniSdkUtils.i(TAG,"switchAccount, myCtx:"+myCtx);
        if (myCtx != null) {

        }
    }

    /* (non-Javadoc)
     * @see com.netease.ntunisdk.base.SdkBase#checkOrder(com.netease.ntunisdk.base.OrderInfo)
     */
    @Override
    public void checkOrder(final OrderInfo order) {
        // Once the plugin call is attempted, success, failure, cancel and a thrown exception each
        // end in checkOrderDone, with status 2 or 6. A null myCtx leaves the order without any
        // callback.
        UniSdkUtils.i(TAG,"checkOrder, myCtx:"+myCtx);
        if (myCtx != null) {

            String orderID = order.getOrderId();
            String serverID = getUserInfo("USERINFO_HOSTID");
            int roleLevel = getPropInt("USERINFO_GRADE", 1); //玩家等级，如果游戏没有，请游戏进行扩充或使用默认
            // A product id mapped for the "taldatec" channel wins. Otherwise the generic product
            // id is used.
            String productID = (String) order.getSdkPids().get(getChannel());
            if (TextUtils.isEmpty(productID))
                productID = order.getProductId();
            int count = order.getCount();
            float price = order.getProductCurrentPrice();
            // Total charged is unit price times count. For example, price 6.0 and count 2 give
            // amount 12.0, which reaches the plugin as "12.0" and tracking as
            // String.valueOf(amount).
            float amount = price * count;
            // num is the goods quantity sent as goodsNum; it starts as count and is scaled below
            // when the product name carries a number.
            int num = count;
            String productName = order.getProductName();
            String productDesc = order.getOrderDesc();
            String unit = productName;

            //如果商品名称里已经带了343钻石这样的格式，会取出数字343（钻石是单位）
            //否则在商品名称前加上 PRODUCT_NAME_PREFIX 作为单位
            Pair<Integer, String> pair = StrUtil.parseIntFromStr(productName);
            // Worked case: if parseIntFromStr yields first 60, then count 2 gives num 120 and the
            // unit is the pair's second value. With no number, num stays at count and the unit is
            // the prefix followed by the whole product name.
            if (pair.first != null) {
                num = count * pair.first;
                unit = pair.second;
            } else {
                String prefix = getPropStr("PRODUCT_NAME_PREFIX");
                // An unset prefix becomes empty, so the unit never starts with the text "null"
                // from string concatenation.
                if (TextUtils.isEmpty(prefix)) {
                    prefix = "";
                }
                unit = prefix + unit;
            }

            UniSdkUtils.d(TAG,"orderID="+orderID);
            UniSdkUtils.d(TAG,"productID="+productID);
            UniSdkUtils.d(TAG,"serverID="+serverID);
            UniSdkUtils.d(TAG,"productName="+productName);
            UniSdkUtils.d(TAG,"productDesc="+productDesc);
            UniSdkUtils.d(TAG,"count="+count);
            UniSdkUtils.d(TAG,"price="+price);
            UniSdkUtils.d(TAG,"amount="+amount);
            UniSdkUtils.d(TAG,"num="+num);
            UniSdkUtils.d(TAG,"unit="+unit);

            // Final copies let each pay callback pass the same product id, name and amount to
            // LK_TRACK_PURCHASE.
            final String pid = productID;
            final String pname = productName;
            final String pamount = String.valueOf(amount);
            try {
                //TALTEVEL 在CP下单后调用此函数
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("productDesc", productDesc);
                jsonObject.put("goodsNum", ""+num);
                jsonObject.put("roleLevel", ""+roleLevel);
                // Arguments in order: amount text, order id, unit, product id, then a JSON string
                // holding productDesc, goodsNum and roleLevel, all as strings.
                mPluginInterface.TALTEVELPay((Activity)myCtx,
                            "" + amount,
                            orderID,
                            unit,
                            productID,
                        jsonObject.toString(),
                        new Listener.PayListener() {

                            @Override
                            public void onPaySuccess(String msg) {
                                UniSdkUtils.i(TAG, "onPaySuccess:"+msg);
                                LK_TRACK_PURCHASE("success", pid, pname, pamount);
                                // Status 2 marks success. Failure and cancel below both use 6 and
                                // differ only in the reason text and the tracked event.
                                order.setOrderStatus(2);
                                checkOrderDone(order);
                            }

                            @Override
                            public void onPayFailed() {
                                UniSdkUtils.e(TAG, "onPayFailed:");
                                LK_TRACK_PURCHASE("fail", pid, pname, pamount);
                                order.setOrderStatus(6);
                                order.setOrderErrReason("购买失败");
                                checkOrderDone(order);
                            }

                            @Override
                            public void onPayCancel() {
                                UniSdkUtils.w(TAG, "onPayCancel:");
                                LK_TRACK_PURCHASE("cancel", pid, pname, pamount);
                                order.setOrderStatus(6);
                                order.setOrderErrReason("用户已取消购买");
                                checkOrderDone(order);
                            }
                        });
            } catch (Exception e) {
                // Catches a failed cast of myCtx, JSON errors and anything the plugin throws
                // synchronously. The order is closed with status 6 and the exception text as the
                // reason.
                UniSdkUtils.e(TAG, "TALTEVELPay exception:" + e.toString());
                e.printStackTrace();
                order.setOrderStatus(6);
                order.setOrderErrReason(e.toString());
                checkOrderDone(order);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.netease.ntunisdk.base.SdkBase#exit()
     */
    @Override
    public void exit() {
        //请在这里进行退出游戏前最后的清理工作
        UniSdkUtils.i(TAG,"exit");
        // Plugin teardown and the login reset happen before super.exit, so the base-class exit
        // runs with the login props already cleared.
        mPluginInterface.onDestroy();
        resetCommonProp(); //重置登录信息
        super.exit();
    }


    @Override
    public void sdkOnNewIntent(Intent intent){
        UniSdkUtils.i(TAG, "sdkOnNewIntent");
        UniSdkUtils.d(TAG, "myCtx:"+myCtx);
        UniSdkUtils.d(TAG, "intent:"+intent);
        mPluginInterface.onNewIntent(intent);
    }


    /* (non-Javadoc)
    * @see com.netease.ntunisdk.base.SdkBase#sdkOnStart()
    */
    @Override
    public void sdkOnStart(){
        UniSdkUtils.i(TAG, "sdkOnStart, myCtx:"+myCtx);
        mPluginInterface.onStart();
    }

    /* (non-Javadoc)
     * @see com.netease.ntunisdk.base.SdkBase#sdkOnRestart()
     */
    @Override
    public void sdkOnRestart(){
        // Passes the restart to the plugin; resume, pause and stop below follow the same pattern.
        if (mPluginInterface!=null){
            mPluginInterface.onRestart();
        }
    }

    /* (non-Javadoc)
     * @see com.netease.ntunisdk.base.SdkBase#sdkOnResume()
     */
    @Override
    public void sdkOnResume(){
        if (mPluginInterface!=null){
            mPluginInterface.onResume();
        }
    }

    /* (non-Javadoc)
     * @see com.netease.ntunisdk.base.SdkBase#sdkOnPause()
     */
    @Override
    public void sdkOnPause(){
        if (mPluginInterface!=null){
            mPluginInterface.onPause();
        }
    }

    /* (non-Javadoc)
     * @see com.netease.ntunisdk.base.SdkBase#sdkOnStop()
     */
    @Override
    public void sdkOnStop(){
        if (mPluginInterface!=null){
            mPluginInterface.onStop();
        }
    }

    /* (non-Javadoc)
     * @see com.netease.ntunisdk.base.SdkBase#sdkOnActivityResult(int, int, android.content.Intent)
     */
    @Override
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPluginInterface!=null){
            // All three values are passed unchanged and the request code is not filtered here, so
            // results for any request reach the plugin.
            UniSdkUtils.i(TAG, "sdkOnActivityResult, myCtx:"+myCtx);
            UniSdkUtils.d(TAG, "requestCode:"+requestCode);
            UniSdkUtils.d(TAG, "resultCode:"+resultCode);
            UniSdkUtils.d(TAG, "data:"+data);
            mPluginInterface.onActivityResult(requestCode, resultCode, data);
        }
    }

    /* (non-Javadoc)
     * @see com.netease.ntunisdk.base.SdkBase#openExitView()
    */
    @Override
    public boolean openExitView() {
        // Returns false only when there is no context; true means the plugin's exit UI was
        // requested. exitDone is sent only from onExitSuccess, so a cancel leaves the game running
        // with nothing reported.
        UniSdkUtils.i(TAG, "openExitView, myCtx:"+myCtx);
        if (myCtx == null){
            return false;
        }
        mPluginInterface.TALTEVELExit((Activity)myCtx, new Listener.ExitListener() {
            @Override
            public void onExitSuccess() {
                UniSdkUtils.i(TAG, "onExitSuccess");
                exitDone();
            }

            @Override
            public void onExitCancel(){
                UniSdkUtils.i(TAG, "onExitCancel");
            }
        });
        return true;
    }

    /* (non-Javadoc)
     * @see com.netease.ntunisdk.base.SdkBase#openManager()
     */
    @Override
    public void openManager() {
        UniSdkUtils.i(TAG,"openManager, myCtx:"+myCtx);
        if (myCtx != null) {
            mPluginInterface.TALTEVELUserCenter((Activity)myCtx,"");
        }
    }

    /* (non-Javadoc)
     * @see com.netease.ntunisdk.base.SdkBase#updateAchievement(java.lang.String, int)
     */
    @Override
    public void updateAchievement(String achievementId, int step){
        // Only the achievement id reaches the plugin; step is logged and not used otherwise.
        UniSdkUtils.i(TAG, "updateAchievement");
        UniSdkUtils.d(TAG,"achievementId="+achievementId);
        UniSdkUtils.d(TAG,"step="+step);
        mPluginInterface.googleAchievement((Activity)myCtx, achievementId);
    }


    /* (non-Javadoc)
     * @see com.netease.ntunisdk.base.SdkBase#upLoadUserInfo()
     */
    @Override
    public void upLoadUserInfo(){

        // Reads the current role data and sends it only for two stages, compared without regard to
        // case: entering a server and creating a role. Any other stage, or an unset one, sends
        // nothing.
        UniSdkUtils.i(TAG, "upLoadUserInfo");

        String stage = getPropStr("USERINFO_STAGE");
        String userName = getPropStr("USR_NAME");
        String serverID = getUserInfo("USERINFO_HOSTID");
        String serverName = getUserInfo("USERINFO_HOSTNAME");
        String roleID = getUserInfo("USERINFO_UID");
        String roleName = getUserInfo("USERINFO_NAME");
        // Defaults to 1 and is sent as a number here, whereas checkOrder sends the level as text.
        int roleLevel = getPropInt("USERINFO_GRADE", 1);

        UniSdkUtils.d(TAG,"userName="+userName);
        UniSdkUtils.d(TAG,"serverID="+serverID);
        UniSdkUtils.d(TAG,"serverName="+serverName);
        UniSdkUtils.d(TAG,"roleID="+roleID);
        UniSdkUtils.d(TAG,"roleName="+roleName);
        UniSdkUtils.d(TAG,"roleLevel="+roleLevel);

        //进入服务器时操作
        if ("USERINFO_STAGE_ENTER_SERVER".equalsIgnoreCase(stage)) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("userName", userName);
                jsonObject.put("serverId", serverID);
                jsonObject.put("serverName", serverName);
                jsonObject.put("roleId", roleID);
                jsonObject.put("roleName", roleName);
                jsonObject.put("roleLevel", roleLevel);
                mPluginInterface.TALTEVELEnterGame(jsonObject.toString());

            } catch(Exception e){
                UniSdkUtils.e(TAG, "TALTEVELEnterGame exception:" + e.toString());
                e.printStackTrace();
            }
        }
        //创建角色时操作
        else if ("USERINFO_STAGE_CREATE_ROLE".equalsIgnoreCase(stage)) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("userName", userName);
                jsonObject.put("serverId", serverID);
                jsonObject.put("serverName", serverName);
                jsonObject.put("roleId", roleID);
                jsonObject.put("roleName", roleName);
                // Role creation carries the same fields as entering a server, except roleLevel.
                mPluginInterface.TALTEVELCreateRole(jsonObject.toString());
            } catch(Exception e){
                UniSdkUtils.e(TAG, "TALTEVELCreateRole exception:" + e.toString());
                e.printStackTrace();
            }
        }
    }

    /* (non-Javadoc)
     * @see com.netease.ntunisdk.base.SdkBase#share(com.netease.ntunisdk.base.ShareInfo)
     */
    @Override
    public void share(ShareInfo shareInfo){
        // Routing depends on the share channel. 108, 115 and 116 build a JSON payload for
        // facebookShare, and 111 hands the whole ShareInfo to another SDK instance. Any other
        // value is only logged, with no shareFinished call.
        UniSdkUtils.i(TAG, "share: " + ShareInfo.obj2JsonStr(shareInfo));

        String type = shareInfo.getType();
        int channel = shareInfo.getShareChannel();
        String title = shareInfo.getTitle();
        String content = shareInfo.getText();
        String link = shareInfo.getLink();
        String image = shareInfo.getImage();
        String id = shareInfo.getToUser();

        UniSdkUtils.d(TAG,"type:"+type);
        UniSdkUtils.d(TAG,"channel:"+channel);
        UniSdkUtils.d(TAG,"title:"+title);
        UniSdkUtils.d(TAG,"content:"+content);
        UniSdkUtils.d(TAG,"link:"+link);
        UniSdkUtils.d(TAG,"image:"+image);
        UniSdkUtils.d(TAG,"id:"+id);

        switch (shareInfo.getShareChannel()){
            case 108:
            case 115:
            case 116:{
                // Any type other than TYPE_LINK or TYPE_IMAGE, or a failed put, still reaches
                // facebookShare with this initial value.
                String shareInfoStr = "";
                if ("TYPE_LINK".equals(type)){
                    try {
                        JSONObject map = new JSONObject();
                        // Link share: shareType "1" with the link, image URL, title and content.
                        map.put("shareType", "1");
                        map.put("linkUrl", link);
                        map.put("imageUrl", image);
                        map.put("shareTitle", title);
                        map.put("shareContent", content);
                        shareInfoStr =  map.toString();
                    } catch (Exception e){
                        UniSdkUtils.e(TAG, "share exception:" + e.toString());
                    }
                } else if ("TYPE_IMAGE".equals(type)){
                    try {
                        JSONObject map = new JSONObject();
                        // Image share: shareType "0" with only the image path; title, text and
                        // link are not sent.
                        map.put("shareType", "0");
                        map.put("imagePath", image);
                        shareInfoStr = map.toString();
                    } catch (Exception e){
                        UniSdkUtils.e(TAG, "share exception:" + e.toString());
                    }
                }
                // The result comes back only through this listener and is mapped to
                // shareFinished(true) or shareFinished(false).
                mPluginInterface.facebookShare((Activity)myCtx, shareInfoStr, new FBShareListener() {
                    @Override
                    public void onShareFailed() {
                        UniSdkUtils.i(TAG, "onShareFailed");
                        shareFinished(false);
                    }

                    @Override
                    public void onShareSuccess() {
                        UniSdkUtils.i(TAG, "onShareSuccess");
                        shareFinished(true);
                    }
                });
                break;
            }
            case 111:{
                // Channel 111 is served only when an instance was registered under the TWITTER
                // key. Otherwise the request is logged and shareFinished is not called, so the
                // game gets no result.
                if(loginSdkInstMap.containsKey(SdkTaldatec.TWITTER)){
                    loginSdkInstMap.get(SdkTaldatec.TWITTER).share(shareInfo);
                }else{
                    UniSdkUtils.w(TAG, "没有打包twitter sdk");
                }
                break;
            }
            default:
                UniSdkUtils.w(TAG, "没有设置分享渠道：shareInfo.setShareChannel");
                break;
        }
    }


    /* (non-Javadoc)
     * @see com.netease.ntunisdk.base.SdkBase#extendFunc(java.lang.String)
     */
    @Override
    public void extendFunc(String jsonStr){
        // Dispatches on funcName, compared without regard to case. Branches read their fields with
        // opt calls, so missing fields arrive as defaults rather than errors. Unknown names are
        // logged, and any exception is logged and swallowed by the outer catch.
        UniSdkUtils.i(TAG, "extendFunc: " + jsonStr);
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);

            String funcName = jsonObj.optString("funcName");
            UniSdkUtils.d(TAG, "funcName: " + funcName);

            if ("appflyerTrackEventCustom".equalsIgnoreCase(funcName)){
                String eventName = jsonObj.optString("eventName");
                // Unlike the opt reads, getJSONObject throws when map is missing or is not an
                // object, which ends the call in the catch below.
                JSONObject map = jsonObj.getJSONObject("map");
                // Values are flattened to strings and the keys sorted; see jsonToStrMap.
                Map<String, Object> param = jsonToStrMap(map);
                UniSdkUtils.d(TAG, "eventName:" + eventName);
                UniSdkUtils.d(TAG, "param:" + param);
                mPluginInterface.appflyerTrackEventCustom(eventName, param);

            } else if ("googleGcm".equalsIgnoreCase(funcName)){
                String isOpen = jsonObj.optString("isOpen");
                UniSdkUtils.d(TAG, "isOpen:" + isOpen);
                mPluginInterface.googleGcm(isOpen);

            } else if ("setNormalClientPushEvent".equalsIgnoreCase(funcName)){

                // seconds, eventId and display default to 0, 0 and false when absent.
                int seconds = jsonObj.optInt("seconds");
                String contents = jsonObj.optString("contents");
                int eventId = jsonObj.optInt("eventId");
                boolean display = jsonObj.optBoolean("display");

                UniSdkUtils.d(TAG,"seconds:"+seconds);
                UniSdkUtils.d(TAG,"contents:"+contents);
                UniSdkUtils.d(TAG,"eventId:"+eventId);
                UniSdkUtils.d(TAG,"display:"+display);
                mPluginInterface.setNormalClientPushEvent((Activity)myCtx, seconds, contents, eventId, display);

            } else if ("googleAchievement".equalsIgnoreCase(funcName)){

                String achievementId = jsonObj.optString("achievementId");
                UniSdkUtils.d(TAG, "achievementId:" + achievementId);
                mPluginInterface.googleAchievement((Activity)myCtx, achievementId);

            } else if ("showPopUpWindow".equalsIgnoreCase(funcName)){

                String key = jsonObj.optString("key");
                UniSdkUtils.d(TAG, "key:" + key);
                mPluginInterface.showPopUpWindow((Activity)myCtx, key);

            } else if ("enableService".equalsIgnoreCase(funcName)){

                boolean enable = jsonObj.optBoolean("enable");
                UniSdkUtils.d(TAG, "enable:" + enable);
                mPluginInterface.enableService((Activity)myCtx, enable);

            } else if ("startWidget".equalsIgnoreCase(funcName)){

                mPluginInterface.startWidget((Activity)myCtx);

            } else if ("googleAchievementsShow".equalsIgnoreCase(funcName)){
                mPluginInterface.googleAchievementsShow((Activity)myCtx);

            } else if ("bandShare".equalsIgnoreCase(funcName)){
                // shareInfo is passed on as raw text and is not parsed here.
                String shareInfo = jsonObj.optString("shareInfo");
                mPluginInterface.bandShare((Activity)myCtx, shareInfo);

            } else if ("onDestory".equalsIgnoreCase(funcName)){
                // 不做处理
            } else {
                UniSdkUtils.w(TAG, "unknown function:" + funcName);
            }
        }
        catch(Exception e){
            UniSdkUtils.e(TAG, "extendFunc exception:" + e.toString());
            e.printStackTrace();
        }
    }

    /* (non-Javadoc)
     * @see com.netease.ntunisdk.base.SdkBase#getLoginUid()
     */
    @Override
    public String getLoginUid() {
        // Empty when not logged in, else the userId stored by handleLogin.
        return hasLogin()?  getPropStr("UIN"):"";
    }

    /* (non-Javadoc)
     * @see com.netease.ntunisdk.base.SdkBase#getLoginSession()
     */
    @Override
    public String getLoginSession() {
        // When logged out this returns the fixed text "not_login", unlike getLoginUid, which
        // returns an empty string.
        return hasLogin()?  getPropStr("SESSION"):"not_login";
    }

    /* (non-Javadoc)
     * @see com.netease.ntunisdk.base.SdkBase#getChannel()
     */
    @Override
    public String getChannel() {
        // Also the key checkOrder uses to look up a channel-specific product id in getSdkPids.
        return "taldatec";
    }
    /*
     * @see com.netease.ntunisdk.base.SdkBase#getSDKVersion()
     */
    @Override
    public String getSDKVersion() {
        return "2.4";
    }

    /* (non-Javadoc)
     * @see com.netease.ntunisdk.base.SdkBase#getUniSDKVersion()
     */
    @Override
    public String getUniSDKVersion() {
        return "2.4";
    }

    /**
     * 只有一个统计的函数，但这个函数里的Event是一个json字符串
     *
     * param : String eventName -> 方法的名字，可以将其转换为对应接入平台的方法名
     * param : String json -> json字符串，里面是每个方法对应的参数值
     *
     * @see com.netease.ntunisdk.base.SdkBase#trackCustomEvent(java.lang.String, java.lang.String)
     */
    @Override
    protected void trackCustomEvent(String eventName, String json) {
        // json is parsed before dispatch, so unparsable json drops the event entirely. That holds
        // even for the four names whose handlers ignore it (login, create role, enter game, role
        // upgrade) and for the custom fallback. Unmatched names are sent as lk_sdk_custom, with
        // the raw json under lk_track_customInfo.
        UniSdkUtils.i(TAG, "trackCustomEvent: ");
        UniSdkUtils.i(TAG, "eventName: " + eventName);
        UniSdkUtils.i(TAG, "json: " + json);

        try {

            JSONObject jsonObj = new JSONObject(json);

            if ("LK_TRACK_ACTIVE".equalsIgnoreCase(eventName)) {

                LK_TRACK_ACTIVE(jsonObj);

            } else if ("LK_TRACK_LOGIN".equalsIgnoreCase(eventName)) {

                LK_TRACK_LOGIN("lk_sdk_login_success");

            } else if ("LK_TRACK_CREATE_ROLE".equalsIgnoreCase(eventName)) {

                LK_TRACK_CREATE_ROLE();

            } else if ("LK_TRACK_ENTER_GAME".equalsIgnoreCase(eventName)) {

                LK_TRACK_ENTER_GAME();

            } else if ("LK_TRACK_ROLE_UPGRADE".equalsIgnoreCase(eventName)) {

                LK_TRACK_ROLE_UPGRADE();

            } else if ("LK_TRACK_LOGOUT".equalsIgnoreCase(eventName)) {

                LK_TRACK_LOGOUT(jsonObj);

            } else if("LK_TRACK_PASS_ENTER".equalsIgnoreCase(eventName)){

                LK_TRACK_PASS_ENTER(jsonObj);

            } else if("LK_TRACK_PASS_RESULT".equalsIgnoreCase(eventName)){

                LK_TRACK_PASS_RESULT(jsonObj);

            } else if("LK_TRACK_FIXED_EVENT".equalsIgnoreCase(eventName)){

                LK_TRACK_FIXED_EVENT(jsonObj);

            } else if("LK_TRACK_ACTIVITY".equalsIgnoreCase(eventName)){

                LK_TRACK_ACTIVITY(jsonObj);

            } else {

                Map<String, Object> map = new HashMap<String, Object>();
                map.put("lk_track_customInfo", json);
                LKTrack.eventTrack((Activity)myCtx, "lk_sdk_custom", map);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies four LKEventParam fields into lk_track keys; optString turns a missing field into an
     * empty string.
     */
    private void LK_TRACK_ACTIVE(JSONObject jsonObj)
    {
        HashMap<String, Object> eventValues = new HashMap<String, Object>();
        eventValues.put("lk_track_game_id", jsonObj.optString("LKEventParamGameId"));
        eventValues.put("lk_track_channel_id", jsonObj.optString("LKEventParamChannelId"));
        eventValues.put("lk_track_app_id", jsonObj.optString("LKEventParamAppId"));
        eventValues.put("lk_track_ad_id", jsonObj.optString("LKEventParamAdId"));
        LKTrack.eventTrack((Activity)myCtx,"lk_sdk_active", eventValues);
    }

    /**
     * Maps one of three type strings to an event of the same name; any other type tracks nothing.
     * Success reads USERINFO_UID and USERINFO_NAME at call time, so it reflects whatever the game
     * stored last.
     */
    private void LK_TRACK_LOGIN(String type)
    {
        if( "lk_sdk_login_success".equals(type) )
        {
            HashMap<String, Object> eventValues = new HashMap<String, Object>();
            eventValues.put("lk_track_passport_id", getPropStr("USERINFO_UID"));
            eventValues.put("lk_track_passport_name",  getPropStr("USERINFO_NAME"));
            LKTrack.eventTrack((Activity)myCtx, "lk_sdk_login_success", eventValues);
        }
        else if( "lk_sdk_login_fail".equals(type) )
        {
            HashMap<String, Object> eventValues = new HashMap<String, Object>();
            eventValues.put("lk_track_message", "fail");
            LKTrack.eventTrack((Activity)myCtx, "lk_sdk_login_fail", eventValues);
        }
        else if( "lk_sdk_login_cancel".equals(type) )
        {
            HashMap<String, Object> eventValues = new HashMap<String, Object>();
            eventValues.put("lk_track_message", "cancel");
            LKTrack.eventTrack((Activity)myCtx, "lk_sdk_login_cancel", eventValues);
        }
    }

    /**
     * Reads the role properties at call time, so the game must set them before it sends
     * LK_TRACK_CREATE_ROLE.
     */
    private void LK_TRACK_CREATE_ROLE()
    {
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("lk_track_server_id", getPropStr("USERINFO_HOSTID"));
        map.put("lk_track_server_name", getPropStr("USERINFO_HOSTNAME"));
        map.put("lk_track_role_id", getPropStr("USERINFO_UID"));
        map.put("lk_track_role_name", getPropStr("USERINFO_NAME"));
        map.put("lk_track_role_create_time", getPropStr("USERINFO_ROLE_CTIME"));
        map.put("lk_track_role_career", getPropStr("USERINFO_MENPAI_NAME"));
        map.put("lk_track_role_gender", getPropStr("UGENDER"));
        UniSdkUtils.i(TAG, map.toString());
        LKTrack.eventTrack((Activity)myCtx, "lk_sdk_create_role", map);
    }

    /**
     * The same role fields as LK_TRACK_CREATE_ROLE plus level, balance, faction and union. All
     * values are strings, the level included.
     */
    private void LK_TRACK_ENTER_GAME()
    {
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("lk_track_server_id", getPropStr("USERINFO_HOSTID"));
        map.put("lk_track_server_name", getPropStr("USERINFO_HOSTNAME"));
        map.put("lk_track_role_id", getPropStr("USERINFO_UID"));
        map.put("lk_track_role_name", getPropStr("USERINFO_NAME"));
        map.put("lk_track_role_create_time", getPropStr("USERINFO_ROLE_CTIME"));
        map.put("lk_track_role_career", getPropStr("USERINFO_MENPAI_NAME"));
        map.put("lk_track_role_gender", getPropStr("UGENDER"));
        map.put("lk_track_role_level", getPropStr("USERINFO_GRADE"));
        map.put("lk_track_role_balance", getPropStr("USERINFO_BALANCE"));
        map.put("lk_track_role_faction", getPropStr("USERINFO_MENPAI_ROLE_NAME"));
        map.put("lk_track_role_union", getPropStr("USERINFO_GANG_NAME"));
        UniSdkUtils.i(TAG, map.toString());
        LKTrack.eventTrack((Activity) myCtx, "lk_sdk_enter_game", map);
    }

    /**
     * Sends only the four fields that change as the role progresses.
     */
    private void LK_TRACK_ROLE_UPGRADE()
    {
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("lk_track_role_level", getPropStr("USERINFO_GRADE"));
        map.put("lk_track_role_balance", getPropStr("USERINFO_BALANCE"));
        map.put("lk_track_role_faction", getPropStr("USERINFO_MENPAI_ROLE_NAME"));
        map.put("lk_track_role_union", getPropStr("USERINFO_GANG_NAME"));
        UniSdkUtils.i(TAG, map.toString());
        LKTrack.eventTrack((Activity)myCtx,"lk_sdk_role_upgrade", map);
    }

    /**
     * The payload is built before type is checked, but only "success", "fail" and "cancel" produce
     * an event. The amount is the text formed in checkOrder, e.g. "12.0".
     */
    private void LK_TRACK_PURCHASE(String type, String pid, String pname, String amount)
    {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("lk_track_product_id",  pid);
        map.put("lk_track_product_name", pname);
        map.put("lk_track_money_amount", amount);

        UniSdkUtils.i(TAG, map.toString());
        if( "success".equals(type) )
        {
            LKTrack.eventTrack((Activity)myCtx, "lk_sdk_purchase_success", map);
        }
        else if( "fail".equals(type) )
        {
            LKTrack.eventTrack((Activity)myCtx, "lk_sdk_purchase_fail", map);
        }
        else if( "cancel".equals(type))
        {
            LKTrack.eventTrack((Activity)myCtx, "lk_sdk_purchase_cancel", map);
        }
    }

    /**
     * Reads three values from the game's json; missing ones become empty strings.
     */
    private void LK_TRACK_LOGOUT(JSONObject jsonObj)
    {

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("lk_track_money1", jsonObj.optString("LKEventParamMoney1"));
        map.put("lk_track_money2", jsonObj.optString("LKEventParamMoney2"));
        map.put("lk_track_exprience", jsonObj.optString("LKEventParamExperience"));

        LKTrack.eventTrack((Activity)myCtx, "lk_sdk_logout", map);
    }

    /**
     * Pass enter and pass result share the pass id, enter time and key1 to key3 fields; the result
     * event adds a result time and a result id.
     */
    private void LK_TRACK_PASS_ENTER(JSONObject jsonObj)
    {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("lk_track_enter_time", jsonObj.optString("LKEventParamEnterTime"));
        map.put("lk_track_pass_id", jsonObj.optString("LKEventParamPassId"));
        map.put("lk_track_key1", jsonObj.optString("LKEventParamKey1"));
        map.put("lk_track_key2", jsonObj.optString("LKEventParamKey2"));
        map.put("lk_track_key3", jsonObj.optString("LKEventParamKey3"));

        LKTrack.eventTrack((Activity)myCtx, "lk_sdk_pass_enter", map);
    }

    private void LK_TRACK_PASS_RESULT(JSONObject jsonObj)
    {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("lk_track_enter_time", jsonObj.optString("LKEventParamEnterTime"));
        map.put("lk_track_result_time", jsonObj.optString("LKEventParamResultTime"));
        map.put("lk_track_pass_id", jsonObj.optString("LKEventParamPassId"));
        map.put("lk_track_result_id", jsonObj.optString("LKEventParamResultId"));
        map.put("lk_track_key1", jsonObj.optString("LKEventParamKey1"));
        map.put("lk_track_key2", jsonObj.optString("LKEventParamKey2"));
        map.put("lk_track_key3", jsonObj.optString("LKEventParamKey3"));

        LKTrack.eventTrack((Activity)myCtx, "lk_sdk_pass_result", map);
    }

    /**
     * Sends pid, gid and description as strings, each empty when the json lacks it.
     */
    private void LK_TRACK_FIXED_EVENT(JSONObject jsonObj)
    {

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("lk_track_event_pid", jsonObj.optString("LKEventParamEventPid"));
        map.put("lk_track_event_gid", jsonObj.optString("LKEventParamEventGid"));
        map.put("lk_track_event_desc", jsonObj.optString("LKEventParamEventDesc"));

        LKTrack.eventTrack((Activity)myCtx, "lk_sdk_fixed_event", map);
    }

    /**
     * Copies nine fields one for one from LKEventParam names to lk_track keys.
     */
    private void LK_TRACK_ACTIVITY(JSONObject jsonObj)
    {

        Map<String, Object> map = new HashMap<String, Object>();

        map.put("lk_track_product_activity_time", jsonObj.optString("LKEventParamActivityTime"));
        map.put("lk_track_product_activity_id", jsonObj.optString("LKEventParamActivityId"));
        map.put("lk_track_product_activity_type1", jsonObj.optString("LKEventParamActivityType1"));
        map.put("lk_track_product_activity_type2", jsonObj.optString("LKEventParamActivityType2"));
        map.put("lk_track_product_activity_type3", jsonObj.optString("LKEventParamActivityType3"));
        map.put("lk_track_operation_type", jsonObj.optString("LKEventParamOperationType"));
        map.put("lk_track_key1", jsonObj.optString("LKEventParamKey1"));
        map.put("lk_track_key2", jsonObj.optString("LKEventParamKey2"));
        map.put("lk_track_key3", jsonObj.optString("LKEventParamKey3"));


        LKTrack.eventTrack((Activity)myCtx, "lk_sdk_activity", map);
    }


    /**
     * Returns a TreeMap, so the keys come out sorted. On Android's org.json, getString turns every
     * value into text: {"b":1,"a":"x"} becomes {a=x, b=1}, with "1" a String. Only the top level
     * is walked, so a nested object or array is kept as its JSON text.
     */
    public static Map<String, Object> jsonToStrMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new TreeMap<String, Object>();
        Iterator<String> keysItr = object.keys();
        while(keysItr.hasNext()) {
            String key = keysItr.next();
            String value = object.getString(key);
            map.put(key, value);
        }
        return map;
    }
}
