/*
 * Models the home-screen response as one HomeDataBean tree. It aggregates brand groups, entry
 * buttons, special-price cars, guessed and hot series, an activity ad, skin settings, bargain
 * alert fields and lists, general list items, a final statistics column and a coupon. Nested beans
 * chain downward: BrandListBean holds BrandBean, SpecialCarBean holds CarBean, and SkinsBean holds
 * SkinsConfigBean, which holds icons and colors. All fields are private with getters only, so the
 * tree cannot be changed through this class.
 */
package cn.com.dordevel.beans;

import cn.com.dordevel.bargain.HotSeriesBean;
import cn.com.dordevel.widget.horizontallistview.AutoWeightItemDataBean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 首页数据。data 会被序列化缓存到本地文件，所以嵌套的 bean 都是 Serializable 的静态类。
 */
public class HomeBean extends BaseJsonBean {

	/**
	 * Only this field's value is the cached part; the outer HomeBean itself does not implement
	 * Serializable here.
	 */
	private HomeDataBean data;

	public HomeDataBean getData() {
		return data;
	}

	public static class HomeDataBean implements Serializable {
		/**
		 * Fixed at 1L so cache files written earlier still read back after compatible edits such
		 * as adding a field, which then comes back as its Java default. Changing a field's type
		 * breaks reading old files.
		 */
		private static final long serialVersionUID = 1L;
		private ArrayList<BrandListBean> brands;
		private ArrayList<IndexBtnListBean> btn_lists;
		private SpecialCarBean special_cars;
		private ArrayList<GuessSeriesBean> user_click_series;
		/**
		 * For the cached write to succeed, each element type referenced by this class must itself
		 * be Serializable. A non-null field of a non-serializable type makes writeObject throw
		 * NotSerializableException.
		 */
		private ArrayList<HotSeriesBean> hot_series;
		private AdBean active;
		private SkinsBean skins;
		/**
		 * If nothing assigns it, it stays false, the Java default, so missing data reads as no
		 * alert; bargain_alert and bargain_order_id are separate fields and may be null.
		 */
		private boolean has_bargain_alert;
		private String bargain_alert;
		private String bargain_order_id;
		private ArrayList<BargainStatusBean> lists;
		private ArrayList<AutoWeightItemDataBean> general_lists;
		/**
		 * A separate flag from lists; nothing here ties it to whether lists is empty or null.
		 */
		private boolean have_bargain_lists;
		private FinalColumnBean final_column;
		private CouponBean coupon;

		public ArrayList<BrandListBean> getBrands() {
			return brands;
		}
		public ArrayList<IndexBtnListBean> getBtn_lists() {
			return btn_lists;
		}
		public SpecialCarBean getSpecial_cars() {
			return special_cars;
		}
		public ArrayList<GuessSeriesBean> getUser_click_series() {
			return user_click_series;
		}
		public ArrayList<HotSeriesBean> getHot_series() {
			return hot_series;
		}
		public AdBean getActive() {
			return active;
		}
		public SkinsBean getSkins() {
			return skins;
		}
		public boolean isHas_bargain_alert() {
			return has_bargain_alert;
		}
		public String getBargain_alert() {
			return bargain_alert;
		}
		public String getBargain_order_id() {
			return bargain_order_id;
		}
		public ArrayList<BargainStatusBean> getLists() {
			return lists;
		}
		public ArrayList<AutoWeightItemDataBean> getGeneral_lists() {
			return general_lists;
		}
		public boolean isHave_bargain_lists() {
			return have_bargain_lists;
		}
		public FinalColumnBean getFinal_column() {
			return final_column;
		}
		public CouponBean getCoupon() {
			return coupon;
		}
	}

	/** 按首字母分组的品牌 */
	public static class BrandListBean implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * The grouping key for the brands in list; the list may be null if it was never filled.
		 */
		private String key;
		private ArrayList<BrandBean> list;

		public String getKey() {
			return key;
		}
		public ArrayList<BrandBean> getList() {
			return list;
		}
	}

	public static class BrandBean implements Serializable {
		private static final long serialVersionUID = 1L;
		private String id;
		private String name;
		private String logo;
		/**
		 * Both counts are ints and default to 0 when unset.
		 */
		private int sales_cnt;
		private int bargain_cnt;

		public String getId() {
			return id;
		}
		public String getName() {
			return name;
		}
		public String getLogo() {
			return logo;
		}
		public int getSales_cnt() {
			return sales_cnt;
		}
		public int getBargain_cnt() {
			return bargain_cnt;
		}
	}

	/** 热销特价车，show_special_status 为 1 时显示 */
	public static class SpecialCarBean implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * An int, not a boolean, so an unset value reads as 0 and hides the section under the rule
		 * above.
		 */
		private int show_special_status;
		private ArrayList<CarBean> cars;

		public int getShow_special_status() {
			return show_special_status;
		}
		public ArrayList<CarBean> getCars() {
			return cars;
		}
	}

	public static class CarBean implements Serializable {
		private static final long serialVersionUID = 1L;
		private String id;
		private String img;
		private String full_name;
		/**
		 * Spelled as it stands; the getter is isDroped, so any field-name mapping must keep this
		 * exact spelling.
		 */
		private boolean droped;
		/**
		 * A double, so amounts like 0.1 are not exact, and formatting for display needs rounding.
		 */
		private double dif_price;
		private String expired_des;

		public String getId() {
			return id;
		}
		public String getImg() {
			return img;
		}
		public String getFull_name() {
			return full_name;
		}
		public boolean isDroped() {
			return droped;
		}
		public double getDif_price() {
			return dif_price;
		}
		public String getExpired_des() {
			return expired_des;
		}
	}

	/** 猜你喜欢的车系 */
	public static class GuessSeriesBean implements Serializable {
		private static final long serialVersionUID = 1L;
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

	/** 活动（弹窗及广告） */
	public static class AdBean implements Serializable {
		private static final long serialVersionUID = 1L;
		private String img_url;
		private String url;
		private String title;
		private String content;
		/**
		 * Two independent flags; unset means false for both.
		 */
		private boolean need_login;
		private boolean need_share;

		public String getImg_url() {
			return img_url;
		}
		public String getUrl() {
			return url;
		}
		public String getTitle() {
			return title;
		}
		public String getContent() {
			return content;
		}
		public boolean isNeed_login() {
			return need_login;
		}
		public boolean isNeed_share() {
			return need_share;
		}
	}

	/** 换肤 */
	public static class SkinsBean implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Gates use of config; config may still be present when show is false.
		 */
		private boolean show;
		private SkinsConfigBean config;

		public boolean isShow() {
			return show;
		}
		public SkinsConfigBean getConfig() {
			return config;
		}
	}

	public static class SkinsConfigBean implements Serializable {
		private static final long serialVersionUID = 1L;
		private SkinsIconsBean icons;
		/**
		 * Colors are plain strings here, so parsing them into color values is left to the caller.
		 */
		private SkinsColorsBean colors;

		public SkinsIconsBean getIcons() {
			return icons;
		}
		public SkinsColorsBean getColors() {
			return colors;
		}
	}

	public static class SkinsIconsBean implements Serializable {
		private static final long serialVersionUID = 1L;
		private String ask_price_icon;
		private String bargain_icon;
		private String choose_car_icon;
		private String special_model_icon;
		private String promotion_icon;
		private String drive_icon;

		public String getAsk_price_icon() {
			return ask_price_icon;
		}
		public String getBargain_icon() {
			return bargain_icon;
		}
		public String getChoose_car_icon() {
			return choose_car_icon;
		}
		public String getSpecial_model_icon() {
			return special_model_icon;
		}
		public String getPromotion_icon() {
			return promotion_icon;
		}
		public String getDrive_icon() {
			return drive_icon;
		}
	}

	public static class SkinsColorsBean implements Serializable {
		private static final long serialVersionUID = 1L;
		private String ask_price_btn;
		private String bargain_btn;

		public String getAsk_price_btn() {
			return ask_price_btn;
		}
		public String getBargain_btn() {
			return bargain_btn;
		}
	}

	/** 发起砍价页的统计 */
	public static class FinalColumnBean implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Both statistics are strings, displayed as given rather than computed.
		 */
		private String people_cnt;
		private String save_money;

		public String getPeople_cnt() {
			return people_cnt;
		}
		public String getSave_money() {
			return save_money;
		}
	}
}
