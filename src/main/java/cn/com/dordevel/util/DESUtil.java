/*
 * Encrypts a string with DES in CBC mode with PKCS5 padding and returns the ciphertext as
 * unwrapped Base64.
 */
package cn.com.dordevel.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES加密工具
 */
public class DESUtil {

	/**
	 * DES/CBC/PKCS5Padding加密，密钥与向量取key的前8个字节，结果为不换行的Base64
	 * 
	 * @param encryptString 明文
	 * @param encryptKey 密钥，至少8个字节
	 */
	public static String encryptDES(String encryptString, String encryptKey) throws Exception {
		byte[] key = encryptKey.getBytes("UTF-8");
		// DESKeySpec uses the first 8 bytes and throws if there are fewer. Multi-byte UTF-8
		// characters count by bytes.
		SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key));
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		// The IV is the same 8 bytes as the key, so a given key and plaintext always produce the
		// same output.
		cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(key, 0, 8));
		byte[] encrypted = cipher.doFinal(encryptString.getBytes("UTF-8"));
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}
}
