/*
 * Computes an MD5 digest of a string's UTF-8 bytes and formats it as hex text.
 */
package com.taldatec.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要
 */
public class MD5
{
	/** UTF-8 字节的 MD5，小写十六进制 */
	public static String getMD5(String s) throws NoSuchAlgorithmException
	{
		byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder(digest.length * 2);
		for (byte b : digest)
		{
			// Example: the byte -16 is masked to 240 and printed as "f0". The 16 digest bytes
			// always give 32 characters.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
