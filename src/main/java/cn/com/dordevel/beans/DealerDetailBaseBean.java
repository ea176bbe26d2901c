/*
 * Read-only wrapper whose getData yields the dealer's name, address, phone, map position and two
 * status flags.
 */
package cn.com.dordevel.beans;

/**
 * 经销商详情（地图页）: data{name, address, tel, lat, lon, is_service, is_star}
 */
public class DealerDetailBaseBean extends BaseJsonBean {

	private DealerDetailDataBean data;

	public DealerDetailDataBean getData() {
		return data;
	}

	public class DealerDetailDataBean {
		private String name;
		private String address;
		private String tel;
		/**
		 * Latitude and longitude arrive as text; a caller must parse them to numbers and handle
		 * text that does not parse.
		 */
		private String lat;
		private String lon;
		private boolean is_service;
		private boolean is_star;

		public String getName() {
			return name;
		}
		public String getAddress() {
			return address;
		}
		public String getTel() {
			return tel;
		}
		public String getLat() {
			return lat;
		}
		public String getLon() {
			return lon;
		}
		public boolean isIs_service() {
			return is_service;
		}
		public boolean isIs_star() {
			return is_star;
		}
	}
}
