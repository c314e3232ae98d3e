/*
 * Bundles download parameters (one entry or a list) with an Android context and forwards start and
 * stop requests to DownloadProxy, passing itself as the task. startSyn checks connectivity first:
 * when offline it reports a finish event with code 13 through the shared listener and returns
 * false, and on a mobile connection it refuses wifi-only work. The wifi-only and finish checks
 * read only the first list entry.
 */
package com.netease.download.downloader;

import android.content.Context;

import com.netease.download.listener.DownloadListenerCore;
import com.netease.download.network.NetworkStatus;
import com.netease.download.util.LogUtil;
import com.netease.ntunisdk.base.ReplacebyPatch;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadHandler {

    private static final String TAG = "DownloadHandler";
    /**
     * Plain status value; this class only stores it, and other code in the package sets and reads
     * it.
     */
    private int mStatus;
    private DownloadParams mParams;
    private Context mContext;
    private List<DownloadParams> mParamsList;

    //创建Handler，创建参数内容为params
     DownloadHandler(Context context ,DownloadParams params) {
        setParams(params);
        setContext(context);
    }


    DownloadHandler(Context context ,List<DownloadParams> paramsList){
        setParamsList(paramsList);
        setContext(context);
    }


    int getStatus() {
        return mStatus;
    }

    void setStatus(int status) {
        this.mStatus = status;
    }

    Context getContext() {
        return mContext;
    }

    void setContext(Context context) {
        this.mContext = context;
    }


    DownloadParams getParams() {
        return mParams;
    }

    void setParams(DownloadParams params) {
        this.mParams = params;
    }

    void setParamsList(List<DownloadParams> paramsList) {
        mParamsList = paramsList;
    }

    List<DownloadParams> getParamsList() {
        return mParamsList;
    }

    public boolean startSyn(Context context) {
        LogUtil.i("dev","111");
        // When offline, nothing is started; sendFinish tells the listener about the first entry,
        // then false is returned.
        if (!NetworkStatus.isConnected(context)) {
            sendFinish();
            LogUtil.i(TAG, "no network connected");
            return false;
        }
        //如果是3G状况，并且选择为只在wifi状态下才能下载
        if (NetworkStatus.isConnectedMobile(context) && getParamsList().size() > 0 && getParamsList().get(0).isWifiOnly()) {
            LogUtil.i(TAG, "this is a wifi only task");
            return false;
        }
        LogUtil.i("dev","333");
        // Replaces the constructor's context, so the proxy works with the caller's current one.
        setContext(context);
        LogUtil.i(TAG, "handler to start");
        LogUtil.i("dev","444");
        LogUtil.i("dev","222="+getParamsList().toString());
        DownloadProxy.starSyntDownload(this);
        return true;
    }

    public boolean stop() {
        LogUtil.i(TAG, "handler to stop");
        // Returns true whatever the proxy does with the stop request.
        DownloadProxy.stopTaskDownload(this);

        return true;
    }

    @Override
    public String toString() {
        // The parameter list is left out of this text.
        return "DownloadHandler{" +
                "mStatus=" + mStatus +
                ", mParams=" + mParams +
                ", mContext=" + mContext +
                '}';
    }


    private void supportPatch(){
        LogUtil.v("patch", ReplacebyPatch.class.toString());
    }

    private void sendFinish() {

        // With a null or empty list, no finish event is sent.
        if (mParamsList != null && mParamsList.size() > 0) {
            DownloadParams params = mParamsList.get(0);
            JSONObject jsondata = new JSONObject();
            try {
                jsondata.put("size", params.getSize());
                jsondata.put("filename", params.getUrlSuffix());
                jsondata.put("code", 13);
                jsondata.put("filepath", params.getFilePath());
                jsondata.put("md5", params.getMd5());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtil.i(TAG, "onFinish data2=" + jsondata);
            // With no listener registered, the event is dropped.
            if (DownloadListenerCore.getInstances().getDownloadListener() != null) {
                DownloadListenerCore.getInstances().getDownloadListener().onFinish(jsondata);
            }
        }

    }
}
