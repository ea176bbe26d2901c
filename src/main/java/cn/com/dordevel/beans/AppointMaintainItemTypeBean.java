/*
 * Groups maintenance items under a type code. Both fields have setters, so callers build these
 * groups themselves.
 */
package cn.com.dordevel.beans;

import java.util.List;

/**
 * 预约保养：项目分组，type 1 推荐项目，2 自选项目
 */
public class AppointMaintainItemTypeBean {
	private int type;
	private List<AppointMaintainItemBean> items;

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public List<AppointMaintainItemBean> getItems() {
		return items;
	}
	public void setItems(List<AppointMaintainItemBean> items) {
		// The list is stored by reference, so later changes to the caller's list also show up
		// here.
		this.items = items;
	}
}
