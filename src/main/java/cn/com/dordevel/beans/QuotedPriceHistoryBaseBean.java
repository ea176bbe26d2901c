/*
 * Carries a list of quote-history entries beside the inherited base fields.
 */
package cn.com.dordevel.beans;

import java.util.List;

public class QuotedPriceHistoryBaseBean extends BaseJsonBean {

	private List<QuotedPriceHistoryDetailBean> data;

	public List<QuotedPriceHistoryDetailBean> getData() {
		return data;
	}
}
