/*
 * Wraps one NewDiscussDetailBean as its data field.
 */
package cn.com.dordevel.beans;

public class NewDiscussDetailBaseBean extends BaseJsonBean {

	private NewDiscussDetailBean data;

	public NewDiscussDetailBean getData() {
		return data;
	}

}
