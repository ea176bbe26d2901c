/*
 * Wraps one complaint's detail: getData returns the complaint text and time, the adviser it
 * concerns with that adviser's dealer, the quoted price and any reply. Each level is a non-static
 * inner class of FeedbackDetilBean, so objects of these types need an enclosing instance. All
 * fields are read through getters only.
 */
package cn.com.dordevel.beans;

/**
 * 投诉详情：投诉内容、被投诉的销售顾问、报价和客服回复。
 */
public class FeedbackDetilBean extends BaseJsonBean {

	private FeedbackDetilDataBean data;

	public FeedbackDetilDataBean getData() {
		return data;
	}

	public class FeedbackDetilDataBean {
		private String content;
		private String created_at;
		private SalesBean sales;
		private ReplyPriceBean reply_price;
		private ReplyBean reply;

		public String getContent() {
			return content;
		}
		public String getCreated_at() {
			return created_at;
		}
		public SalesBean getSales() {
			return sales;
		}
		public ReplyPriceBean getReply_price() {
			return reply_price;
		}
		public ReplyBean getReply() {
			return reply;
		}
	}

	public class SalesBean {
		private boolean is_service;
		private boolean is_star;
		private String avatar;
		private String name;
		private DealerBean dealer;

		public boolean isIs_service() {
			return is_service;
		}
		public boolean isIs_star() {
			return is_star;
		}
		public String getAvatar() {
			return avatar;
		}
		public String getName() {
			return name;
		}
		public DealerBean getDealer() {
			return dealer;
		}
	}

	/**
	 * Separate from the dealer types in other beans; here it holds only city name, category and
	 * distance, all as text.
	 */
	public class DealerBean {
		private String city_name;
		private String category;
		private String distance;

		public String getCity_name() {
			return city_name;
		}
		public String getCategory() {
			return category;
		}
		public String getDistance() {
			return distance;
		}
	}

	public class ReplyPriceBean {
		/**
		 * series and model both use NameBean, which carries only a name.
		 */
		private NameBean series;
		private NameBean model;
		/**
		 * Price stays text, so no unit or number format is imposed here.
		 */
		private String price;

		public NameBean getSeries() {
			return series;
		}
		public NameBean getModel() {
			return model;
		}
		public String getPrice() {
			return price;
		}
	}

	public class NameBean {
		private String name;

		public String getName() {
			return name;
		}
	}

	public class ReplyBean {
		private String content;
		private String created_at;

		public String getContent() {
			return content;
		}
		public String getCreated_at() {
			return created_at;
		}
	}
}
