/*
 * Callback that receives the server's verification response body as a string.
 */
package com.taldatec.sdk.googleplay.pay;

/**
 * 服务器验证请求的返回
 */
public interface HttpRequestServerResponse
{
	void requestServerResponse(String contentString);
}
