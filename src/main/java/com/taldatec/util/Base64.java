/*
 * Wraps java.util.Base64. By default it uses standard encoding with no line breaks, and it uses
 * MIME-style encoding when DO_BREAK_LINES is set. Decoding uses the MIME decoder, which skips
 * characters outside the Base64 alphabet.
 */
package com.taldatec.util;

import java.nio.charset.StandardCharsets;

/**
 * Base64 编码/解码
 */
public class Base64
{
	// 每 76 个字符换行
	public static final int DO_BREAK_LINES = 8;

	public static String encodeBytes(byte[] source)
	{
		return java.util.Base64.getEncoder().encodeToString(source);
	}

	public static String encodeBytes(byte[] source, int options)
	{
		if ((options & DO_BREAK_LINES) != 0)
		{
			// Lines hold 76 characters and are separated by "\n" only, with no break after the
			// last line.
			return java.util.Base64.getMimeEncoder(76, "\n".getBytes(StandardCharsets.US_ASCII))
					.encodeToString(source);
		}
		return encodeBytes(source);
	}

	/** 解码，忽略换行 */
	public static byte[] decode(String s)
	{
		// Invalid padding or length still throws IllegalArgumentException.
		return java.util.Base64.getMimeDecoder().decode(s);
	}
}
