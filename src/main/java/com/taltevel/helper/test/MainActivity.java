/*
 * Exercises PluginInterface from a plain Android activity, without Unity. onCreate wires the
 * buttons and initializes the plugin with a gameId JSON. Every lifecycle callback then forwards to
 * the same mPluginInterface. onClick dispatches on the view id to login, share, enter-game,
 * logout, popup and push-event calls. Results are only written to the log under the "LK_Platform"
 * tag, so the activity keeps no state about login or payment.
 */
package com.taltevel.helper.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.lk.facebook.listener.FBShareListener;
import com.netease.dhhzlggkr.R;
import com.taltevel.helper.Listener;
import com.taltevel.helper.PluginInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主工程的MainActivity
 */

public class MainActivity extends Activity implements View.OnClickListener{

    /**
     * Kept as fields only to attach listeners. The noticeId, noticeIcon and facebook views are
     * looked up inline instead.
     */
    private Button mLoginButton,mEnterGame,mPayButton,mExitButton,mLogout;
    /**
     * Set once in onCreate. Every lifecycle override and click handler dereferences it without a
     * null check.
     */
    private PluginInterface mPluginInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_loading_progress);
        mLoginButton = findViewById(R.id.login);
        mPayButton = findViewById(R.id.pay);
        mExitButton = findViewById(R.id.exit);
        mEnterGame = findViewById(R.id.enterGame);
        mLogout = findViewById(R.id.logout);
        findViewById(R.id.noticeId).setOnClickListener(this);
        findViewById(R.id.noticeIcon).setOnClickListener(this);
        findViewById(R.id.facebook).setOnClickListener(this);
        mEnterGame.setOnClickListener(this);
        mLoginButton.setOnClickListener(this);
        mPayButton.setOnClickListener(this);
        mExitButton.setOnClickListener(this);
        mLogout.setOnClickListener(this);
        try {
            // The init config holds only gameId, stored as a string rather than a number.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("gameId", "187");
            // Created before TALTEVELInit, so the lifecycle forwarding below has a target even if
            // init reports failure.
            mPluginInterface = new PluginInterface();
            mPluginInterface.TALTEVELInit(MainActivity.this, jsonObject.toString(), new Listener.InitListener() {
                @Override
                public void onSwitchAccountSuccess(String token) {
                    Log.i("LK_Platform", "onSwitchAccountSuccess:" + token);
                }

                @Override
                public void onSwitchAccountFailed(int code) {
                    Log.i("LK_Platform", "onSwitchAccountFailed:" + code);
                }

                @Override
                public void onLogoutSuccess() {
                    Log.i("LK_Platform", "onLogoutSuccess");
                }

                @Override
                public void onInitSuccess(String msg) {
                    Log.i("LK_Platform", "onInitSuccess:" + msg);
                }

                @Override
                public void onInitFailed() {
                    Log.i("LK_Platform", "onInitFailed:");
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Forwarded after super.onDestroy so the plugin can release what it holds for this
        // activity.
        mPluginInterface.onDestroy();
    }

    protected void onPause() {
        super.onPause();
        mPluginInterface.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPluginInterface.onResume();
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Forwarded so the plugin sees intents delivered to this existing instance rather than to
        // a new activity.
        mPluginInterface.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
      mPluginInterface.onActivityResult( requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // Login is called with an empty json string. All three outcomes are only logged.
        if (view.getId() == R.id.login){//登录
            mPluginInterface.TALTEVELLogin(MainActivity.this, "", new Listener.LoginListener() {
                @Override
                public void onloginFailed(int code) {
                    Log.i("LK_Platform", "onloginFailed:" + code);
                }

                @Override
                public void onLoginSuccess(String token) {
                    Log.i("LK_Platform", "onLoginSuccess:" + token);
                }

                @Override
                public void onLoginCancel() {
                    Log.i("LK_Platform", "onLoginCancel:");
                }
            });
        }else if (view.getId() == R.id.pay){
            // Builds a share payload with shareType "0" plus image, link, title and content
            // fields. It is sent to facebookShare with listeners that ignore both results.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("shareType", "0");
                jsonObject.put("imageUrl", "https://ss0.bdstatic.com/70cFvHSh_Q1YnxGkpoWK1HF6hhy/it/u=3887496783,4023211537&fm=26&gp=0.jpg");
                jsonObject.put("shareContent", "胡歌胡歌");
                jsonObject.put("linkUrl", "https://blog.example/article/details/1");
                jsonObject.put("shareTitle", "帅哥");
                jsonObject.put("imagePath", "帅哥");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mPluginInterface.facebookShare(MainActivity.this,jsonObject.toString(), new FBShareListener() {
                @Override
                public void onShareSuccess() {

                }

                @Override
                public void onShareFailed() {

                }
            });
        }else if (view.getId() == R.id.exit){//退出
        }else if (view.getId() == R.id.enterGame){//进入游戏
            // All role fields are strings. Because TALTEVELEnterGame is inside the try, a
            // JSONException from any put skips the call entirely.
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("userName", "player@mail.example");
                jsonObject.put("serverId", "135001");
                jsonObject.put("vipLevel", "10");
                jsonObject.put("roleLevel", "1");
                jsonObject.put("roleName", "fdafaf");
                this.mPluginInterface.TALTEVELEnterGame(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (view.getId() == R.id.logout){
            // Logout also passes an empty json string, and its only callback is logged.
            mPluginInterface.TALTEVELLogout(MainActivity.this, "", new Listener.LogoutListener() {
                @Override
                public void onLogoutSuccess() {
                    Log.i("LK_Platform", "onLogoutSuccess:");
                }
            });
        }else if (view.getId() == R.id.noticeId){
        }else if (view.getId() == R.id.noticeIcon){
            // On each tap the service is enabled with true immediately before the popup is
            // requested with the given key.
            mPluginInterface.enableService(this, true);
            mPluginInterface.showPopUpWindow(MainActivity.this, "dhhgglogin");
        }else if (view.getId() == R.id.facebook){
            // Sends a push event with the arguments 2, a text, 1 and true, in the order the plugin
            // method takes them.
            mPluginInterface.setNormalClientPushEvent(MainActivity.this, 2, "凤凰", 1, true);
        }
    }
}
