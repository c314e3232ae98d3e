/*
 * Full-size view that hosts a JavaScript-enabled WebView, which starts loading the given URL
 * during construction. The back key steps back through the page history first. Once no history
 * remains, onBackKey returns false so the caller can handle the key itself.
 */
package com.lk.oversea.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.lk.oversea.listener.BackKeyListener;

/**
 * 装着 WebView 的页面，返回键先在网页历史中后退
 */
public class WebViewWrapper extends FrameLayout implements BackKeyListener {

	private WebView mWebView;

	public WebViewWrapper(Context context, String url) {
		super(context);
		mWebView = new WebView(context);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 链接在本页面内打开
		mWebView.setWebViewClient(new WebViewClient());
		addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mWebView.loadUrl(url);
	}

	@Override
	public boolean onBackKey() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return false;
	}

	public void clearHistory() {
		mWebView.clearHistory();
	}
}
