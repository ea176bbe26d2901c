// Stand-in for the Alipay pay client: every payment answers 6001 (user cancelled) unless a test calls setResultStatusForTest.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/** 测试专用：为 null 时一律按用户取消（6001）回答 */
	private static volatile String testResultStatus = null;

	public PayTask(Activity activity) {
	}

	/**
	 * For tests only: the resultStatus that later pay calls answer (e.g. "9000" paid); null goes back
	 * to "6001".
	 */
	public static void setResultStatusForTest(String resultStatus) {
		testResultStatus = resultStatus;
	}

	public String pay(String orderInfo) {
		String status = testResultStatus;
		if (status == null) {
			return "resultStatus={6001};memo={用户取消};result={}";
		}
		return "resultStatus={" + status + "};memo={};result={}";
	}
}
