/*
 * Wraps the dealers for a price-comparison city. Each entry has a category, a name and an address,
 * all plain strings.
 */
package cn.com.dordevel.beans;

import java.util.List;

/**
 * 比价城市的经销商列表: data[{category, name, address}]
 */
public class AskDealerBean extends BaseJsonBean {

	private List<AskDealerDataBean> data;

	public List<AskDealerDataBean> getData() {
		return data;
	}

	/**
	 * This is an inner class, so each entry is bound to an enclosing AskDealerBean.
	 */
	public class AskDealerDataBean {
		private String category;
		private String name;
		private String address;

		public String getCategory() {
			return category;
		}
		public String getName() {
			return name;
		}
		public String getAddress() {
			return address;
		}
	}
}
