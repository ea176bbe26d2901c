package cn.com.dordevel.beans;

import java.io.Serializable;

/**
 * 城市。A regions row, filled by DBHelper.getCities: ancetry_depth 1 is a province or a
 * municipality (is_capital 1), 2 a city. Returned to callers as the Serializable extra "result".
 */
public class CityBean implements Serializable {

	private int id;
	private String name;
	private String code;
	private String ancetry;
	private int ancetry_depth;
	private String letter;
	private int is_capital;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getAncetry() {
		return ancetry;
	}
	public void setAncetry(String ancetry) {
		this.ancetry = ancetry;
	}
	public int getAncetry_depth() {
		return ancetry_depth;
	}
	public void setAncetry_depth(int ancetry_depth) {
		this.ancetry_depth = ancetry_depth;
	}
	public String getLetter() {
		return letter;
	}
	public void setLetter(String letter) {
		this.letter = letter;
	}
	public int getIs_capital() {
		return is_capital;
	}
	public void setIs_capital(int is_capital) {
		this.is_capital = is_capital;
	}
}
