/*
 * Extends BaseJsonBean with a settable list of ContrastItemBean entries, with no copying or
 * checks.
 */
package cn.com.dordevel.beans;

import java.util.List;

public class ContrastRecommendModelBean extends BaseJsonBean {
	
	private List<ContrastItemBean> data;

	public List<ContrastItemBean> getData() {
		return data;
	}

	public void setData(List<ContrastItemBean> data) {
		this.data = data;
	}

}
