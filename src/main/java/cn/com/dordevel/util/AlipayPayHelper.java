/*
 * Builds a payment order string and signs it. getOrderInfo joins fixed fields as key="value" pairs
 * separated by &, sign produces a Base64 RSA signature of that string, and getSignType returns the
 * matching sign type pair in the same format.
 */
package cn.com.dordevel.util;

import android.util.Base64;

import cn.com.dordevel.exception.FileUtil;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝订单信息与签名
 */
public class AlipayPayHelper {

	/** 商户私钥（PKCS8，Base64），未配置时不签名 */
	private static final String RSA_PRIVATE = "";

	/**
	 * 订单信息：key="value" 以 & 连接
	 */
	public static String getOrderInfo(String subject, String body, String price, String sn, String notifyUrl) {
		// Fields always appear in this order, and values are inserted without escaping.
		return "out_trade_no=\"" + sn + "\""
				+ "&subject=\"" + subject + "\""
				+ "&body=\"" + body + "\""
				+ "&total_fee=\"" + price + "\""
				+ "&notify_url=\"" + notifyUrl + "\"";
	}

	/**
	 * 对订单信息做RSA签名，返回Base64；私钥未配置或出错时返回空串
	 */
	public static String sign(String content) {
		if (RSA_PRIVATE.length() == 0) {
			return "";
		}
		try {
			PrivateKey key = KeyFactory.getInstance("RSA")
					.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(RSA_PRIVATE, Base64.DEFAULT)));
			// SHA1WithRSA is applied over the UTF-8 bytes of content. NO_WRAP keeps line breaks
			// out of the Base64 result.
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			// Any failure, such as key parsing or encoding, is logged and reported to the caller
			// as an empty result.
			FileUtil.saveLog("AlipayPayHelper sign error: " + e);
			return "";
		}
	}

	public static String getSignType() {
		// This uses the same key="value" form as getOrderInfo, so it can be appended with &.
		return "sign_type=\"RSA\"";
	}
}
