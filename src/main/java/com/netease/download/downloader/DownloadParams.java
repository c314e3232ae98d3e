/*
 * Immutable description of one file to download, created once and then only read. DownloadProxy
 * uses the url and path to fetch and save the file, and uses the size and md5 to verify it. All
 * fields, including the url suffix, are echoed back in the finish callback.
 */
package com.netease.download.downloader;

/**
 * 一个下载文件：下载地址、保存路径、期望的 md5 和大小（为空/0 时不校验）、
 * 文件名（url 后缀，回调中的 filename）、是否只在 wifi 下下载。
 */
public class DownloadParams {

    private String mUrl;
    private String mFilePath;
    private String mMd5;
    /**
     * Expected byte length. DownloadProxy skips the size check when this is 0 or less.
     */
    private long mSize;
    private String mUrlSuffix;
    private boolean mWifiOnly;

    /**
     * Values are stored as given, with no null or range checks.
     */
    public DownloadParams(String url, String filePath, String md5, long size, String urlSuffix, boolean wifiOnly) {
        mUrl = url;
        mFilePath = filePath;
        mMd5 = md5;
        mSize = size;
        mUrlSuffix = urlSuffix;
        mWifiOnly = wifiOnly;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public String getMd5() {
        return mMd5;
    }

    public long getSize() {
        return mSize;
    }

    public String getUrlSuffix() {
        return mUrlSuffix;
    }

    public boolean isWifiOnly() {
        return mWifiOnly;
    }

    @Override
    public String toString() {
        return "DownloadParams{" +
                "mUrl=" + mUrl +
                ", mFilePath=" + mFilePath +
                ", mMd5=" + mMd5 +
                ", mSize=" + mSize +
                ", mUrlSuffix=" + mUrlSuffix +
                ", mWifiOnly=" + mWifiOnly +
                '}';
    }
}
