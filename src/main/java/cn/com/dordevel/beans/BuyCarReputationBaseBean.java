/*
 * Holds one car-purchase review: the author, the view, review and like counts, share info, content
 * blocks, images, the city, the date, the price and the most and least satisfying points.
 * BuyCarReputationBean and ImageBean are inner classes tied to an enclosing instance, while
 * ShareBean is static and can be made alone.
 */
package cn.com.dordevel.beans;

import java.util.List;

/**
 * 购车口碑
 */
public class BuyCarReputationBaseBean extends BaseJsonBean {
	private BuyCarReputationBean data;

	public BuyCarReputationBean getData() {
		return data;
	}

	public class BuyCarReputationBean {
		private String id;
		private String user_name;
		/**
		 * browse_cnt and review_cnt are Strings while like_cnt is an int. Counts must be parsed
		 * before arithmetic, and like_cnt defaults to 0 when unset.
		 */
		private String browse_cnt;
		private String review_cnt;
		private int like_cnt;
		/**
		 * can_zan is fixed once filled, because no setter exists for it.
		 */
		private boolean can_zan;
		private ShareBean share;
		private List<ReputationContentBean> content;
		private List<ImageBean> images;
		private String city_name;
		private String date;
		private String price;
		private String mast_satisfaction;
		private String mast_dissatisfied;

		public String getId() {
			return id;
		}
		public String getUser_name() {
			return user_name;
		}
		public String getBrowse_cnt() {
			return browse_cnt;
		}
		public String getReview_cnt() {
			return review_cnt;
		}
		/**
		 * setReview_cnt lets the screen replace the count after a new review without reloading. It
		 * takes a string, so the caller formats the number.
		 */
		public void setReview_cnt(String review_cnt) {
			this.review_cnt = review_cnt;
		}
		public int getLike_cnt() {
			return like_cnt;
		}
		public boolean isCan_zan() {
			return can_zan;
		}
		public ShareBean getShare() {
			return share;
		}
		public List<ReputationContentBean> getContent() {
			return content;
		}
		public List<ImageBean> getImages() {
			return images;
		}
		public String getCity_name() {
			return city_name;
		}
		public String getDate() {
			return date;
		}
		public String getPrice() {
			return price;
		}
		public String getMast_satisfaction() {
			return mast_satisfaction;
		}
		public String getMast_dissatisfied() {
			return mast_dissatisfied;
		}
	}

	public class ImageBean {
		/**
		 * smallpic and bigpic are two URLs for the same image, one small and one large.
		 */
		private String smallpic;
		private String bigpic;

		public String getSmallpic() {
			return smallpic;
		}
		public String getBigpic() {
			return bigpic;
		}
	}

	/**
	 * ShareBean is static, unlike the other nested beans, so share data can be created without a
	 * BuyCarReputationBaseBean.
	 */
	public static class ShareBean {
		private String url;
		private String desc;
		private String title;

		public String getUrl() {
			return url;
		}
		public String getDesc() {
			return desc;
		}
		public String getTitle() {
			return title;
		}
	}
}
