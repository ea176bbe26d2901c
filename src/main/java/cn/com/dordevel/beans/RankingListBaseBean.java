/*
 * Wraps a list of RankingListBean entries in data; only a getter is declared.
 */
package cn.com.dordevel.beans;

import java.util.List;

public class RankingListBaseBean extends BaseJsonBean{

	private List<RankingListBean> data;

	public List<RankingListBean> getData() {
		return data;
	}
}
