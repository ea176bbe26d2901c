/*
 * Holds a salesperson's card for the bargain chat room, with a nested dealer. All fields are read
 * through getters only.
 */
package cn.com.dordevel.beans;

/**
 * 砍价聊天室中销售的名片。type 为 1 时可见真实姓名、电话和经销商。
 */
public class BargainSalesInfoBaseBean extends BaseJsonBean {

	private BargainSalesInfoBean data;

	public BargainSalesInfoBean getData() {
		return data;
	}

	public class BargainSalesInfoBean {
		/**
		 * type is an int. The existing note gives meaning to 1 only, so other values should be
		 * treated as the restricted view.
		 */
		private int type;
		private String name;
		/**
		 * Both name and nickname are kept, so the view can choose which one to show based on type.
		 */
		private String nickname;
		private String phone;
		private String avatar;
		private String message;
		private Dealer dealer;

		public int getType() {
			return type;
		}
		public String getName() {
			return name;
		}
		public String getNickname() {
			return nickname;
		}
		public String getPhone() {
			return phone;
		}
		public String getAvatar() {
			return avatar;
		}
		public String getMessage() {
			return message;
		}
		public Dealer getDealer() {
			return dealer;
		}
	}

	public class Dealer {
		private String id;
		private String name;
		private String address;
		private boolean is_service;
		/**
		 * verify_status is an int code whose values are not defined in this class.
		 */
		private int verify_status;

		public String getId() {
			return id;
		}
		public String getName() {
			return name;
		}
		public String getAddress() {
			return address;
		}
		public boolean isIs_service() {
			return is_service;
		}
		public int getVerify_status() {
			return verify_status;
		}
	}
}
