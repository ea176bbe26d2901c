// Stand-in for the Weibo SDK's helper that makes a unique id for a share object.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

	public static String generateGUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
