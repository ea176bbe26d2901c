/*
 * Read-only list entry for a discounted car, holding its own price figures, sale state, region and
 * creation mark, plus nested model and series details. With no setters, fields are assigned only
 * by reflection or deserialization, and any left unset keep Java's default of null, 0 or false.
 */
package cn.com.dordevel.beans;

/**
 * 便宜车。Prices are in 元; create_time is the paging mark sent back as last_record_time.
 */
public class CheapCarBean {

	private String id;
	private String pic;
	private int sale_status;
	private boolean price_plus;
	private int diff_price;
	/**
	 * An int in 元 reaches 2,147,483,647, so a price like 159,800 fits with a wide margin.
	 */
	private int special_price;
	private String region;
	private long create_time;
	private ModelBean model;
	private SeriesBean series;

	public String getId() {
		return id;
	}
	public String getPic() {
		return pic;
	}
	public int getSale_status() {
		return sale_status;
	}
	public boolean isPrice_plus() {
		return price_plus;
	}
	public int getDiff_price() {
		return diff_price;
	}
	public int getSpecial_price() {
		return special_price;
	}
	public String getRegion() {
		return region;
	}
	public long getCreate_time() {
		return create_time;
	}
	public ModelBean getModel() {
		return model;
	}
	public SeriesBean getSeries() {
		return series;
	}

	/**
	 * Not static, so an instance needs an enclosing CheapCarBean and keeps a reference to it; its
	 * int price differs from the String price of CheapCarDetailBaseBean.ModelBean.
	 */
	public class ModelBean {
		private String year;
		private String name;
		private int price;
		private String outer_color;

		public String getYear() {
			return year;
		}
		public String getName() {
			return name;
		}
		public int getPrice() {
			return price;
		}
		public String getOuter_color() {
			return outer_color;
		}
	}

	public class SeriesBean {
		private String name;

		public String getName() {
			return name;
		}
	}
}
