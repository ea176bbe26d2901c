/*
 * Carries one ReputationDetailBean as its data beside the inherited base fields.
 */
package cn.com.dordevel.beans;

public class ReputationBaseBean extends BaseJsonBean {
	private ReputationDetailBean data;

	public ReputationDetailBean getData() {
		return data;
	}

}
