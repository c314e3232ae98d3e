/*
 * Fills the local user history table from the server on first use. HistoryAccountInit counts the
 * table's rows and, only when there are none, runs requestHistoryAccount on LKOverseaExecutor. An
 * empty reply hands off to queryAccount, which retries up to MAX_RETRY times. A non-empty reply
 * goes to saveHistoryAccount, which parses the JSON and inserts or updates each account through
 * DBManager.
 */
package com.lk.oversea.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.taldatec.util.Base64;
import com.lk.oversea.db.DBManager;
import com.lk.oversea.db.UserHistory;
import com.lk.oversea.ui.LKOverseaExecutor;

import org.json.JSONArray;
import org.json.JSONObject;

public class LKSDKInit {

	/**
	 * Created on the first getInstance call; the constructor is private, so getInstance is the
	 * only way in.
	 */
	private static LKSDKInit mInstance = null;
	/** 请求失败后最多再请求的次数 */
	private static final int MAX_RETRY = 3;

	public static LKSDKInit getInstance() {
		if (mInstance == null) {
			mInstance = new LKSDKInit();
		}
		return mInstance;
	}

	private LKSDKInit() {

	}

	/** 初始化用户历史账号表 */
	public void HistoryAccountInit(final Activity activity) {
		// The database must exist before the count query below.
		DBManager.getInstance().creatDB(activity);
		// The server is asked only when the count is zero or less.
		if (DBManager.getInstance().queryAllUserInfos() <= 0) {
			
			LKOverseaExecutor.getInstance().execute(new Runnable() {
				
				@Override
				public void run() {
					String s = LKHttpRequest.getInstance().requestHistoryAccount(
							activity, LKOverseaConstant.HISTORY_ACCOUNT_REQUEST);

					// An empty string is how LKHttpRequest reports failure; queryAccount then
					// starts counting retries at 1.
					if (!TextUtils.isEmpty(s)) {
						saveHistoryAccount(activity, s);
					} else {

						// 如果请求失败，再次请求
						queryAccount(activity, 1);
					}
				}
			});
			
		}

	}

	/** 查询账号 */
	private void queryAccount(final Activity activity, final int times) {
		
		LKOverseaExecutor.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				String s = LKHttpRequest.getInstance().requestHistoryAccount(
						activity, LKOverseaConstant.HISTORY_ACCOUNT_REQUEST);

				// Each attempt runs as a new task. With MAX_RETRY 3, attempts with times 1, 2 and
				// 3 follow the first request, and after times 3 fails the check 3 < 3 stops it:
				// four requests in all.
				if (!TextUtils.isEmpty(s)) {
					saveHistoryAccount(activity, s);
				} else if (times < MAX_RETRY) {

					// 如果请求失败，再次请求，最多 MAX_RETRY 次
					queryAccount(activity, times + 1);
				}
				
			}
		});
	}

	/** 保存用户历史账号 */
	private void saveHistoryAccount(Activity activity, String resultMessage) {
		LKUtils.SDKLog("saveHistoryAccount");

		try {
			JSONObject jsonObject = new JSONObject(resultMessage);
			JSONArray jsonArray = (JSONArray) jsonObject.get("result");

			// The first entry decides the branch below; an empty "result" array makes get(0)
			// throw, caught at the end, so nothing is saved.
			JSONObject useraccount = (JSONObject) jsonArray.get(0);
			if (!TextUtils.isEmpty(useraccount.optString("passportName"))) {
				DBManager.getInstance().creatDB(activity);

				// If the first name passes checkEmail, every entry is stored with vistor 0 and no
				// password.
				if (LKUtils.checkEmail(useraccount.optString("passportName"))) {
					for (int i = 0; i < jsonArray.length(); i++) {
						UserHistory user = new UserHistory();
						JSONObject myjsonObject = (JSONObject) jsonArray.get(i);
						user.setUsername(myjsonObject.getString("passportName"));
						user.setLastLoginTime(System.currentTimeMillis());
						user.setStatus(1);
						user.setVistor(0);

						if (DBManager.getInstance().isExist(user)) {
							DBManager.getInstance().updateUserHistory(user);
						} else {
							DBManager.getInstance().add(user);
						}
					}
				} else {
					for (int i = 0; i < jsonArray.length(); i++) {
						UserHistory user = new UserHistory();

						JSONObject myjsonObject = (JSONObject) jsonArray.get(i);

						user.setUsername(myjsonObject.getString("passportName"));
						user.setLastLoginTime(System.currentTimeMillis());
						user.setStatus(1);

						// Only the first entry is marked, 1 when its state is 0 and 2 otherwise,
						// and only it keeps the server password, Base64-encoded from its
						// default-charset bytes.
						if (i == 0) {
							if (useraccount.optInt("state") == 0) {
								LKUtils.SDKLog("useraccount visitor:" + useraccount.optInt("state"));
								user.setVistor(1);
							} else {
								user.setVistor(2);
							}
							user.setPassword(Base64.encodeBytes(useraccount
									.optString("password").getBytes()));
						} else {
							user.setVistor(0);
						}

						// isExist decides whether the entry is updated or added as a new row.
						if (DBManager.getInstance().isExist(user)) {
							DBManager.getInstance().updateUserHistory(user);
						} else {
							DBManager.getInstance().add(user);
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
