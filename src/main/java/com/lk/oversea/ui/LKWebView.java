/*
 * Full-screen activity that shows the page named by the "url" intent extra inside a
 * WebViewWrapper. The wrapper is added to the view tagged "lk_webview". The layout is looked up by
 * name with getIdentifier. The back key is offered to the wrapper first when it implements
 * BackKeyListener. The on-screen back button clears the wrapper's history and finishes the
 * activity.
 */
package com.lk.oversea.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.lk.oversea.listener.BackKeyListener;

public class LKWebView extends Activity implements View.OnClickListener {

    private FrameLayout mFrameLayout;
    private Button mButton;
    private String mUrl;
    private WebViewWrapper mViewWrapper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources resources = getResources();
        String packageName = getPackageName();
        // Yields 0 if the package has no such layout, and inflate would then fail.
        int layoutWebview = resources.getIdentifier("lk_oversea_webview", "layout", packageName);
        View retView = getLayoutInflater().inflate(layoutWebview, null);
        setContentView(retView);

        mUrl = getIntent().getStringExtra("url");
        mButton = retView.findViewWithTag("lk_back");
        mFrameLayout = retView.findViewWithTag("lk_webview");
        mButton.setOnClickListener(this);

        // Runs synchronously on the UI thread during onCreate; it is not posted.
        mRunnable.run();
    }

    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            initWebView(mUrl);
        }
    };

    private void initWebView(String url) {
        mViewWrapper = new WebViewWrapper(this, url);
        mFrameLayout.addView(mViewWrapper);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mViewWrapper != null){
            if (mViewWrapper instanceof BackKeyListener){
                // A true result consumes the key, for example while the page can still step back;
                // false falls through to the default handling, which finishes the activity.
                if (((BackKeyListener)mViewWrapper).onBackKey()){
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // mViewWrapper is already set in onCreate before any click can arrive.
        mViewWrapper.clearHistory();
        finish();
    }
}
