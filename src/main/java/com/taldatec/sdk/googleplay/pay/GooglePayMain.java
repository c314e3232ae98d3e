/*
 * Runs in-app purchases through the Play billing helper and two game-server endpoints: a pre-pay
 * call that must return a 32-character payload, and a verify call that decides whether a purchase
 * may be consumed. initGooglePlay must run first. It reads the endpoints and keys from an asset
 * properties file, binds the billing service and checks for purchases left unconsumed. pay stores
 * its arguments in shared fields, rebuilds the helper and queries inventory, then either verifies
 * leftover purchases or fetches a payload and launches the purchase flow. The result comes back
 * through onActivityResult, purchaseFinishedListener_, checkPurchase and consumption, and the
 * outcome is reported to the LKPayListener.
 */
package com.taldatec.sdk.googleplay.pay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.taldatec.sdk.googleplay.IabHelper;
import com.taldatec.sdk.googleplay.IabResult;
import com.taldatec.sdk.googleplay.Inventory;
import com.taldatec.sdk.googleplay.MD5Util;
import com.taldatec.sdk.googleplay.Purchase;
import com.taltevel.helper.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Google Play 内购支付
 */
public class GooglePayMain
{
	private final String TAG = "googleplay";
	/**
	 * Passed to launchPurchaseFlow; the host activity must forward results with this code to
	 * onActivityResult, or the purchase callback never fires.
	 */
	public static final int REQUEST_CODE = 100088;
	private Activity mActivity;
	IInAppBillingService mService;
	/**
	 * Shared instance created on the first getInstance call; the public constructor still allows
	 * separate instances that share none of this state.
	 */
	private static GooglePayMain mInstance = null;
	private String googlePlayKey = "";
	private String googlePlayPrePurChaseUrl = "";
	private String googleConsumeUrl = "";
	/**
	 * PRE_PAY_KEY value, appended as the last part of the string hashed into the pre-pay sign.
	 */
	private String googlePlayEncrypt = "";
	private LKPayListener mLkPayListener;
	private IabHelper mHelper;
	/**
	 * mPid, mCustomInfo, mUserName and mServerId copy pay's arguments so the inventory callback
	 * can read them later; payStatus keeps a second pay from overwriting them while a request is
	 * in progress.
	 */
	private String mPid = "";
	private String mCustomInfo = "";
	private String mUserName = "";
	private String mServerId = "";
	/**
	 * 1 after initGooglePlay, 0 after pay; checkPayPurchase shows dialogs only when it is 0, so
	 * verifying leftover purchases at startup shows no dialogs.
	 */
	private int mPayType = 0;
	/**
	 * Set to true when pay starts and back to false when the inventory query fails, leftover
	 * purchases are found, or the pre-pay server replies; while it is true, pay returns at once.
	 */
	private boolean payStatus;
	public GooglePayMain()
	{
	}

	public static GooglePayMain getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new GooglePayMain();
		}
		return mInstance;
	}

	/**
	 * Looks up a resource id by name and type in the host app's package, so all dialog texts come
	 * from the app's strings; it needs mActivity, which initGooglePlay sets.
	 */
	private int getResourceId(String name, String node)
	{
		return mActivity.getResources().getIdentifier(name, node,
				mActivity.getPackageName());
	}

	public void initGooglePlay(Activity act)
	{
		try
		{
			this.mActivity = act;
			// getProperties returns null when the asset file or key is missing, so any of these
			// four values may be null.
			googlePlayKey = getProperties(this.mActivity, "ENCODEDPUBLICKEY");
			googlePlayPrePurChaseUrl = getProperties(this.mActivity,
					"PRE_PAY_URL");
			googleConsumeUrl = getProperties(this.mActivity,
					"CONSUME_VERIFY_URL");
			googlePlayEncrypt = getProperties(this.mActivity, "PRE_PAY_KEY");
			Log.i(TAG, "initGooglePlay={" + "googlePlayKey="
					+ googlePlayKey + ", googlePlayPrePurChaseUrl="
					+ googlePlayPrePurChaseUrl + ", googleConsumeUrl="
					+ googleConsumeUrl + "}");

			// setPackage makes the bind intent explicit, which bindService requires on newer
			// Android versions.
			Intent serviceIntent = new Intent(
					"com.android.vending.billing.InAppBillingService.BIND");
			serviceIntent.setPackage("com.android.vending");
			// mService is filled in later by mServiceConn, and is used only by dispose to decide
			// whether to unbind.
			act.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
			mPayType = 1;
			mHelper = null;	
			mHelper = new IabHelper(mActivity, googlePlayKey);
			mHelper.enableDebugLogging(true);
			//init 时，直接启动查询，看是否有未完成订单，如果有，进行校验和消耗请求，否则不进行额外操作
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
			{
				// On success, queries inventory with the init listener, which verifies and
				// consumes leftover purchases without touching payStatus.
				public void onIabSetupFinished(IabResult result)
				{
					if (!result.isSuccess())
					{
						Log.i(TAG, "init failed");
					} else
					{
						if (result.isSuccess())
						{
							mHelper
									.queryInventoryAsync(gotInventoryFinishedListener_init);
						}
					}
				}
			});
		} catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void pay(final String pid, final String userName, final String gatewayId, String customInfo, String customConfig, LKPayListener payListener)
	{
		Logger.d("google pay:userName=" + userName + ",pid=" + pid
				+ ",customInfo=" + customInfo + ",gatewayId=" + gatewayId);
		// Only one purchase may be in progress; a repeated call is ignored without notifying its
		// listener.
		if(payStatus)
		{
			Logger.d("支付中...");
			return;
		}
		Logger.d("google pay start...");
		payStatus = true;
		// 传入参数供gotInventoryFinishedListener_pay使用
		mPid = pid;
		mCustomInfo = customInfo;
		mUserName = userName;
		mServerId = gatewayId;
		mPayType = 0;
		mLkPayListener = payListener;
		
		if(mHelper!=null)
		{
			mHelper = null;
		}
		// Each pay builds a fresh helper with the same key and runs setup again before querying
		// inventory.
		mHelper = new IabHelper(mActivity, googlePlayKey);
		mHelper.enableDebugLogging(true);
		
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
			public void onIabSetupFinished(IabResult result)
			{
				if (result.isSuccess())
				{
					// When setup reports success but the helper is not set up, a localized error
					// dialog is shown and no inventory query follows.
					if (mHelper.setupDone() == false)
					{
						HintDialog.getInstance().ShowAlertDialog(mActivity,
								mActivity.getResources().getString(getResourceId("GooglePlayPay_ErrorTitle","string")),
								mActivity.getResources().getString(getResourceId("GooglePlayPay_Init_faile","string")));
					}else
					{
						mHelper.queryInventoryAsync(gotInventoryFinishedListener_pay);
					}
				}
			}
		});
	}

	/**
	 * 退出的时候调用 GooglePayMain
	 */
	public void dispose(Activity act)
	{
		// mService is non-null only between onServiceConnected and onServiceDisconnected, so
		// unbinding is skipped if the connection never completed.
		if (mService != null)
			act.unbindService(mServiceConn);
		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;
	}
	/**
	 * Must be called from the host activity's onActivityResult; the helper uses it to finish
	 * launchPurchaseFlow and call purchaseFinishedListener_.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Pass on the activity result to the helper for handling
		if (mHelper != null)
			mHelper.handleActivityResult(requestCode, resultCode, data);
	}
	
	ServiceConnection mServiceConn = new ServiceConnection()
	{
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			mService = IInAppBillingService.Stub.asInterface(service);
		}
	};

	private final IabHelper.QueryInventoryFinishedListener gotInventoryFinishedListener_pay = new IabHelper.QueryInventoryFinishedListener()
	{
		// 获取Google中存在的商品数据
		public void onQueryInventoryFinished(IabResult result, Inventory inv)
		{
			Log.d(TAG, "###Query Inventory Finished isFailure:"
					+ result.isFailure());
			if (result.isFailure())
			{
				payStatus = false;
				HintDialog.getInstance().ShowAlertDialog(mActivity, "Error",
						result.getMessage());
				if(mLkPayListener!=null)
				{
					mLkPayListener.onFailed(-1);
				}
			} 
			else
			{
				Log.d(TAG, "###Query Inventory Successful");
				List<Purchase> purList = inv.getAllPurchases();
				Log.i(TAG, "product list length: " +purList.size());
				// Leftover unconsumed purchases are verified and consumed instead of starting a
				// new one, so the requested product is not bought on this call.
				if (purList!=null && purList.size() > 0)
				{
					payStatus = false;
					for(Purchase purchase : purList)
					{
						checkPurchase(purchase);
					}
				}
				//pay
				else
				{
					Logger.d("pre pay:userName=" + mUserName + ",pid=" + mPid
							+ ",customInfo=" + mCustomInfo + ",gatewayId=" + mServerId);
					HintDialog.getInstance().ShowProgressDialog(mActivity, null);
					Map<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("userName", mUserName);
					paramMap.put("productId", mPid);
					paramMap.put("customInfo", mCustomInfo);
					paramMap.put("gatewayId", mServerId);
					// Sign is the MD5 of user, product, gateway and key joined by underscores;
					// e.g. user "u1", product "gem" and gateway "7" hash "u1_gem_7_" followed by
					// the PRE_PAY_KEY value. customInfo is sent but not signed.
					String str = mUserName + "_" + mPid + "_" + mServerId+"_"+googlePlayEncrypt;
					String sign = MD5Util.getMD5String(str);
					paramMap.put("sign", sign);
					// The reply arrives on the worker thread that requestServerWithPostUseLisener
					// starts.
					requestServerWithPostUseLisener(googlePlayPrePurChaseUrl,paramMap,
									new HttpRequestServerResponse()
									{
										@Override
										public void requestServerResponse(String contentString)
										{
											Log.i(TAG, "payload reply:"
													+ contentString);
											// pay status
											payStatus = false;
											HintDialog.getInstance().DismissProgressDialog();
											// Update the pre purchase
											String payCodeString = checkPayLoadResult(contentString);
											// checkPayLoadResult returns a payload only for status
											// 1 with a 32-character message; in every other case
											// it has already shown an error dialog.
											if (payCodeString != null&& payCodeString.length() != 0)
											{
												Log.i(TAG, "begin google pay:" + mPid);
												try
												{
													// The payload goes to Play as the developer payload
													// and comes back in the Purchase, which
													// checkPurchase sends on to the verify server.
													mHelper.launchPurchaseFlow(
															mActivity, mPid,
															REQUEST_CODE,
															purchaseFinishedListener_,
															payCodeString);
												} catch (Exception e)
												{
													e.printStackTrace();
												}
											}
										}
									});
				}
			}
		}
	};
	/**
	 * Used only by initGooglePlay; each leftover purchase is sent to checkPurchase, and a failed
	 * query shows its message in a dialog.
	 */
	private final IabHelper.QueryInventoryFinishedListener gotInventoryFinishedListener_init = new IabHelper.QueryInventoryFinishedListener()
	{
		// 获取Google中存在的商品数据
		public void onQueryInventoryFinished(IabResult result, Inventory inv)
		{
			Log.d(TAG, "###Query Inventory Finished");
			if (result.isFailure())
			{
				HintDialog.getInstance().ShowAlertDialog(mActivity, "Error",
						result.getMessage());
			} else
			{
				Log.d(TAG, "###Query Inventory Successful");

				List<Purchase> purList = inv.getAllPurchases();
				Log.i(TAG, "product size:" + purList.size());
				if (purList!=null && purList.size() > 0)
				{
					for(Purchase purchase : purList)
					{
						checkPurchase(purchase);
					}
				}
			}
		}
	};
	
	/**
	 * 具体订单详细信息检查接口
	 */
	private void checkPurchase(final Purchase purchase)
	{
		// The verify server receives the purchase's developer payload, original JSON and signature
		// under the keys payload, json and sign.
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("payload", purchase.getDeveloperPayload());
		paramMap.put("json", purchase.getOriginalJson());
		paramMap.put("sign", purchase.getSignature());
		requestServerWithPostUseLisener(googleConsumeUrl, paramMap,
				new HttpRequestServerResponse()
				{
					@Override
					public void requestServerResponse(String purTokenString) {
						Log.i(TAG,
								"lk_sdk_checkpayload:"
										+ purchase.getDeveloperPayload()
										+ "json:"
										+ purchase.getOriginalJson()
										+ "sin:" + purchase.getSignature());

						// Consumption happens only when checkPayPurchase approves the reply; a
						// purchase that is not consumed stays in inventory and is checked again at
						// the next init or pay.
						if (checkPayPurchase(purTokenString))
						{
							// consume
							Handler handler = new Handler(
									Looper.getMainLooper());
							// The reply comes on a worker thread, so consumeAsync is posted to the
							// main looper; consumeFinishedListener_ then reports the outcome.
							handler.post(new Runnable() {
								public void run() {
									Log
											.i(TAG,
													"checkPurchase success to consume");
									mHelper
											.consumeAsync(purchase,
													consumeFinishedListener_);
								}
							});
						} else 
						{
							Log.d(TAG,
									"+++++++==CheckPurchase = "
											+ purTokenString);
						}
					}

				});
	}

	/**
	 * 支付完成时的回调监听器，主要是在这里做订单校验
	 */
	private final IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener_ = new IabHelper.OnIabPurchaseFinishedListener()
	{
		public void onIabPurchaseFinished(IabResult result, Purchase info)
		{
			Log.i(TAG,
					"OnIabPurchaseFinishedListener pay result:" + result
							+ "pay info:" + info);
			if (result.isFailure())
			{
				// A failure with response code 1 returns silently, with no dialog and no listener
				// call; any other failure shows "pay cancel" and reports -1.
				if (result.getResponse() != 1)
				{
					HintDialog.getInstance().ShowAlertDialog(mActivity,
							"Error",
							"pay cancel");
					if(mLkPayListener!=null)
					{
						mLkPayListener.onFailed(-1);
					}
					return;
				}
			} else if (info != null)
			{
				checkPurchase(info);
			}
		}
	};

	/**
	 * ************************************************************************
	 * 服务器验证接口
	 * ************************************************************************
	 */
	private void requestServerWithPostUseLisener(final String urlString,
			final Map<String, String> paramMap,
			final HttpRequestServerResponse listenerHandler)

	{
		// Each request runs on its own new thread with a 10-second connection timeout, sending
		// every map entry as a form-encoded field. The listener is called once, on that thread,
		// with the trimmed body, or with the default text if anything throws.
		new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						// Default reply; parseResponseJson finds no "code" field, takes its first
						// key, and yields Status "0", which both status checks treat as a failure.
						String resultString = "{\"0\":\"unkown reason\"}";
		
						HttpParams httpParams = new BasicHttpParams();
						HttpConnectionParams.setConnectionTimeout(httpParams,
								10 * 1000);
		
						HttpClient httpClient = new DefaultHttpClient(httpParams);
						HttpPost httpPost = new HttpPost(urlString);
		
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		
						// 得到参数名列表
						Set<String> set = paramMap.keySet();
						for (String key : set)
						{
							nameValuePairs.add(new BasicNameValuePair(key, paramMap.get(key)));
						}
						try
						{
							httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
							HttpResponse response = httpClient.execute(httpPost);
							resultString = EntityUtils.toString(response.getEntity()).trim();
						} catch (Exception e)
						{
							Log.i(TAG, "requestServerWithPostUseLisener exception :" + e);
						}
		
						if (listenerHandler != null)
						{
							listenerHandler.requestServerResponse(resultString);
						}
		
					}
		
				}).start();
		
	}
	
	/**
	 * 解析返回的JSON格式的结果
	 */
	private Map<String, String> parseResponseJson(String jsonContentString)
	{
		// The returned map always holds Status and Message. If the JSON has a non-empty "code", it
		// is replaced by a one-entry object {code: message}, so {"code":"1","message":"<32
		// chars>"} gives Status "1" with the payload as Message. Without "code", the first key and
		// its value are used; text that does not parse gives Status "0" and "Unkown Reason".
		Map<String, String> resultMap = new HashMap<String, String>(2);
		try
		{
			JSONObject resultJsonObject = new JSONObject(jsonContentString);
			String status = resultJsonObject.optString("code");
			String message = resultJsonObject.optString("message");
			if(!TextUtils.isEmpty(status))
			{
				resultJsonObject = new JSONObject();
				resultJsonObject.put(status, message);
			}
			Iterator<?> keyIterator = resultJsonObject.keys();
			while (keyIterator.hasNext())
			{
				String key = (String) keyIterator.next();
				resultMap.put(responsJsonStatusKeyString, key.trim()); // code
				resultMap.put(responsJsonMessageKeyString, resultJsonObject.has(key) ?resultJsonObject.getString(key) : ""); // message
				// Only the first key is read; further keys are ignored.
				break;
			}
		} catch (Exception e)
		{
			Log.i(TAG, "exception:" + e);
		}
		if (resultMap.size() == 0) {
			resultMap.put(responsJsonStatusKeyString, "0");
			resultMap.put(responsJsonMessageKeyString, "Unkown Reason");
		}

		return resultMap;
	}

	/**
	 * 返回的结果必须是json格式的，否则无法解析
	 */
	private String checkPayLoadResult(String resultString)
	{
		Map<String, String> resultMap = parseResponseJson(resultString);

		String statusString = resultMap.get(responsJsonStatusKeyString);
		String payloadString = resultMap.get(responsJsonMessageKeyString);

		String errorInfo = "";
		// Status must be an integer string; Integer.valueOf throws NumberFormatException
		// otherwise, and nothing here catches it.
		int statusValue = Integer.valueOf(statusString);
		switch (statusValue) 
		{
			case LK_GOOGLEPAY_STATUS_SUCCESS:
				// Only a 32-character message is accepted as the payload; a status of 1 with any
				// other length shows the sign error.
				if (payloadString != null&& payloadString.length() == 32) {
					return payloadString;
				} else {
					errorInfo = mActivity.getResources().getString(getResourceId("GooglePlayPay_sing_error","string"));
				}
				break;
			case LK_GOOGLEPAY_STATUS_FAILED_ISLIMITED:
				errorInfo = mActivity.getResources().getString(getResourceId("GooglePlayPay_Error101", "string"));
				break;
			case LK_GOOGLEPAY_STATUS_FAILED_OVERSIZE:
				errorInfo = mActivity.getResources().getString(getResourceId("GooglePlayPay_Error102", "string"));
				break;
			case LK_GOOGLEPAY_STATUS_FAILED_OVERSIZE_FILTER:
				errorInfo = mActivity.getResources().getString(getResourceId("GooglePlayPay_Error103", "string"));
				break;
			case LK_GOOGLEPAY_STATUS_FAILED_OVERSIZE_ONETIME:
				errorInfo = mActivity.getResources().getString(getResourceId("GooglePlayPay_Error104", "string"));
				break;
			// Covers status 0 from a failed request as well as any code not listed above.
			default:
				errorInfo = mActivity.getResources().getString(getResourceId("GooglePlayPay_Purchase_Error0", "string"));
				break;
		}
		if (errorInfo != null && errorInfo.length() != 0)
		{
			Log.i(TAG, "checkPayLoadResult error info:" + errorInfo);
			HintDialog.getInstance().ShowAlertDialog(mActivity,
					mActivity.getResources().getString(getResourceId("GooglePlayPay_ErrorTitle","string")),
					errorInfo);
		}
		return null;
	}

	/**
	 * 被调用来将订单号发往服务器进行判断是否正确
	 */
	private  Boolean checkPayPurchase(String resultString)
	{
		// Get result information
		Map<String, String> resultMap = parseResponseJson(resultString);
		String statusString = resultMap.get(responsJsonStatusKeyString);
		// Same Status parsing rule as in checkPayLoadResult: a non-numeric Status throws.
		int statusValue = Integer.valueOf(statusString);
		String errorInfo = "";
		Boolean isConsume = false;
		// Check purchaseToken validity
		switch (statusValue)
		{
			// Returns true (consume) for 1, -1252 and -1001, and for the silent group below. It
			// returns false for -1007, -200, -100 and any code not listed, including 0 from a
			// failed request, which leaves the purchase unconsumed.
			case LK_GOOGLEPAY_STATUS_SUCCESS:
				errorInfo = mActivity.getResources().getString(getResourceId("GooglePlayPay_Purchase_Success", "string"));
				isConsume = true;
				break;
			case LK_GOOGLEPAY_STATUS_FAILED_NOT_EXIST:
				errorInfo = mActivity.getResources().getString(getResourceId("GooglePlayPay_Purchase_Error1252", "string"));
				isConsume = true;
				break;
			case LK_GOOGLEPAY_STATUS_FAILED_ALREADY_USED:
				errorInfo = mActivity.getResources().getString(getResourceId("GooglePlayPay_Purchase_Error1007", "string"));
				isConsume = false;
				break;
			case LK_GOOGLEPAY_STATUS_FAILED_NOT_PURCHASED:
				errorInfo = mActivity.getResources().getString(getResourceId("GooglePlayPay_Purchase_Error1001", "string"));
				isConsume = true;
				break;
			case LK_GOOGLEPAY_STATUS_FAILED_ALREADY_REFUNDED:
				errorInfo = mActivity.getResources().getString(getResourceId("GooglePlayPay_Purchase_Error200", "string"));
				isConsume = false;
				break;
			case LK_GOOGLEPAY_STATUS_FAILED_ALREADY_CANCELED:
				errorInfo = mActivity.getResources().getString(getResourceId("GooglePlayPay_Purchase_Error100", "string"));
				isConsume = false;
				break;
			case LK_GOOGLEPAY_STATUS_FAILED_NO_TRANSACTION_REFUND:
			case LK_GOOGLEPAY_STATUS_FAILED_NO_TRANSACTION_IN_PROMOTION:
			// These codes set no message, so the purchase is consumed without any dialog or log
			// line.
			case -1005:
			case LK_GOOGLEPAY_STATUS_FAILED_NOT_EXIST_CANCELED:
			case LK_GOOGLEPAY_STATUS_FAILED_ALREADY_USED_CANCELED:
			case LK_GOOGLEPAY_STATUS_FAILED_ALREADY_REFUNDED_CANCELED:
				isConsume = true;
				break;
			default:
				isConsume = false;
				errorInfo = mActivity.getResources().getString(getResourceId("GooglePlayPay_Purchase_fail_lateragain","string"));
				break;
		}
		// errorInfo is empty only for the silent group, so every other status is logged; a dialog
		// appears only after pay, never during the startup check.
		if (errorInfo.length() != 0)
		{
			Log.i(TAG, "lk_sdk_pay:" + errorInfo + ";statusValue:"+ statusValue);
			if (mPayType == 0) 
			{
				HintDialog.getInstance().ShowAlertDialog(mActivity,
						mActivity.getResources().getString(getResourceId("GooglePlayPay_ErrorTitle","string")),
						errorInfo);
			}
		}
		return isConsume;
	}
	
	/**
	 * Runs for every consumed purchase, including those found by the startup check, so the
	 * listener may be null or may be the one left by an earlier pay call.
	 */
	private final IabHelper.OnConsumeFinishedListener consumeFinishedListener_=new IabHelper.OnConsumeFinishedListener()
	{
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result)
		{
			if (result.isSuccess())
			{
				if(mLkPayListener!=null)
				{
					// Success is reported as the string "1" whichever product was consumed.
					mLkPayListener.onSuccess("1");
				}
				Log.i(TAG,"OnConsumeFinishedListener pay success");
			}else
			{
				Log.i(TAG,"OnConsumeFinishedListener pay fail");
				if(mLkPayListener!=null)
				{
					mLkPayListener.onFailed(-1);
				}
			}
		}
	};
	/**
	 * Keys of the map built by parseResponseJson, not field names in the server's JSON.
	 */
	private final String responsJsonStatusKeyString = "Status";
	private final String responsJsonMessageKeyString = "Message";
	// 服务器返回的状态码
	private final int LK_GOOGLEPAY_STATUS_SUCCESS = 1;
	/**
	 * Codes -101 to -104 are handled only by checkPayLoadResult for pre-pay replies; the rest are
	 * handled only by checkPayPurchase for verify replies.
	 */
	private final int LK_GOOGLEPAY_STATUS_FAILED_ISLIMITED = -101;
	private final int LK_GOOGLEPAY_STATUS_FAILED_OVERSIZE = -102;
	private final int LK_GOOGLEPAY_STATUS_FAILED_OVERSIZE_FILTER = -103;
	private final int LK_GOOGLEPAY_STATUS_FAILED_OVERSIZE_ONETIME = -104;
	private final int LK_GOOGLEPAY_STATUS_FAILED_NOT_EXIST = -1252;
	private final int LK_GOOGLEPAY_STATUS_FAILED_ALREADY_USED = -1007;

	private final int LK_GOOGLEPAY_STATUS_FAILED_NOT_PURCHASED = -1001;
	private final int LK_GOOGLEPAY_STATUS_FAILED_ALREADY_REFUNDED = -200;
	private final int LK_GOOGLEPAY_STATUS_FAILED_NO_TRANSACTION_REFUND = -1472;
	private final int LK_GOOGLEPAY_STATUS_FAILED_ALREADY_CANCELED = -100;
	private final int LK_GOOGLEPAY_STATUS_FAILED_NO_TRANSACTION_IN_PROMOTION = -1006;
	private final int LK_GOOGLEPAY_STATUS_FAILED_NOT_EXIST_CANCELED = -1004;

	private final int LK_GOOGLEPAY_STATUS_FAILED_ALREADY_USED_CANCELED = -1003;
	private final int LK_GOOGLEPAY_STATUS_FAILED_ALREADY_REFUNDED_CANCELED = -1002;
	
	/**
	 * Reloads property.cfg from the assets on each call and returns null if the file cannot be
	 * read or the key is absent.
	 */
	private String getProperties(Context context, String key)
	{
		String value = null;
		try
		{
			Properties properties = new Properties();
			properties.load(context.getAssets().open("property.cfg"));
			value = properties.getProperty(key);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return value;
	}
	/**
	 * 在子线程中弹出 Toast
	 */
	private void showToast(final Activity activity, final String msg) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Toast needs a Looper on the calling thread, so one is prepared here, and loop()
				// then processes the toast's messages.
				Looper.prepare();
				if (activity != null)
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				Looper.loop();
			}
		}).start();

	}
}
