/*
 * Read-only response holder; getData() returns the province list, or null when never filled.
 */
package cn.com.dordevel.beans;

import java.util.List;

/**
 * 砍价城市列表: data[InquiryProvinceBean{name, cities[InquiryCityBean]}]
 */
public class SelectInquiryCityBaseBean extends BaseJsonBean {

	private List<InquiryProvinceBean> data;

	public List<InquiryProvinceBean> getData() {
		return data;
	}
}
