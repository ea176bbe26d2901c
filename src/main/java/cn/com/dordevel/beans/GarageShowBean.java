/*
 * A read-only bean for one garage entry: series, model, distance, month, abbreviation, and two
 * string parts, letter and license.
 */
package cn.com.dordevel.beans;

public class GarageShowBean extends BaseJsonBean {
	private GarageShowDataBean data;

	public GarageShowDataBean getData() {
		return data;
	}
	
	public class GarageShowDataBean{
		private SeriesBean series;
		private ModelBean model;
		private String distance;
		private String month;
		private String abbreviation;
		private String license;
		private String letter;
		public SeriesBean getSeries() {
			return series;
		}
		public ModelBean getModel() {
			return model;
		}
		public String getDistance() {
			return distance;
		}
		public String getMonth() {
			return month;
		}
		public String getAbbreviation() {
			return abbreviation;
		}
		/**
		 * Joins the two fields instead of returning license alone: letter "A" and license "12345"
		 * give "A12345". getLetter() returns the prefix by itself.
		 */
		public String getLicense() {
			return letter+license;
		}
		public String getLetter() {
			return letter;
		}
		
	}
	
	public class SeriesBean{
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
	
	public class ModelBean{
		private String id;
		private String name;
		public String getId() {
			return id;
		}
		public String getName() {
			return name;
		}
		
	}

	
}
