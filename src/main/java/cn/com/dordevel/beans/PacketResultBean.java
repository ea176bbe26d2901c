/*
 * Result holder for grabbing a red packet: getData() returns a non-static inner bean with tips
 * text and an int status.
 */
package cn.com.dordevel.beans;

/**
 * 抢红包的结果：status 0-3 对应不同的提示图，tips 为提示文字。
 */
public class PacketResultBean extends BaseJsonBean {

	private PacketResultDataBean data;

	public PacketResultDataBean getData() {
		return data;
	}

	public class PacketResultDataBean {
		private String tips;
		private int status;

		public String getTips() {
			return tips;
		}
		public int getStatus() {
			return status;
		}
	}
}
