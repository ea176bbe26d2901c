/*
 * A wrapper whose data is an ArrayList of UserTagsBean, read-only.
 */
package cn.com.dordevel.beans;

import java.util.ArrayList;

public class GetUserTagsBaseBean extends BaseJsonBean{

	private ArrayList<UserTagsBean> data;

	public ArrayList<UserTagsBean> getData() {
		return data;
	}
	
}
