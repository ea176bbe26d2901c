// Stand-in for the Umeng push agent: no push service here, so the device has no registration id ("").
package com.umeng.message;

import android.content.Context;

public class PushAgent {

	private static PushAgent instance;

	private UmengMessageHandler messageHandler = new UmengMessageHandler();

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

	public void setMessageHandler(UmengMessageHandler handler) {
		messageHandler = handler;
	}

	/** The handler a push message would be handed to (no push service delivers one here). */
	public UmengMessageHandler getMessageHandler() {
		return messageHandler;
	}
}
