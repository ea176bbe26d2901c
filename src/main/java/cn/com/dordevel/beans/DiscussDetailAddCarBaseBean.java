/*
 * Extends BaseJsonBean with one DiscussDetailBean.CarVoteBean, readable only through getData.
 */
package cn.com.dordevel.beans;

public class DiscussDetailAddCarBaseBean extends BaseJsonBean {
	
	private DiscussDetailBean.CarVoteBean	data;

	public DiscussDetailBean.CarVoteBean getData() {
		return data;
	}

}
