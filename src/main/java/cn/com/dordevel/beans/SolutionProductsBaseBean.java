/*
 * Wraps a response whose data is a plain list of strings.
 */
package cn.com.dordevel.beans;

import java.util.ArrayList;

public class SolutionProductsBaseBean extends BaseJsonBean {
	private ArrayList<String> data;
	
	public ArrayList<String> getData() {
		return data;
	}
}
