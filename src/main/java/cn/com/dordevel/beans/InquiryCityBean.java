package cn.com.dordevel.beans;

import java.io.Serializable;

/**
 * 询价城市。id and name come from DBHelper.getProvinceAndCities; type and the counts are added
 * from the city check before it is returned as the Serializable extra "result".
 */
public class InquiryCityBean implements Serializable {

	private String id;
	private String name;
	private String type;
	private int dealer_cnt;
	private int sales_cnt;
	private int verify_sales_cnt;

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
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getDealer_cnt() {
		return dealer_cnt;
	}
	public void setDealer_cnt(int dealer_cnt) {
		this.dealer_cnt = dealer_cnt;
	}
	public int getSales_cnt() {
		return sales_cnt;
	}
	public void setSales_cnt(int sales_cnt) {
		this.sales_cnt = sales_cnt;
	}
	public int getVerify_sales_cnt() {
		return verify_sales_cnt;
	}
	public void setVerify_sales_cnt(int verify_sales_cnt) {
		this.verify_sales_cnt = verify_sales_cnt;
	}
}
