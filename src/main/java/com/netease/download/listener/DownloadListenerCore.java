/*
 * Process-wide holder for the single download listener that DownloadProxy reads when reporting
 * each file. Setting a new listener replaces the old one.
 */
package com.netease.download.listener;

/**
 * 保存游戏设置的下载回调。
 */
public class DownloadListenerCore {

    private static DownloadListenerCore sInstance = null;
    /**
     * Null until set. Results are then only logged.
     */
    private DownloadListener mDownloadListener;

    public static DownloadListenerCore getInstances() {
        if (sInstance == null) {
            sInstance = new DownloadListenerCore();
        }
        return sInstance;
    }

    public DownloadListener getDownloadListener() {
        return mDownloadListener;
    }

    public void setDownloadListener(DownloadListener listener) {
        mDownloadListener = listener;
    }
}
