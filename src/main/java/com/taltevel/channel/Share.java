package com.taltevel.channel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.lk.facebook.listener.FBShareListener;
import com.lk.facebook.utils.FBClient;
import com.taltevel.helper.utils.Logger;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Share {
	final public static int GOOGLE_SHARE_CODE = -101;
	static String TAG = "LK_Platform";
	public static void fbShareLink(final Activity activity, final String shareInfo, final FBShareListener listener) {
		Logger.i("fbShareLink shareInfo:"+shareInfo);
		
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (!TextUtils.isEmpty(shareInfo)) {
					try {
						// shareInfo: linkUrl, imageUrl, shareTitle, shareContent
						JSONObject info = new JSONObject(shareInfo);
						FBClient.getInstance().share(activity, info.optString("linkUrl"), info.optString("imageUrl"), info.optString("shareTitle"), info.optString("shareContent"), new FBShareListener() {
							
							@Override
							public void onShareSuccess() {
								Log.i(TAG, "onShareSuccess");
								listener.onShareSuccess();
							}
							
							@Override
							public void onShareFailed() {
								Log.i(TAG, "onShareFailed");
								listener.onShareFailed();
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	public static void fbSharePicture(Activity activity,String shareInfo,final FBShareListener listener) {
		Logger.i("fbSharePicture shareInfo:"+shareInfo);
		
		if (!TextUtils.isEmpty(shareInfo)) {
			try {
				// shareInfo: imagePath
				JSONObject info = new JSONObject(shareInfo);
				// optString gives an empty path for a missing key; the file open then fails,
				// getBitmapFromSD returns null, and that null is passed to FBClient as it is.
				FBClient.getInstance().share(activity, getBitmapFromSD(info.optString("imagePath")), new FBShareListener() {
					
					@Override
					public void onShareSuccess() {
						Logger.i("fbSharePicture onShareSuccess");
						listener.onShareSuccess();
					}
					
					@Override
					public void onShareFailed() {
						Logger.i("fbSharePicture onShareFailed");
						listener.onShareFailed();
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns null when the file cannot be opened or read, or when closing either stream fails;
	 * decodeStream also yields null for data it cannot decode.
	 */
	public static Bitmap getBitmapFromSD(String imagePath){
		Bitmap bp=null;
		BufferedInputStream bi=null;
		FileInputStream fi=null;
		try {
			fi = new FileInputStream(imagePath);
			bi=new BufferedInputStream(fi);
			bp=BitmapFactory.decodeStream(bi);
		} catch (IOException e) {
			bp = null;
		}finally{
			try {
				if (bi!=null) {
					bi.close();
				}
				if (fi!=null) {
					fi.close();
				}
			} catch (IOException e) {
				bp = null;
			}
		}
		return bp;
	}

	/**
	 * band 分享
	 * @param activity
	 * @param shareInfo
	 */
	public static void bandShare(Activity activity, String shareInfo){
		final String serviceDomain = "www.bloter.net";
		// shareInfo is URL-encoded into the text parameter, so spaces and & stay intact, and the
		// route is fixed; startActivity throws if no app handles the bandapp scheme.
		Uri bandUri = Uri.parse("bandapp://create/post?text="+Uri.encode(shareInfo)+"&route="+serviceDomain);
		Intent bandLinkIntent = new Intent(Intent.ACTION_VIEW,bandUri);
		activity.startActivity(bandLinkIntent);
	}
}
