/*
 * Holds the login response. getData yields a LoginDataBean pairing a TokenBean with the access
 * token and a UserBean with profile fields and switch values. All fields are read-only getters,
 * with no setters.
 */
package cn.com.dordevel.beans;

/**
 * 登录的返回：token and user. verified "1" means the phone is verified; the push switches
 * (sms_power, dis_free, test, praise, cheap_car, discussion) are on when 1.
 */
public class LoginBean extends BaseJsonBean {

	private LoginDataBean data;

	public LoginDataBean getData() {
		return data;
	}

	public class LoginDataBean {
		private TokenBean token;
		private UserBean user;

		public TokenBean getToken() {
			return token;
		}
		public UserBean getUser() {
			return user;
		}
	}

	public class TokenBean {
		/**
		 * The only field of TokenBean; null if the response had no token.
		 */
		private String access_token;

		public String getAccess_token() {
			return access_token;
		}
	}

	public class UserBean {
		private String id;
		private String name;
		private String nickname;
		private String avatar;
		private String phone;
		/**
		 * Kept as a String; its value set is not defined here.
		 */
		private String gender;
		private String city_name;
		private String device_name;
		/**
		 * A String, not an int, so checks must compare against "1" as text; an int comparison
		 * would not compile.
		 */
		private String verified;
		/**
		 * An int like the switches below; unset reads as 0.
		 */
		private int edit_nickname;
		/**
		 * Each switch defaults to 0 when unset, which under the rule above means off.
		 */
		private int sms_power;
		private int dis_free;
		private int test;
		private int praise;
		private int cheap_car;
		private int discussion;

		public String getId() {
			return id;
		}
		public String getName() {
			return name;
		}
		public String getNickname() {
			return nickname;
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
		public String getCity_name() {
			return city_name;
		}
		public String getDevice_name() {
			return device_name;
		}
		public String getVerified() {
			return verified;
		}
		public int getEdit_nickname() {
			return edit_nickname;
		}
		public int getSms_power() {
			return sms_power;
		}
		public int getDis_free() {
			return dis_free;
		}
		public int getTest() {
			return test;
		}
		public int getPraise() {
			return praise;
		}
		public int getCheap_car() {
			return cheap_car;
		}
		public int getDiscussion() {
			return discussion;
		}
	}
}
