/*
 * Wraps one NewDiscussDetailAllAdviseBean as its data field.
 */
package cn.com.dordevel.beans;

public class NewDiscussDetailAllAdviseBaseBean extends BaseJsonBean {

	private NewDiscussDetailAllAdviseBean data;

	public NewDiscussDetailAllAdviseBean getData() {
		return data;
	}
	
}
