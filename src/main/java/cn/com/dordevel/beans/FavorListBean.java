/*
 * Wraps the promotion list: getData then getPromotions yields the items, and either step returns
 * null when its field was never set.
 */
package cn.com.dordevel.beans;

import java.util.ArrayList;

/**
 * 按地区、品牌查询的优惠列表
 */
public class FavorListBean extends BaseJsonBean {

	private FavorListDataBean data;

	public FavorListDataBean getData() {
		return data;
	}

	public class FavorListDataBean {
		private ArrayList<FavorListContentBean> promotions;

		public ArrayList<FavorListContentBean> getPromotions() {
			return promotions;
		}
	}
}
