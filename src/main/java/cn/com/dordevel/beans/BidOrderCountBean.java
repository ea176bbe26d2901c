/*
 * Adds only a data array of strings, returned as the same array.
 */
package cn.com.dordevel.beans;

public class BidOrderCountBean extends BaseJsonBean {
	
	private String[] data;

	public String[] getData() {
		return data;
	}
	
}
