/*
 * Pulls the resultStatus code out of an Alipay result string.
 */
package cn.com.dordevel.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝支付结果，如 resultStatus={9000};memo={...};result={...}
 */
public class Result {

	/**
	 * Captures the text inside the braces: "resultStatus={6001};memo={}" yields "6001". Null input
	 * or no match leaves resultStatus null.
	 */
	private static final Pattern RESULT_STATUS = Pattern.compile("resultStatus=\\{([^}]*)\\}");

	/** 9000 成功，8000 处理中，6001 用户取消，6002 网络异常，其他为失败 */
	public String resultStatus;

	public Result(String rawResult) {
		if (rawResult == null) {
			return;
		}
		Matcher matcher = RESULT_STATUS.matcher(rawResult);
		if (matcher.find()) {
			resultStatus = matcher.group(1);
		}
	}
}
