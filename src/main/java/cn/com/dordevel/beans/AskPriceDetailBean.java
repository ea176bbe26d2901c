/*
 * Describes one price request: the car asked about, the city, the counts, the lowest price, the
 * remaining time, the buyer's demands, the action buttons and the dealers' quotes. Unlike most
 * beans here it does not extend BaseJsonBean, so it carries no wrapper fields of its own. Every
 * value is exposed through getters only. The nested ModelBean, SeriesBean and UserBean are
 * distinct from same-named classes in other beans.
 */
package cn.com.dordevel.beans;

import cn.com.dordevel.widget.horizontallistview.AutoWeightItemDataBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 询价详情。limit_time is the number of seconds left in the current round; prices are in 万元.
 */
public class AskPriceDetailBean {

	private String ask_price_id;
	private String city;
	private String brand_name;
	private ModelBean model;
	private SeriesBean series;
	private int sales_cnt;
	private int reply_cnt;
	/**
	 * min_price is in 万元 as a double. For example, 12.5 means 125,000 元.
	 */
	private double min_price;
	private String created_at;
	/**
	 * limit_time is a long count of seconds. For example, 90 gives 1 minute 30 seconds (90 / 60 =
	 * 1 rem 30). It is never decremented in this class, so a countdown must be kept by the caller.
	 */
	private long limit_time;
	/**
	 * There are two separate fallback texts, one for an empty reply list and one for an empty
	 * bargain list.
	 */
	private String empty_reply_prices_text;
	private String empty_bargain_prices_text;
	private List<BuycarDemandBean> buycar_demand;
	/**
	 * btn_list is declared as the concrete ArrayList type of the widget's item bean, so it can be
	 * handed as is to code that takes an ArrayList.
	 */
	private ArrayList<AutoWeightItemDataBean> btn_list;
	private List<Reply_price> reply_prices;

	public String getAsk_price_id() {
		return ask_price_id;
	}
	public String getCity() {
		return city;
	}
	public String getBrand_name() {
		return brand_name;
	}
	public ModelBean getModel() {
		return model;
	}
	public SeriesBean getSeries() {
		return series;
	}
	public int getSales_cnt() {
		return sales_cnt;
	}
	public int getReply_cnt() {
		return reply_cnt;
	}
	public double getMin_price() {
		return min_price;
	}
	public String getCreated_at() {
		return created_at;
	}
	public long getLimit_time() {
		return limit_time;
	}
	public String getEmpty_reply_prices_text() {
		return empty_reply_prices_text;
	}
	public String getEmpty_bargain_prices_text() {
		return empty_bargain_prices_text;
	}
	public List<BuycarDemandBean> getBuycar_demand() {
		return buycar_demand;
	}
	public ArrayList<AutoWeightItemDataBean> getBtn_list() {
		return btn_list;
	}
	public List<Reply_price> getReply_prices() {
		return reply_prices;
	}

	public class ModelBean {
		private String id;
		private String name;
		private double price;
		/**
		 * status is a bare boolean, read through isStatus().
		 */
		private boolean status;

		public String getId() {
			return id;
		}
		public String getName() {
			return name;
		}
		public double getPrice() {
			return price;
		}
		public boolean isStatus() {
			return status;
		}
	}

	public class SeriesBean {
		private String id;
		private String name;
		private String pic;

		public String getId() {
			return id;
		}
		public String getName() {
			return name;
		}
		public String getPic() {
			return pic;
		}
	}

	public class BuycarDemandBean {
		private String label_name;
		private String value;

		public String getLabel_name() {
			return label_name;
		}
		public String getValue() {
			return value;
		}
	}

	/**
	 * One quote: who replied (user_type "sales" or a dealer) and the quoted price.
	 */
	public class Reply_price {
		/**
		 * user_type is a string, not an enum, so any comparison against it must match the exact
		 * text.
		 */
		private String user_type;
		private UserBean user;
		private ReplyPriceBean reply_price;

		public String getUser_type() {
			return user_type;
		}
		public UserBean getUser() {
			return user;
		}
		public ReplyPriceBean getReply_price() {
			return reply_price;
		}
	}

	public class UserBean {
		private String id;
		private String name;
		private String avatar;
		private String phone;
		private String gender;
		/**
		 * is_star and is_service are independent flags, and both default to false when unset.
		 */
		private boolean is_star;
		private boolean is_service;

		public String getId() {
			return id;
		}
		public String getName() {
			return name;
		}
		public String getAvatar() {
			return avatar;
		}
		public String getPhone() {
			return phone;
		}
		public String getGender() {
			return gender;
		}
		public boolean isIs_star() {
			return is_star;
		}
		public boolean isIs_service() {
			return is_service;
		}
	}

	public class ReplyPriceBean {
		private String id;
		private boolean read;
		/**
		 * price and dif_price are doubles. When a value is absent they default to 0.0, which
		 * cannot be told apart from a real zero.
		 */
		private double price;
		/**
		 * droped is read through isDroped(), following the field name as spelled.
		 */
		private boolean droped;
		private double dif_price;
		/**
		 * The first and second content and time fields form two parallel pairs. Each text is
		 * matched with its own time string.
		 */
		private String first_content;
		private String first_time;
		private String second_content;
		private String second_time;
		/**
		 * is_min_price is a boolean flag, and is_min_price_des is a separate descriptive string.
		 * The two can disagree if only one is filled.
		 */
		private boolean is_min_price;
		private boolean is_new_price;
		private String is_min_price_des;

		public String getId() {
			return id;
		}
		public boolean isRead() {
			return read;
		}
		public double getPrice() {
			return price;
		}
		public boolean isDroped() {
			return droped;
		}
		public double getDif_price() {
			return dif_price;
		}
		public String getFirst_content() {
			return first_content;
		}
		public String getFirst_time() {
			return first_time;
		}
		public String getSecond_content() {
			return second_content;
		}
		public String getSecond_time() {
			return second_time;
		}
		public boolean isIs_min_price() {
			return is_min_price;
		}
		public boolean isIs_new_price() {
			return is_new_price;
		}
		public String getIs_min_price_des() {
			return is_min_price_des;
		}
	}
}
