// Stand-in for the Weibo SDK's share message (text plus web page).
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

	public TextObject textObject;
	public WebpageObject mediaObject;
}
