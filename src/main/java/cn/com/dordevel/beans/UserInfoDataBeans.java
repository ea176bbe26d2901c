/*
 * Read-only response holder for edited profile data: nick, avatar and gender, all text, held in a
 * non-static inner bean.
 */
package cn.com.dordevel.beans;

/**
 * 修改用户资料的返回。
 */
public class UserInfoDataBeans extends BaseJsonBean {

	private UserInfoDataBean data;

	public UserInfoDataBean getData() {
		return data;
	}

	public class UserInfoDataBean {
		private String nick;
		private String avatar;
		/**
		 * Text, so no fixed set of values is enforced here.
		 */
		private String gender;

		public String getNick() {
			return nick;
		}
		public String getAvatar() {
			return avatar;
		}
		public String getGender() {
			return gender;
		}
	}
}
