/*
 * Models a series detail response: getData returns the series' pictures and follow count,
 * promotions, models grouped by engine volume, the year list, guidance price, a news summary and
 * share text. Most fields are read-only, but the setters on PromotionsBean and
 * ModelBean.setIs_follow let callers adjust objects after they are filled. ModelsBean and
 * ModelBean are static, so model entries can be created and passed on without the enclosing beans,
 * and ModelBean is Serializable.
 */
package cn.com.dordevel.beans;

import cn.com.dordevel.widget.horizontallistview.AutoWeightItemDataBean;

import java.io.Serializable;
import java.util.List;

/**
 * 车系详情
 */
public class GetSeriesBean extends BaseJsonBean {

	private GetSeriesDataBean data;

	public GetSeriesDataBean getData() {
		return data;
	}

	public class GetSeriesDataBean {
		private SeriesBean series;
		private List<PromotionsBean> promotions;
		private List<ModelsBean> models;
		/**
		 * Years as text in their own list, apart from models, so nothing here ties a year to a
		 * model group.
		 */
		private List<String> years;
		private String guidance_price;
		private SeriesNewsBean series_news;
		private ShareBean share;

		public SeriesBean getSeries() {
			return series;
		}
		public List<PromotionsBean> getPromotions() {
			return promotions;
		}
		public List<ModelsBean> getModels() {
			return models;
		}
		public List<String> getYears() {
			return years;
		}
		public String getGuidance_price() {
			return guidance_price;
		}
		public SeriesNewsBean getSeries_news() {
			return series_news;
		}
		public ShareBean getShare() {
			return share;
		}

		public class SeriesBean {
			/**
			 * Both picture kinds share this one list and are told apart only by PicBean.type.
			 */
			private List<PicBean> pic;
			private int total_follow;

			public List<PicBean> getPic() {
				return pic;
			}
			public int getTotal_follow() {
				return total_follow;
			}
		}

		/** type 1 优惠活动图，2 车系图片 */
		public class PicBean {
			private int type;
			private String id;
			private String pic;

			public int getType() {
				return type;
			}
			public String getId() {
				return id;
			}
			public String getPic() {
				return pic;
			}
		}

		/** 优惠活动；type、car_series、series_id 由客户端设置 */
		public class PromotionsBean {
			private String id;
			private String img_url;
			private String url;
			private String title;
			private String content;
			private DealerBean dealer;
			private int type;
			private String car_series;
			private String series_id;

			public String getId() {
				return id;
			}
			public String getImg_url() {
				return img_url;
			}
			/**
			 * img_url also has a setter, so it can be replaced after the object is filled, while
			 * the other fields the server sends have getters only.
			 */
			public void setImg_url(String img_url) {
				this.img_url = img_url;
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
			public DealerBean getDealer() {
				return dealer;
			}
			public int getType() {
				return type;
			}
			public void setType(int type) {
				this.type = type;
			}
			public String getCar_series() {
				return car_series;
			}
			public void setCar_series(String car_series) {
				this.car_series = car_series;
			}
			public String getSeries_id() {
				return series_id;
			}
			public void setSeries_id(String series_id) {
				this.series_id = series_id;
			}

			/**
			 * A separate type from the dealer beans elsewhere; it is nested inside the non-static
			 * PromotionsBean, so an instance needs an enclosing PromotionsBean.
			 */
			public class DealerBean {
				private String id;
				private String name;
				private String category;
				private String address;

				public String getId() {
					return id;
				}
				public String getName() {
					return name;
				}
				public String getCategory() {
					return category;
				}
				public String getAddress() {
					return address;
				}
			}
		}

		/** 按排量分组的车型 */
		public static class ModelsBean {
			/**
			 * Volume is text and serves as the group key for list; two groups with the same text
			 * are not merged here.
			 */
			private String volume;
			private List<ModelBean> list;

			public String getVolume() {
				return volume;
			}
			public List<ModelBean> getList() {
				return list;
			}

			public static class ModelBean implements Serializable {
				/**
				 * Fixed at 1 so a serialized ModelBean keeps reading back after compatible
				 * changes.
				 */
				private static final long serialVersionUID = 1L;
				private String id;
				private String name;
				private String year;
				/**
				 * price, market_price and dealer_avg_price are all text, so comparing them needs
				 * parsing first.
				 */
				private String price;
				private String market_price;
				private int mark;
				private String dealer_avg_price;
				private float hot_degree;
				private String drive_way;
				private String transmission;
				/**
				 * The only ModelBean field with a setter, so follow state can change locally after
				 * the object is filled.
				 */
				private boolean is_follow;
				/**
				 * Writing a ModelBean with Java serialization also writes this list, so its
				 * elements have to be serializable for that write to succeed.
				 */
				private List<AutoWeightItemDataBean> btn_list;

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
				public String getMarket_price() {
					return market_price;
				}
				public int getMark() {
					return mark;
				}
				public String getDealer_avg_price() {
					return dealer_avg_price;
				}
				public float getHot_degree() {
					return hot_degree;
				}
				public String getDrive_way() {
					return drive_way;
				}
				public String getTransmission() {
					return transmission;
				}
				public boolean isIs_follow() {
					return is_follow;
				}
				public void setIs_follow(boolean is_follow) {
					this.is_follow = is_follow;
				}
				public List<AutoWeightItemDataBean> getBtn_list() {
					return btn_list;
				}
			}
		}

		public class SeriesNewsBean {
			private String title;
			private String cnt;
			private String src;

			public String getTitle() {
				return title;
			}
			public String getCnt() {
				return cnt;
			}
			public String getSrc() {
				return src;
			}
		}

		public class ShareBean {
			private String url;
			private String title;
			private String desc;

			public String getUrl() {
				return url;
			}
			public String getTitle() {
				return title;
			}
			public String getDesc() {
				return desc;
			}
		}
	}
}
