/*
 * Response wrapper for editing an entry: data carries id, name, month and distance as strings,
 * plus the same item lists and type array as the add response, readable only through getters.
 */
package cn.com.dordevel.beans;

import java.util.List;

public class KeepCarEditBaseBean extends BaseJsonBean{
	private KeepCarEditDataBean data;

	public KeepCarEditDataBean getData() {
		return data;
	}

	public void setData(KeepCarEditDataBean data) {
		this.data = data;
	}

	public class KeepCarEditDataBean{
		private String id;
		private String month;
		private String name;
		private String distance;
		private List<KeepCarItemBean> mandatory;
		private List<KeepCarItemBean> parts;
		private String[] types;
		/**
		 * There are no setters here, so once filled these values cannot be changed through this
		 * class.
		 */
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
		public List<KeepCarItemBean> getMandatory() {
			return mandatory;
		}
		public List<KeepCarItemBean> getParts() {
			return parts;
		}
		public String[] getTypes() {
			return types;
		}
		
	}
}
