package cn.com.dordevel.beans;

/**
 * 保养项目。require is set by the caller: true for mandatory items, false for optional parts.
 */
public class KeepCarItemBean {

	private String id;
	private String name;
	private boolean require;
	private boolean checked;

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public boolean isRequire() {
		return require;
	}
	public void setRequire(boolean require) {
		this.require = require;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
