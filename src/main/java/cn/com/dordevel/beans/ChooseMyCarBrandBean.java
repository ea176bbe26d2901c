package cn.com.dordevel.beans;

/**
 * 选择我的车：品牌。pinyin is copied from the group key by the caller.
 */
public class ChooseMyCarBrandBean {

	private String id;
	private String name;
	private String logo;
	private String pinyin;

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getLogo() {
		return logo;
	}
	public String getPinyin() {
		return pinyin;
	}
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
}
