/*
 * Wraps one NewDiscussDetailVoteCarBean as its data field.
 */
package cn.com.dordevel.beans;

public class NewDiscussDetailVoteCarBaseBean extends BaseJsonBean {

	private NewDiscussDetailVoteCarBean data;
	
	public NewDiscussDetailVoteCarBean getData() {
		return data;
	}

}
