/*
 * Response holder for the send-red-packet form. data carries the balance as a double, a sales
 * count, the selectable titles and two option groups, each group with its own show flag. Title
 * pairs an int id with a name. Option pairs a name with a string value and is shared by the
 * receive and time groups.
 */
package cn.com.dordevel.beans;

import java.util.List;

/**
 * 发红包页面的数据：余额、销售人数、红包标题，以及“谁可以领”和“领取时间”的选项。
 */
public class SendRedPacketBaseBean extends BaseJsonBean {

	private SendRedPacketBean data;

	public SendRedPacketBean getData() {
		return data;
	}

	public class SendRedPacketBean {
		private double cashes;
		private int sales_count;
		private List<Title> titles;
		private boolean receive_show;
		private List<Option> receive_lists;
		private boolean time_show;
		private List<Option> time_lists;

		public double getCashes() {
			return cashes;
		}
		public int getSales_count() {
			return sales_count;
		}
		public List<Title> getTitles() {
			return titles;
		}
		public boolean isReceive_show() {
			return receive_show;
		}
		public List<Option> getReceive_lists() {
			return receive_lists;
		}
		public boolean isTime_show() {
			return time_show;
		}
		public List<Option> getTime_lists() {
			return time_lists;
		}
	}

	public class Title {
		private int id;
		private String name;

		public int getId() {
			return id;
		}
		public String getName() {
			return name;
		}
	}

	public class Option {
		private String name;
		private String value;

		public String getName() {
			return name;
		}
		public String getValue() {
			return value;
		}
	}
}
