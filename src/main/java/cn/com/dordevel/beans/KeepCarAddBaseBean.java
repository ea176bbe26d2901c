/*
 * Response wrapper whose data holds a first flag, two lists of KeepCarItemBean and an array of
 * type strings, all readable and replaceable through setters.
 */
package cn.com.dordevel.beans;

import java.util.List;

public class KeepCarAddBaseBean extends BaseJsonBean{
	private KeepCarAddDataBean data;

	public KeepCarAddDataBean getData() {
		return data;
	}

	public void setData(KeepCarAddDataBean data) {
		this.data = data;
	}
	public class KeepCarAddDataBean{
		private boolean first ;
		private List<KeepCarItemBean> mandatory;
		private List<KeepCarItemBean> parts;
		/**
		 * The array is returned and stored as is, with no copy on get or set, so changes made
		 * through the returned reference show up in this bean.
		 */
		private String[] types;
		public boolean isFirst() {
			return first;
		}
		public void setFirst(boolean first) {
			this.first = first;
		}
		public List<KeepCarItemBean> getMandatory() {
			return mandatory;
		}
		public void setMandatory(List<KeepCarItemBean> mandatory) {
			this.mandatory = mandatory;
		}
		public List<KeepCarItemBean> getParts() {
			return parts;
		}
		public void setParts(List<KeepCarItemBean> parts) {
			this.parts = parts;
		}
		public String[] getTypes() {
			return types;
		}
		public void setTypes(String[] types) {
			this.types = types;
		}
	}
}
