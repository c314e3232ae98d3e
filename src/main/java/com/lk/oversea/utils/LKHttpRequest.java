/*
 * Builds and sends XML-RPC calls for account actions (register, login, password change and reset
 * mail, binding, logout and account lookups) to the server chosen by LKOverseaConstant.getUrl.
 * Each method fills a Vector of positional parameters, in most cases turning credentials into
 * Base64 text from Crypto.generateKey keyed with the current time, and most end with a key derived
 * from the account or the LKUtils.id value. The call goes to the base URL plus
 * "/xmlRpcServerServlet" and the reply is cast to String. Any exception is printed and swallowed,
 * so callers get "" on failure and must test for an empty result.
 */
package com.lk.oversea.utils;

import android.app.Activity;

import com.base.Crypto;
import com.taldatec.util.Base64;
import com.taldatec.util.MD5;

import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;

import org.apache.xmlrpc.XmlRpcClient;

/** 请求 */
public class LKHttpRequest {
	/**
	 * Shared instance; the class has no other fields, so every method works only from its
	 * arguments.
	 */
	private static LKHttpRequest mInstance;

	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static LKHttpRequest getInstance() {
		if (mInstance == null)
			mInstance = new LKHttpRequest();

		return mInstance;
	}

	/** 访客注册 */
	public String requestVisitorRegister(Activity activity, String visitorAccount,
			String visitorPassword, int logintype, String method) {
		// Stays "" unless the remote call returns, which is how callers tell failure from success.
		String result = "";
		try {
			// The server reads parameters by position, so the order of the addElement calls is
			// part of the protocol: account, encrypted password, login type, app id, LKUtils.id
			// value, IP, key.
			Vector<Serializable> params = new Vector<Serializable>();
			params.addElement(visitorAccount);
			// If MD5 or key generation throws here, the password element is skipped and every
			// later parameter moves up one position.
			try {
				// Visitor passwords are hashed alone, unlike requestRegister, which hashes
				// account, a space and password together.
				params.addElement(Base64.encodeBytes(
						Crypto.generateKey(activity, MD5.getMD5(visitorPassword),
								String.valueOf(System.currentTimeMillis())), Base64.DO_BREAK_LINES));
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			params.addElement(logintype);
			// Integer.parseInt throws NumberFormatException on a non-numeric app id; the outer
			// catch then returns "".
			params.addElement(Integer.parseInt(LKApplicationInfo.appId));
			params.addElement(LKUtils.id(activity));

			// getPhoneIp is called again in the else branch; when it returns "" a fixed address is
			// sent instead.
			if (LKUtils.getPhoneIp(activity).equals("")) {
				params.addElement("203.0.113.50");
			} else {
				params.addElement(LKUtils.getPhoneIp(activity));
			}

			// Final parameter: the account run through Crypto.generateKey; currentTimeMillis is
			// read again, so its timestamp can differ from the one used for the password.
			params.addElement(Base64.encodeBytes(
					Crypto.generateKey(activity, visitorAccount,
							String.valueOf(System.currentTimeMillis())), Base64.DO_BREAK_LINES));

			LKUtils.SDKLog("request params size:" + params.size());
			// getUrl reads the configuration on every call, so a changed server_url takes effect
			// on the next request.
			XmlRpcClient xmlRpc = new XmlRpcClient(LKOverseaConstant.getUrl(activity)
					+ "/xmlRpcServerServlet");

			// A reply that is not a String raises ClassCastException, caught below, so the method
			// returns "".
			result = (String) xmlRpc.execute(method, params);
			LKUtils.SDKLog("VisitorRegister result:" + result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/** 注册 */
	public String requestRegister(Activity activity, String account, String password, int type,
			String method) {
		String result = "";
		try {
			Vector<Serializable> params = new Vector<Serializable>();
			params.addElement(account);
			try {
				params.addElement(Base64.encodeBytes(
						Crypto.generateKey(activity, MD5.getMD5(account + " " + password),
								String.valueOf(System.currentTimeMillis())), Base64.DO_BREAK_LINES));
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			params.addElement(type);
			params.addElement(Integer.parseInt(LKApplicationInfo.appId));
			params.addElement(LKUtils.id(activity));

			if (LKUtils.getPhoneIp(activity).equals("")) {
				params.addElement("203.0.113.50");
			} else {
				params.addElement(LKUtils.getPhoneIp(activity));
			}

			params.addElement(Base64.encodeBytes(
					Crypto.generateKey(activity, account,
							String.valueOf(System.currentTimeMillis())), Base64.DO_BREAK_LINES));

			LKUtils.SDKLog("request params size:" + params.size());
			XmlRpcClient xmlRpc = new XmlRpcClient(LKOverseaConstant.getUrl(activity)
					+ "/xmlRpcServerServlet");
			result = (String) xmlRpc.execute(method, params);
			LKUtils.SDKLog("register result:" + result);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/** 访客登录 */
	public String requestVisitorLogin(Activity activity, String visitorAccount,
			String visitorPassword, int logintype, String method) {
		String result = "";
		try {
			Vector<Serializable> params = new Vector<Serializable>();
			params.addElement(visitorAccount);
			try {
				// The visitor password goes to Crypto.generateKey as given, without MD5, and only
				// NullPointerException is caught here.
				params.addElement(Base64.encodeBytes(
						Crypto.generateKey(activity, visitorPassword,
								System.currentTimeMillis() + ""), Base64.DO_BREAK_LINES));
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			// Unlike registration, the login type is followed directly by the IP: no app id or
			// LKUtils.id value is sent.
			params.addElement(logintype);

			if (LKUtils.getPhoneIp(activity).equals("")) {
				params.addElement("203.0.113.50");
			} else {
				params.addElement(LKUtils.getPhoneIp(activity));
			}

			params.addElement(Base64.encodeBytes(
					Crypto.generateKey(activity, visitorAccount,
							String.valueOf(System.currentTimeMillis())), Base64.DO_BREAK_LINES));


			LKUtils.SDKLog("request params size:" + params.size());

			XmlRpcClient xmlRpc = new XmlRpcClient(LKOverseaConstant.getUrl(activity)
					+ "/xmlRpcServerServlet");
			result = (String) xmlRpc.execute(method, params);
			LKUtils.SDKLog("visitor login result:" + result);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/** 登陆 */
	public String requestLogin(Activity activity, String account, String password, int type,
			String method) {
		String result = "";
		try {
			Vector<Serializable> params = new Vector<Serializable>();
			params.addElement(account);
			try {
				params.addElement(Base64.encodeBytes(
						Crypto.generateKey(activity,
								MD5.getMD5(account + " " + password),
								String.valueOf(System.currentTimeMillis())), Base64.DO_BREAK_LINES));
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			// Same layout as requestVisitorLogin: account, encrypted hash, type, IP, key; no size
			// log is written before the call.
			params.addElement(type);

			if (LKUtils.getPhoneIp(activity).equals("")) {
				params.addElement("203.0.113.50");
			} else {
				params.addElement(LKUtils.getPhoneIp(activity));
			}

			params.addElement(Base64.encodeBytes(
					Crypto.generateKey(activity, account,
							String.valueOf(System.currentTimeMillis())), Base64.DO_BREAK_LINES));


			XmlRpcClient xmlRpc = new XmlRpcClient(LKOverseaConstant.getUrl(activity)
					+ "/xmlRpcServerServlet");
			result = (String) xmlRpc.execute(method, params);
			LKUtils.SDKLog("result requestLogin:" + result);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/** 重置密码邮件 */
	public String sendEmail(Activity activity, String email, String method) {
		String result = "";
		try {
			Vector<Serializable> params = new Vector<Serializable>();

			// Only four parameters: email, app id, IP and a key derived from the email.
			params.addElement(email);
			params.addElement(Integer.valueOf(LKApplicationInfo.appId));
			if (LKUtils.getPhoneIp(activity).equals("")) {
				params.addElement("203.0.113.50");
			} else {
				params.addElement(LKUtils.getPhoneIp(activity));
			}

			params.addElement(Base64.encodeBytes(
					Crypto.generateKey(activity, email,
							String.valueOf(System.currentTimeMillis())), Base64.DO_BREAK_LINES));

			XmlRpcClient xmlRpc = new XmlRpcClient(LKOverseaConstant.getUrl(activity)
					+ "/xmlRpcServerServlet");

			result = (String) xmlRpc.execute(method, params);

			LKUtils.SDKLog("sendEmail result:" + result);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/** 绑定账号 */
	public String requestBindAccount(Activity activity, String visitorAccount,
			String officialAccount, String officialPassword, String method) {

		String result = "";
		try {
			Vector<Serializable> params = new Vector<Serializable>();
			params.addElement(visitorAccount);
			params.addElement(officialAccount.toLowerCase());

			// This inner try catches any Exception, so a failure here also just drops the password
			// element.
			try {
				params.addElement(Base64.encodeBytes(
						Crypto.generateKey(activity,
								MD5.getMD5(officialAccount.toLowerCase() + " "
										+ officialPassword),
								String.valueOf(System.currentTimeMillis())), Base64.DO_BREAK_LINES));
			} catch (Exception e) {
				e.printStackTrace();
			}
			params.addElement(Integer.valueOf(LKApplicationInfo.appId));
			params.addElement(LKUtils.id(activity));

			if (LKUtils.getPhoneIp(activity).equals("")) {
				params.addElement("203.0.113.50");
			} else {
				params.addElement(LKUtils.getPhoneIp(activity));
			}

			// The trailing key is derived from the visitor account, not the official one.
			params.addElement(Base64.encodeBytes(
					Crypto.generateKey(activity, visitorAccount,
							String.valueOf(System.currentTimeMillis())), Base64.DO_BREAK_LINES));

			XmlRpcClient xmlRpc = new XmlRpcClient(LKOverseaConstant.getUrl(activity)
					+ "/xmlRpcServerServlet");

			result = (String) xmlRpc.execute(method, params);

			LKUtils.SDKLog("requestBindAccount:" + result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}

	/** 第三方注册 */
	public String requestThirdRegister(Activity activity, String userid, String usertoken, int type,
			String method) {
		
		String result = "";
		
		try {
			Vector<Serializable> params = new Vector<Serializable>();
			params.addElement(userid);

			params.addElement(usertoken);

			// The password slot holds the MD5 of a fixed string, so every third-party registration
			// uses the same hash input; the third-party token goes in the slot before it.
			params.addElement(Base64.encodeBytes(
					Crypto.generateKey(activity, MD5.getMD5("111111"),
							String.valueOf(System.currentTimeMillis())), Base64.DO_BREAK_LINES));

			params.addElement(type);
			params.addElement(Integer.valueOf(LKApplicationInfo.appId));

			params.addElement(LKUtils.id(activity));

			if (LKUtils.getPhoneIp(activity).equals("")) {
				params.addElement("203.0.113.50");
			} else {
				params.addElement(LKUtils.getPhoneIp(activity));
			}

			params.addElement(Base64.encodeBytes(
					Crypto.generateKey(activity, userid,
							String.valueOf(System.currentTimeMillis())), Base64.DO_BREAK_LINES));

			XmlRpcClient xmlRpcClient = new XmlRpcClient(LKOverseaConstant.getUrl(activity)
					+ "/xmlRpcServerServlet");

			result = (String) xmlRpcClient.execute(method, params);
			LKUtils.SDKLog("requestThirdRegister:" + result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}

	/** 修改密码 */
	public String modifyPwd(Activity activity, String passportname, String oldpwd, String newpwd,
			String method) {
		
		String result = "";
		
		try {
			Vector<Serializable> params = new Vector<Serializable>();

			params.addElement(passportname);

			// Old and new passwords are each hashed with the passport name and a space, then
			// encrypted separately with their own timestamps.
			params.addElement(Base64.encodeBytes(
					Crypto.generateKey(activity, MD5.getMD5(passportname + " " + oldpwd),
							String.valueOf(System.currentTimeMillis())), Base64.DO_BREAK_LINES));

			params.addElement(Base64.encodeBytes(
					Crypto.generateKey(activity, MD5.getMD5(passportname + " " + newpwd),
							String.valueOf(System.currentTimeMillis())), Base64.DO_BREAK_LINES));

			// No LKUtils.id value is sent for a password change.
			params.addElement(Integer.valueOf(LKApplicationInfo.appId));

			if (LKUtils.getPhoneIp(activity).equals("")) {
				params.addElement("203.0.113.50");
			} else {
				params.addElement(LKUtils.getPhoneIp(activity));
			}

			params.addElement(Base64.encodeBytes(
					Crypto.generateKey(activity, passportname,
							String.valueOf(System.currentTimeMillis())), Base64.DO_BREAK_LINES));

			XmlRpcClient xmlRpcClient = new XmlRpcClient(LKOverseaConstant.getUrl(activity)
					+ "/xmlRpcServerServlet");
			result = (String) xmlRpcClient.execute(method, params);
			LKUtils.SDKLog("requestModifyPwd:" + result);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}

	/** 登出 */
	public String logoutAccount(Activity activity, String passportName, String method) {
		
		String result = "";
		
		try {
			Vector<Serializable> params = new Vector<Serializable>();
			params.addElement(passportName);

			if (LKUtils.getPhoneIp(activity).equals("")) {
				params.addElement("203.0.113.50");
			} else {
				params.addElement(LKUtils.getPhoneIp(activity));
			}
			// The key is a plain MD5 of the name plus a fixed suffix rather than
			// Crypto.generateKey output, and it is sent without Base64.
			String key = MD5.getMD5(passportName + "LOGOUT_SALT_PLACEHOLDER");
			params.addElement(key);

			XmlRpcClient xmlRpcClient = new XmlRpcClient(LKOverseaConstant.getUrl(activity)
					+ "/xmlRpcServerServlet");

			result = (String) xmlRpcClient.execute(method, params);
			LKUtils.SDKLog("requestLogout:" + result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * 获取历史账号
	 * 
	 */
	public String requestHistoryAccount(Activity context, String method) {
		
		String result = "";
		
		try {
			Vector<Serializable> params = new Vector<Serializable>();
			// The LKUtils.id value is the only identity sent and also the input of the trailing
			// key; no account name is needed.
			params.addElement(LKUtils.id(context));
			params.addElement(Integer.parseInt(LKApplicationInfo.appId));

			if (LKUtils.getPhoneIp(context).equals("")) {
				params.addElement("203.0.113.50");
			} else {
				params.addElement(LKUtils.getPhoneIp(context));
			}

			params.addElement(Base64.encodeBytes(
					Crypto.generateKey(context, LKUtils.id(context),
							String.valueOf(System.currentTimeMillis())), Base64.DO_BREAK_LINES));

			XmlRpcClient xmlRpcClient = new XmlRpcClient(LKOverseaConstant.getUrl(context)+ "/xmlRpcServerServlet");

			result = (String) xmlRpcClient.execute(method, params);
			
			LKUtils.SDKLog("requestHistoryAccount:" + result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**查询绑定账号*/
	public String findBindAccout(Activity context, String method){
		
		String result = "";
		
		try {
			Vector<Serializable> params = new Vector<Serializable>();
			// Same parameters and order as requestHistoryAccount; only the remote method, supplied
			// by the caller, differs.
			params.add(LKUtils.id(context));
			params.add(Integer.parseInt(LKApplicationInfo.appId));
			
			
			if (LKUtils.getPhoneIp(context).equals("")) {
				params.addElement("203.0.113.50");
			} else {
				params.addElement(LKUtils.getPhoneIp(context));
			}
			
			params.addElement(Base64.encodeBytes(
					Crypto.generateKey(context, LKUtils.id(context),
							String.valueOf(System.currentTimeMillis())), Base64.DO_BREAK_LINES));
			
			XmlRpcClient xmlRpcClient = new XmlRpcClient(LKOverseaConstant.getUrl(context) + "/xmlRpcServerServlet");
			result = (String) xmlRpcClient.execute(method, params);
			
			LKUtils.SDKLog("result findbindaccount:" + result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
		
	}
	

}
