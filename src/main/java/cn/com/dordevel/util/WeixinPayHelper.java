/*
 * Fills a PayReq from a prepay id, using fixed app and partner ids, a random nonce and the current
 * time in seconds, and then signs it. The signature is the uppercase MD5 of the six fields, joined
 * as name=value& in ascending name order, followed by key= and the key.
 */
package cn.com.dordevel.util;

import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 微信支付请求参数
 */
public class WeixinPayHelper {

	/**
	 * 微信支付请求参数设置
	 */
	public static PayReq genPayReq(String prepayId) {
		PayReq req = new PayReq();
		req.appId = "YOUR_WX_APP_ID";
		req.partnerId = "YOUR_WX_PARTNER_ID";
		req.prepayId = prepayId;
		req.packageValue = "Sign=WXPay";
		// The nonce is the MD5 hex of a random number below 10000, giving a 32-char lowercase
		// string.
		req.nonceStr = MD5.getMessageDigest(String.valueOf(new Random().nextInt(10000)).getBytes());
		// The timestamp is in seconds, not milliseconds.
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);

		// The string to sign is built in this list's order, which here is ascending by name:
		// appid, noncestr, package, partnerid, prepayid, timestamp.
		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", req.appId));
		signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
		signParams.add(new BasicNameValuePair("package", req.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));

		// 签名：参数按 key=value& 拼接后加 key=API密钥，MD5 后转大写
		StringBuilder sb = new StringBuilder();
		for (NameValuePair param : signParams) {
			sb.append(param.getName()).append('=').append(param.getValue()).append('&');
		}
		sb.append("key=").append("YOUR_WX_API_KEY");
		// toUpperCase is called directly on the digest, so a null digest would throw
		// NullPointerException.
		req.sign = MD5.getMessageDigest(sb.toString().getBytes()).toUpperCase();
		return req;
	}
}
