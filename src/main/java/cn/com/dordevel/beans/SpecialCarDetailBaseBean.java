/*
 * Response holder for a special-car detail page. data gives the model, colours, prices, stock and
 * delivery details, the dealer and sales contact, a ButtonStatus for the bottom action and a list
 * of recommended special cars. Every nested type is a non-static inner class with getters only, so
 * nothing in the file changes after the bean is filled. Prices here are int, unlike the text
 * special_price of SpecialModelBean, so values from the two beans need converting before they can
 * be compared.
 */
package cn.com.dordevel.beans;

import java.util.List;

/**
 * 特价车详情：data 为 SpecialCarDetailBean
 */
public class SpecialCarDetailBaseBean extends BaseJsonBean {
	private SpecialCarDetailBean data;

	public SpecialCarDetailBean getData() {
		return data;
	}

	public class SpecialCarDetailBean {
		private String models_image;
		private String series_name;
		private String model_name;
		private String model_id;
		private String outer_color;
		private String inner_color;
		/**
		 * Both prices are int fields, which cannot hold a fraction; no unit is stated in this
		 * class.
		 */
		private int special_price;
		private int guide_price;
		/**
		 * Text held apart from the two int prices; nothing here computes it from them.
		 */
		private String extent;
		/**
		 * Paired with special_price; false when never filled.
		 */
		private boolean price_plus;
		private String expired_at;
		/**
		 * A single string, unlike the regions list in SpecialCarListBaseBean.
		 */
		private String regions;
		private int views;
		private int orders;
		private String additional_promotion;
		private String produced_at;
		private String stock_time;
		private String storage_method;
		private String delivery_method;
		private String vehicle_warranty;
		private String vin;
		private String dealer_name;
		private String description;
		private String sales_phone;
		/**
		 * Null when never filled, so a caller must check it before reading getStatus().
		 */
		private ButtonStatus button_status;
		/**
		 * Each element is a smaller view of a special car, keyed by its text special_models_id.
		 */
		private List<SpecialCarRecommendBean> special_models_recommends;

		public String getModels_image() {
			return models_image;
		}
		public String getSeries_name() {
			return series_name;
		}
		public String getModel_name() {
			return model_name;
		}
		public String getModel_id() {
			return model_id;
		}
		public String getOuter_color() {
			return outer_color;
		}
		public String getInner_color() {
			return inner_color;
		}
		public int getSpecial_price() {
			return special_price;
		}
		public int getGuide_price() {
			return guide_price;
		}
		public String getExtent() {
			return extent;
		}
		public boolean isPrice_plus() {
			return price_plus;
		}
		public String getExpired_at() {
			return expired_at;
		}
		public String getRegions() {
			return regions;
		}
		public int getViews() {
			return views;
		}
		public int getOrders() {
			return orders;
		}
		public String getAdditional_promotion() {
			return additional_promotion;
		}
		public String getProduced_at() {
			return produced_at;
		}
		public String getStock_time() {
			return stock_time;
		}
		public String getStorage_method() {
			return storage_method;
		}
		public String getDelivery_method() {
			return delivery_method;
		}
		public String getVehicle_warranty() {
			return vehicle_warranty;
		}
		public String getVin() {
			return vin;
		}
		public String getDealer_name() {
			return dealer_name;
		}
		public String getDescription() {
			return description;
		}
		public String getSales_phone() {
			return sales_phone;
		}
		public ButtonStatus getButton_status() {
			return button_status;
		}
		public List<SpecialCarRecommendBean> getSpecial_models_recommends() {
			return special_models_recommends;
		}
	}

	/** 底部按钮：1 预约看车，2 查看我的预约（order_id），3 已被抢购 */
	public class ButtonStatus {
		private int status;
		private String order_id;

		public int getStatus() {
			return status;
		}
		public String getOrder_id() {
			return order_id;
		}
	}

	/** 推荐的特价车 */
	public class SpecialCarRecommendBean {
		/**
		 * Text id, while the special_price beside it is an int.
		 */
		private String special_models_id;
		private String models_image;
		private String series_name;
		private String model_name;
		private int special_price;

		public String getSpecial_models_id() {
			return special_models_id;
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
