/*
 * Wraps a list of KeepCarDataBean records, each with an id, month, name, distance and a checked
 * flag.
 */
package cn.com.dordevel.beans;

import java.util.List;

/**
 * 养车记录列表
 */
public class KeepCarBaseBean extends BaseJsonBean {
	private List<KeepCarDataBean> data;

	public List<KeepCarDataBean> getData() {
		return data;
	}

	public class KeepCarDataBean {
		private String id;
		private String month;
		private String name;
		private String distance;
		/**
		 * The only field with a setter, so it is the one value callers can change after the list
		 * is populated, for example to track a selection.
		 */
		private boolean checked;

		public String getId() {
			return id;
		}
		public String getMonth() {
			return month;
		}
		public String getName() {
			return name;
		}
		public String getDistance() {
			return distance;
		}
		public boolean isChecked() {
			return checked;
		}
		public void setChecked(boolean checked) {
			this.checked = checked;
		}
	}
}
