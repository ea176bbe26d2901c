/*
 * Hashes a byte array with MD5 and renders the 16-byte digest as 32 lowercase hex characters,
 * returning null if any exception occurs while computing it.
 */
package cn.com.dordevel.util;

import java.security.MessageDigest;

/**
 * MD5摘要工具
 */
public final class MD5 {

	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
			'e', 'f' };

	private MD5() {
	}

	/**
	 * 计算MD5，返回32位小写十六进制字符串；出错时返回null
	 */
	public static String getMessageDigest(byte[] buffer) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(buffer);
			char[] str = new char[digest.length * 2];
			int k = 0;
			for (byte b : digest) {
				// Each byte becomes two characters, high nibble first, so 0xAB gives 'a' then 'b'.
				// Masking with 0xf discards the sign extension that the byte picks up when
				// promoted to int.
				str[k++] = HEX_DIGITS[(b >>> 4) & 0xf];
				str[k++] = HEX_DIGITS[b & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			return null;
		}
	}
}
