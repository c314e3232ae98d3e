/*
 * Payment outcome callback: success and cancel carry text, and failure carries a code.
 */
package com.taldatec.sdk.googleplay.pay;

/**
 * Google Play 支付结果回调
 */
public interface LKPayListener
{
	void onSuccess(String msg);

	void onFailed(int code);

	void onCancel(String msg);
}
