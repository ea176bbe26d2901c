/*
 * Serializable, read-only record of one series in the inquiry history, with its id, name, logo and
 * a list of per-model maps.
 */
package cn.com.dordevel.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 询价历史的一个车系；models 每项含 model_id、model_name、model_info
 */
public class QueryHistoryBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String series_id;
	private String series_name;
	private String series_logo;
	/**
	 * ArrayList and HashMap are both Serializable, so the bean serializes only if every map value
	 * does too.
	 */
	private ArrayList<HashMap<String, Object>> models;

	public String getSeries_id() {
		return series_id;
	}
	public String getSeries_name() {
		return series_name;
	}
	public String getSeries_logo() {
		return series_logo;
	}
	public ArrayList<HashMap<String, Object>> getModels() {
		return models;
	}
}
