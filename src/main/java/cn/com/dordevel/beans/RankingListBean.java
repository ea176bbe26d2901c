/*
 * Pairs a category string with its list of RankingInfoBean entries through plain getters and
 * setters; getSeries returns the stored list itself, not a copy.
 */
package cn.com.dordevel.beans;

import java.util.List;

public class RankingListBean {

	private String category;
	private List<RankingInfoBean> series;

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public List<RankingInfoBean> getSeries() {
		return series;
	}

	public void setSeries(List<RankingInfoBean> series) {
		this.series = series;
	}
}
