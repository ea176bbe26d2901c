package cn.com.dordevel.beans;

import java.util.List;

/**
 * Field names mirror the keys in the sample payload below, e.g. model_id holds "123".
 */
public class MyFollowCarBean extends BaseJsonBean {

	/**
	 * "data": [ { "model_id":"123", "img_url": "...jpg", "name": "宝马X1 2011
	 * 款" }, { "model_id":"456", "img_url": "...jpg", "name": "宝马X1 2012 款" }, ]
	 */

	private List<MyFollowCarItem> data;

	public List<MyFollowCarItem> getData() {
		return data;
	}

	
}
