/*
 * Holds one row of a contrast list: model details as strings plus a type code, selected and
 * checked flags and an optional title. It is built either empty or from a CarModelsIntentBean with
 * a given type code, and after that its fields change only through setters.
 */
package cn.com.dordevel.beans;

public class ContrastItemBean {
	
	/**
	 * Type codes stored in _type: codes 0 to 3 name element kinds and 4 and 5 name section kinds,
	 * and nothing here rejects other values.
	 */
	public static final int TYPE_ELEMENT_PRIMARY = 0;
	public static final int TYPE_ELEMENT_CONTRAST = 1;
	public static final int TYPE_ELEMENT_SERIES = 2;
	public static final int TYPE_ELEMENT_RECOMMEND = 3;
	public static final int TYPE_SECTION_SERIES = 4;
	public static final int TYPE_SECTION_RECOMMEND = 5;

	private String id;
	private String name;
	private String year;
	private String price;
	private String series_name;
	private String pic;
	private int _type;
	private boolean _selected;
	private boolean _checked;
	private String _title;
	
	public ContrastItemBean() {
		
	}
	
	/**
	 * Starts selected and unchecked; _title is left null.
	 */
	public ContrastItemBean(CarModelsIntentBean modelsIntentBean, int type) {
		id = modelsIntentBean.getModelsId();
		name = modelsIntentBean.getModelsName();
		year = modelsIntentBean.getYear();
		// String.valueOf turns the price into text, so this field holds a String whatever type the
		// source returns.
		price = String.valueOf(modelsIntentBean.getPrice());
		series_name = modelsIntentBean.getSeriesName();
		pic = modelsIntentBean.getLogo();
		
		_type = type;
		_selected = true;
		_checked = false;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getYear() {
		return year;
	}
	public void setYear(String year) {
		this.year = year;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getSeries_name() {
		return series_name;
	}
	public void setSeries_name(String series_name) {
		this.series_name = series_name;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public int get_type() {
		return _type;
	}
	public void set_type(int _type) {
		this._type = _type;
	}
	public boolean is_selected() {
		return _selected;
	}
	public void set_selected(boolean _selected) {
		this._selected = _selected;
	}
	public boolean is_checked() {
		return _checked;
	}
	public void set_checked(boolean _checked) {
		this._checked = _checked;
	}

	public String get_title() {
		return _title;
	}

	public void set_title(String _title) {
		this._title = _title;
	}
	
}
