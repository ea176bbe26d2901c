/*
 * Holds, in data, a list of garage entries. Each entry has an id, a SeriesBean, a ModelBean, month
 * and license strings, and a checked flag, which is the only field with a setter.
 */
package cn.com.dordevel.beans;

import java.io.Serializable;
import java.util.List;

public class GarageBaseBean extends BaseJsonBean {

	private List<GarageDataBean> data;

	public List<GarageDataBean> getData() {
		return data;
	}

	/**
	 * This class and the two below are non-static inner classes, so each instance keeps a hidden
	 * reference to its enclosing GarageBaseBean.
	 */
	public class SeriesBean implements Serializable{
		private static final long serialVersionUID = -472082011507045334L;
		private String id;
		private String name;
		private String pic;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getPic() {
			return pic;
		}
	}

	public class ModelBean implements Serializable{
		private static final long serialVersionUID = 6838726775656240437L;
		private String id;
		private String full_name;

		public String getId() {
			return id;
		}

		public String getFull_name() {
			return full_name;
		}
	}

	public class GarageDataBean implements Serializable{

		private static final long serialVersionUID = -4743361663232485462L;
		private String id;
		private SeriesBean series;
		private ModelBean model;
		private String month;
		private String license;
		/**
		 * Changed only through setChecked; every other field of the entry is read-only from
		 * outside.
		 */
		private boolean checked;

		public String getId() {
			return id;
		}

		public SeriesBean getSeries() {
			return series;
		}

		public ModelBean getModel() {
			return model;
		}

		public String getMonth() {
			return month;
		}

		public String getLicense() {
			return license;
		}

		public boolean isChecked() {
			return checked;
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}

	}

}
