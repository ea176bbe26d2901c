/*
 * Models the detail response for one discounted car: getData gives the main record, which links to
 * nested model, series, adviser, dealer, colour variants and recommended cars. Every nested type
 * is a non-static inner class, so each instance carries a reference to an enclosing
 * CheapCarDetailBaseBean and cannot be created without one. All members are read through getters
 * only, and unset fields stay null, 0 or false.
 */
package cn.com.dordevel.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * 便宜车详情：data 为 CheapCarDetailBean
 */
public class CheapCarDetailBaseBean extends BaseJsonBean {
	private CheapCarDetailBean data;

	public CheapCarDetailBean getData() {
		return data;
	}

	public class CheapCarDetailBean {
		private String id;
		private ModelBean model;
		private SeriesBean series;
		private String models_image;
		/**
		 * Text here, while CheapCarBean keeps special_price as an int, so moving a value between
		 * the two needs parsing or formatting.
		 */
		private String special_price;
		private int diff_price;
		private boolean price_plus;
		private int views;
		/**
		 * Declared as ArrayList, so the getter hands back that concrete type; a null list and an
		 * empty one are separate cases for callers.
		 */
		private ArrayList<OtherColor> other_colors;
		private String region;
		private String deadline;
		private String delivery_method;
		private String inventory;
		private String promotion;
		private int sales_status;
		private SalesBean sales;
		private DealerBean dealer;
		/**
		 * last_bid, price_low and price_high are long while diff_price and views are int, so only
		 * the former hold values past 2,147,483,647.
		 */
		private long last_bid;
		/**
		 * A separate field from last_bid, so this class does not keep the text and the number in
		 * step.
		 */
		private String last_bid_desc;
		private long price_low;
		private long price_high;
		private List<CheapCarRecommendBean> special_models_recommends;

		public String getId() {
			return id;
		}
		public ModelBean getModel() {
			return model;
		}
		public SeriesBean getSeries() {
			return series;
		}
		public String getModels_image() {
			return models_image;
		}
		public String getSpecial_price() {
			return special_price;
		}
		public int getDiff_price() {
			return diff_price;
		}
		public boolean isPrice_plus() {
			return price_plus;
		}
		public int getViews() {
			return views;
		}
		public ArrayList<OtherColor> getOther_colors() {
			return other_colors;
		}
		public String getRegion() {
			return region;
		}
		public String getDeadline() {
			return deadline;
		}
		public String getDelivery_method() {
			return delivery_method;
		}
		public String getInventory() {
			return inventory;
		}
		public String getPromotion() {
			return promotion;
		}
		public int getSales_status() {
			return sales_status;
		}
		public SalesBean getSales() {
			return sales;
		}
		public DealerBean getDealer() {
			return dealer;
		}
		public long getLast_bid() {
			return last_bid;
		}
		public String getLast_bid_desc() {
			return last_bid_desc;
		}
		public long getPrice_low() {
			return price_low;
		}
		public long getPrice_high() {
			return price_high;
		}
		public List<CheapCarRecommendBean> getSpecial_models_recommends() {
			return special_models_recommends;
		}
	}

	/**
	 * Distinct from CheapCarBean.ModelBean despite the shared name: here price is text and an id
	 * is present, so imports must pick the right nested type.
	 */
	public class ModelBean {
		private String id;
		private String name;
		private String year;
		private String price;

		public String getId() {
			return id;
		}
		public String getName() {
			return name;
		}
		public String getYear() {
			return year;
		}
		public String getPrice() {
			return price;
		}
	}

	public class SeriesBean {
		private String name;

		public String getName() {
			return name;
		}
	}

	public class SalesBean {
		private String name;
		private String phone;
		private String avatar;

		public String getName() {
			return name;
		}
		public String getPhone() {
			return phone;
		}
		public String getAvatar() {
			return avatar;
		}
	}

	/**
	 * verify_status is an int code and is_service a flag; this class does not interpret either.
	 */
	public class DealerBean {
		private String id;
		private String name;
		private String tel;
		private boolean is_service;
		private int verify_status;

		public String getId() {
			return id;
		}
		public String getName() {
			return name;
		}
		public String getTel() {
			return tel;
		}
		public boolean isIs_service() {
			return is_service;
		}
		public int getVerify_status() {
			return verify_status;
		}
	}

	/** 其他颜色：每种颜色对应一个便宜车id */
	public class OtherColor {
		private String cheap_car_id;
		/**
		 * A plain boolean per entry; nothing here stops more than one colour entry from carrying
		 * true.
		 */
		private boolean current_show;
		private String outer_color;
		private String inner_color;

		public String getCheap_car_id() {
			return cheap_car_id;
		}
		public boolean isCurrent_show() {
			return current_show;
		}
		public String getOuter_color() {
			return outer_color;
		}
		public String getInner_color() {
			return inner_color;
		}
	}

	/** 推荐的便宜车 */
	public class CheapCarRecommendBean {
		private String cheap_car_id;
		private String models_image;
		private String series_name;
		private String model_name;
		/**
		 * An int, unlike the String special_price of CheapCarDetailBean.
		 */
		private int special_price;

		public String getCheap_car_id() {
			return cheap_car_id;
		}
		public String getModels_image() {
			return models_image;
		}
		public String getSeries_name() {
			return series_name;
		}
		public String getModel_name() {
			return model_name;
		}
		public int getSpecial_price() {
			return special_price;
		}
	}
}
