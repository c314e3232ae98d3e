/*
 * Returns the lowercase hex MD5 of a string and turns the checked missing-algorithm exception into
 * an unchecked IllegalStateException.
 */
package com.taldatec.sdk.googleplay;

import com.taldatec.util.MD5;

import java.security.NoSuchAlgorithmException;

/**
 * 支付签名用的 MD5
 */
public class MD5Util
{
	public static String getMD5String(String s)
	{
		try
		{
			return MD5.getMD5(s);
		} catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
