/*
 * Downloads a handler's file list one file at a time on the caller's thread and verifies each
 * file. Each result is reported through the shared DownloadListenerCore listener. The
 * DownloadHandler's status is the only state shared with other threads: stopTaskDownload sets it,
 * and the loop between files and the read loop inside each download both poll it. Any file that
 * does not end with CODE_SUCCESS is deleted before its callback is sent.
 */
package com.netease.download.downloader;

import android.text.TextUtils;

import com.netease.download.listener.DownloadListenerCore;
import com.netease.download.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在调用线程中依次下载 handler 列表里的文件，每个文件结束后通过 DownloadListenerCore 回调
 * (与 DownloadHandler.sendFinish 相同的 JSON)。handler 的 status 记录运行/停止。
 */
public class DownloadProxy {

    private static final String TAG = "DownloadProxy";

    /**
     * Handler status values. starSyntDownload sets RUNNING at the start and IDLE after the last
     * file, and stopTaskDownload sets STOPPED.
     */
    static final int STATUS_IDLE = 0;
    static final int STATUS_RUNNING = 1;
    static final int STATUS_STOPPED = 2;

    /** 下载完成并校验通过 */
    public static final int CODE_SUCCESS = 0;
    /** 请求或读写失败（非 200、网络异常等） */
    public static final int CODE_FAILED = 11;
    /** 文件大小与期望不符 */
    public static final int CODE_SIZE_ERROR = 12;
    // 13：没有网络（DownloadHandler.sendFinish）
    /** md5 与期望不符 */
    public static final int CODE_MD5_ERROR = 14;
    /** 下载中被 stopTaskDownload 停止 */
    public static final int CODE_STOPPED = 15;

    /**
     * Blocks until every file has been tried or a stop is seen.
     */
    public static void starSyntDownload(DownloadHandler handler) {
        handler.setStatus(STATUS_RUNNING);
        for (DownloadParams params : handler.getParamsList()) {
            // A stop noticed between files ends the run with no callbacks for the remaining files,
            // and the status is left at STOPPED.
            if (handler.getStatus() == STATUS_STOPPED) {
                LogUtil.i(TAG, "task stopped");
                return;
            }
            int code = download(handler, params);
            if (code != CODE_SUCCESS) {
                // Failed, rejected or stopped files are deleted, so no partial or unverified file
                // stays at the path.
                new File(params.getFilePath()).delete();
            }
            sendFinish(params, code);
            // The interrupted file has already received its callback with code 15. The run ends
            // with the status still STOPPED rather than IDLE.
            if (code == CODE_STOPPED) {
                return;
            }
        }
        handler.setStatus(STATUS_IDLE);
    }

    public static void stopTaskDownload(DownloadHandler handler) {
        handler.setStatus(STATUS_STOPPED);
    }

    private static int download(DownloadHandler handler, DownloadParams params) {
        LogUtil.i(TAG, "download " + params.getUrl() + " -> " + params.getFilePath());
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(params.getUrl()).openConnection();
            // Any status other than 200 counts as failure, before the target file is created or
            // truncated.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtil.i(TAG, "response code " + conn.getResponseCode());
                return CODE_FAILED;
            }
            File file = new File(params.getFilePath());
            if (file.getParentFile() != null) {
                // The mkdirs result is not checked. If the directory cannot be made, the
                // FileOutputStream below throws and the catch returns CODE_FAILED.
                file.getParentFile().mkdirs();
            }
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = conn.getInputStream();
            // Opening the stream truncates any existing file at this path.
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    // The stop flag is checked once per read of up to 8 KB, so a stop takes effect
                    // at the next chunk. The finally block still closes both streams.
                    if (handler.getStatus() == STATUS_STOPPED) {
                        return CODE_STOPPED;
                    }
                    out.write(buffer, 0, len);
                    // The digest sees exactly the bytes written, so it matches the saved file.
                    digest.update(buffer, 0, len);
                }
            } finally {
                out.close();
                in.close();
            }
            // Size is checked before md5, and a size of 0 or less disables this check. Example: an
            // expected 1000 bytes against 998 on disk gives CODE_SIZE_ERROR.
            if (params.getSize() > 0 && file.length() != params.getSize()) {
                LogUtil.i(TAG, "size " + file.length() + " != " + params.getSize());
                return CODE_SIZE_ERROR;
            }
            if (!TextUtils.isEmpty(params.getMd5())) {
                StringBuilder md5 = new StringBuilder();
                for (byte b : digest.digest()) {
                    // Each byte becomes two lowercase hex digits, so -1 becomes "ff". The
                    // comparison ignores case, so an uppercase expected md5 also matches.
                    md5.append(String.format("%02x", b & 0xff));
                }
                if (!params.getMd5().equalsIgnoreCase(md5.toString())) {
                    LogUtil.i(TAG, "md5 " + md5 + " != " + params.getMd5());
                    return CODE_MD5_ERROR;
                }
            }
            return CODE_SUCCESS;
        } catch (Exception e) {
            e.printStackTrace();
            return CODE_FAILED;
        } finally {
            // The connection is released on every return path, including the early non-200 and
            // stop returns.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void sendFinish(DownloadParams params, int code) {
        // A null md5 or url suffix drops that key from the JSON, because put with a null value
        // removes the name. With no listener set, the result is only logged.
        JSONObject jsondata = new JSONObject();
        try {
            jsondata.put("size", params.getSize());
            jsondata.put("filename", params.getUrlSuffix());
            jsondata.put("code", code);
            jsondata.put("filepath", params.getFilePath());
            jsondata.put("md5", params.getMd5());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.i(TAG, "onFinish data=" + jsondata);
        if (DownloadListenerCore.getInstances().getDownloadListener() != null) {
            DownloadListenerCore.getInstances().getDownloadListener().onFinish(jsondata);
        }
    }
}
