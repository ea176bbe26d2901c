/*
 * Read-only promotion with its text, images, city, expiry text, dealer and share details. The two
 * nested types are non-static, so each keeps a reference to its outer item.
 */
package cn.com.dordevel.beans;

/**
 * 优惠活动。dealer.id must be numeric; share is null when the item cannot be shared.
 */
public class FavorListContentBean {

	private String title;
	private String img_url;
	private String url;
	private String city;
	/**
	 * Expiry kept as ready text, not a date, so it cannot be compared without parsing.
	 */
	private String expire_str;
	private DealerBean dealer;
	private ShareBean share;

	public String getTitle() {
		return title;
	}
	public String getImg_url() {
		return img_url;
	}
	public String getUrl() {
		return url;
	}
	public String getCity() {
		return city;
	}
	public String getExpire_str() {
		return expire_str;
	}
	public DealerBean getDealer() {
		return dealer;
	}
	public ShareBean getShare() {
		return share;
	}

	public class DealerBean {
		/**
		 * Held as String, so converting it with Integer.parseInt throws NumberFormatException when
		 * the text is not an integer.
		 */
		private String id;
		private String name;
		private String address;
		private String category;
		private boolean trust;

		public String getId() {
			return id;
		}
		public String getName() {
			return name;
		}
		public String getAddress() {
			return address;
		}
		public String getCategory() {
			return category;
		}
		public boolean isTrust() {
			return trust;
		}
	}

	public class ShareBean {
		private String title;
		private String url;
		private String desc;

		public String getTitle() {
			return title;
		}
		public String getUrl() {
			return url;
		}
		public String getDesc() {
			return desc;
		}
	}
}
