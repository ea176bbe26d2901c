/*
 * Extends BaseJsonBean with an inner data bean holding a status flag and a text, both read-only
 * through getters.
 */
package cn.com.dordevel.beans;

public class CheckMethodBean extends BaseJsonBean {

	private CheckMethodDataBean data;

	public CheckMethodDataBean getData() {
		return data;
	}
	
	public class CheckMethodDataBean {

		private boolean status;
		private String text;
		public boolean isStatus() {
			return status;
		}
		public String getText() {
			return text;
		}
	}
}
