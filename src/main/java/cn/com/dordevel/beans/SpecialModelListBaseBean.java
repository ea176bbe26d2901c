/*
 * Wraps a response whose data is a list of SpecialModelBean entries.
 */
package cn.com.dordevel.beans;

import java.util.ArrayList;

public class SpecialModelListBaseBean extends BaseJsonBean {
	private ArrayList<SpecialModelBean> data;
	
	public ArrayList<SpecialModelBean> getData() {
		return data;
	}
}
