/*
 * Wraps the reply to a send-code request: whether the user already exists and a message text.
 */
package cn.com.dordevel.beans;

public class SendCodeBean extends BaseJsonBean {

	private SendCodeDataBean data;

	public SendCodeDataBean getData() {
		return data;
	}

	public void setData(SendCodeDataBean data) {
		this.data = data;
	}

	public class SendCodeDataBean {
		/**
		 * Primitive, so it reads false when the value was never filled in.
		 */
		private boolean user_exist;
		private String message;

		/**
		 * Uses the get prefix for a boolean, so the property name is user_exist.
		 */
		public boolean getUser_exist() {
			return user_exist;
		}

		public void setUser_exist(boolean user_exist) {
			this.user_exist = user_exist;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}
	}
}
