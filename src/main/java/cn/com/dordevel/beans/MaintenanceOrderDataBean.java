/*
 * Describes one maintenance order. getData returns a MaintenanceOrderBean with order text fields,
 * series, model and dealer sub-beans, a current StatusDetailBean and a list of StatusFlowsBean
 * history entries. All members are read-only getters, and the nested classes are non-static, so
 * each instance keeps a reference to its enclosing bean.
 */
package cn.com.dordevel.beans;

import java.util.List;

/**
 * 保养订单详情
 */
public class MaintenanceOrderDataBean extends BaseJsonBean {
	private MaintenanceOrderBean data;

	public MaintenanceOrderBean getData() {
		return data;
	}

	public class MaintenanceOrderBean {
		private String sn;
		private String volume_code;
		private String title;
		private String content;
		/**
		 * money and savings are strings, so sums or comparisons need parsing first.
		 */
		private String money;
		private String savings;
		private String reserved_at;
		private SeriesBean series;
		private ModelBean model;
		/**
		 * This DealerBean holds only an address and is a different class from the DealerBean types
		 * in other beans.
		 */
		private DealerBean dealer;
		private StatusDetailBean status_detail;
		/**
		 * The order history; may be null or empty, and its order is whatever was supplied.
		 */
		private List<StatusFlowsBean> status_flows;

		public String getSn() {
			return sn;
		}
		public String getVolume_code() {
			return volume_code;
		}
		public String getTitle() {
			return title;
		}
		public String getContent() {
			return content;
		}
		public String getMoney() {
			return money;
		}
		public String getSavings() {
			return savings;
		}
		public String getReserved_at() {
			return reserved_at;
		}
		public SeriesBean getSeries() {
			return series;
		}
		public ModelBean getModel() {
			return model;
		}
		public DealerBean getDealer() {
			return dealer;
		}
		public StatusDetailBean getStatus_detail() {
			return status_detail;
		}
		public List<StatusFlowsBean> getStatus_flows() {
			return status_flows;
		}
	}

	public class SeriesBean {
		private String pic;
		private String name;

		public String getPic() {
			return pic;
		}
		public String getName() {
			return name;
		}
	}

	public class ModelBean {
		private String full_name;

		public String getFull_name() {
			return full_name;
		}
	}

	public class DealerBean {
		private String address;

		public String getAddress() {
			return address;
		}
	}

	/**
	 * status：0 待支付，1 已支付；expired_at 为剩余支付秒数
	 */
	public class StatusDetailBean {
		private int status;
		private String name;
		private String title;
		/**
		 * A long count of seconds, so a countdown can be built from it directly. For example, 90
		 * gives 1 min 30 s: 90 / 60 = 1 and 90 % 60 = 30.
		 */
		private long expired_at;

		public int getStatus() {
			return status;
		}
		public String getName() {
			return name;
		}
		public String getTitle() {
			return title;
		}
		public long getExpired_at() {
			return expired_at;
		}
	}

	/**
	 * status 2 为已取消
	 */
	public class StatusFlowsBean {
		/**
		 * Compared as an int; unset reads as 0.
		 */
		private int status;
		private String name;
		private String created_at;

		public int getStatus() {
			return status;
		}
		public String getName() {
			return name;
		}
		public String getCreated_at() {
			return created_at;
		}
	}
}
