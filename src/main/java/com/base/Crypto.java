/*
 * Builds the encrypted bytes for a request field from the shared LKApplicationInfo.appKey. The
 * caller supplies the timestamp and the payload. The raw ciphertext is returned without any text
 * encoding, and any crypto-provider failure becomes an unchecked IllegalStateException instead of
 * a checked exception.
 */
package com.base;

import android.content.Context;

import com.lk.oversea.utils.LKApplicationInfo;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求中的加密字段：AES(time + "|" + data)，密钥为 appKey 的 MD5 摘要（16 字节）
 */
public class Crypto
{
	public static byte[] generateKey(Context context, String data, String time)
	{
		try
		{
			byte[] key = MessageDigest.getInstance("MD5").digest(
					LKApplicationInfo.appKey.getBytes(StandardCharsets.UTF_8));
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
			// PKCS5 padding fills up to the next 16-byte block. For example, time "123" and data
			// "abc" give the 7-byte input "123|abc", which encrypts to 16 bytes.
			return cipher.doFinal((time + "|" + data).getBytes(StandardCharsets.UTF_8));
		} catch (GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
