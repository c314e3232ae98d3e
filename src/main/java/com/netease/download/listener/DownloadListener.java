/*
 * Callback that receives each file's download result as one JSON object.
 */
package com.netease.download.listener;

import org.json.JSONObject;

/**
 * 每个文件下载结束时回调：{"size","filename","code","filepath","md5"}，code 0 为成功。
 */
public interface DownloadListener {
    void onFinish(JSONObject data);
}
