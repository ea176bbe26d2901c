// Stand-in for the Umeng push message (id, custom JSON text, extra key/value pairs).
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {

	public String msg_id;
	public String custom;
	public Map<String, String> extra = new HashMap<String, String>();
}
