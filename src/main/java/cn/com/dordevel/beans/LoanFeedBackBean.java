package cn.com.dordevel.beans;

import java.io.Serializable;

/**
 * 贷款报告的反馈问题，passed to the feedback screens as a Serializable extra.
 */
public class LoanFeedBackBean implements Serializable {

	private String type;
	private String type_text;

	public String getType() {
		return type;
	}
	public String getType_text() {
		return type_text;
	}
}
