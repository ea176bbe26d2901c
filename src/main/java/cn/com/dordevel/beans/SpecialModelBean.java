/*
 * Read-only special-car entry with an id, title, picture, sale status, text prices, region,
 * expiry, a long creation time and two small nested beans for model and series. The nested
 * ModelBean and SeriesBean are non-static inner classes. Inside this class, SeriesBean means the
 * inner class, not the top-level SeriesBean in the same package.
 */
package cn.com.dordevel.beans;

/**
 * 特价车。sale_status 1 is on sale; create_time is the paging mark sent back as last_record_time.
 */
public class SpecialModelBean {

	private String id;
	private String title;
	private String pic;
	/**
	 * Only the value 1 has a stated meaning; nothing here checks for any other value.
	 */
	private int sale_status;
	/**
	 * Text price, unlike the int special_price in SpecialCarDetailBaseBean.
	 */
	private String special_price;
	private boolean price_plus;
	private String diff_price;
	private String region;
	private String expire_time;
	private long create_time;
	private ModelBean model;
	private SeriesBean series;

	public String getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getPic() {
		return pic;
	}
	public int getSale_status() {
		return sale_status;
	}
	public String getSpecial_price() {
		return special_price;
	}
	public boolean isPrice_plus() {
		return price_plus;
	}
	public String getDiff_price() {
		return diff_price;
	}
	public String getRegion() {
		return region;
	}
	public String getExpire_time() {
		return expire_time;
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

	public class ModelBean {
		private String year;
		private String name;

		public String getYear() {
			return year;
		}
		public String getName() {
			return name;
		}
	}

	public class SeriesBean {
		private String name;

		public String getName() {
			return name;
		}
	}
}
