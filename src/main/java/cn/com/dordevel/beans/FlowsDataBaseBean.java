/*
 * Holds, in data, a list of FlowDataBean, with no setter.
 */
package cn.com.dordevel.beans;

import java.util.List;

/**
 * 获取用户分享流程数据
 * @ClassName: FlowsDataBaseBean
 */
public class FlowsDataBaseBean extends BaseJsonBean{

	private List<FlowDataBean> data;

	public List<FlowDataBean> getData() {
		return data;
	}
	
}
