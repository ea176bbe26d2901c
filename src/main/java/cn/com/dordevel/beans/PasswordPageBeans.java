/*
 * Wraps one int flag; getData() is null until data is assigned, and reading the flag through it
 * then throws NullPointerException.
 */
package cn.com.dordevel.beans;

public class PasswordPageBeans extends BaseJsonBean {

	/**
	 * "data":{"need_old_password":1} 是否需要旧密码 1或者非0需要
	 */

	private PasswordDataBean data;

	public PasswordDataBean getData() {
		return data;
	}
	
	public class PasswordDataBean {
		private int need_old_password;

		public int getNeed_old_password() {
			return need_old_password;
		}
	}
}
