/*
 * A wrapper whose data is a single GetBubbleBean, read-only.
 */
package cn.com.dordevel.beans;

public class GetBubbleBaseBean extends BaseJsonBean{

	private GetBubbleBean data;

	public GetBubbleBean getData() {
		return data;
	}
	
}
