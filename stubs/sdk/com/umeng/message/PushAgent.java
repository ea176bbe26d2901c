// Stand-in for the Umeng push agent: no push service here, so the device has no registration id ("").
package com.umeng.message;

import android.content.Context;

public class PushAgent {

	private static PushAgent instance;

	private PushAgent() {
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public String getRegistrationId() {
		return "";
	}

	public void onAppStart() {
	}
}
