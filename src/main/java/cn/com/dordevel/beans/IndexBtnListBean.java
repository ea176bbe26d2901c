/*
 * A serializable description of one index button: image, md5 value, title, login flag, link and
 * default type.
 */
package cn.com.dordevel.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

public class IndexBtnListBean implements Serializable {

	private static final long serialVersionUID = 1078708157353820988L;
	private String btn_img;// 按钮图片（全路径）
	/**
	 * Gson reads the JSON key img_md5 into btn_md5; by default the other fields use their own
	 * names as keys.
	 */
	@SerializedName("img_md5")
	private String btn_md5;//md5标识
	private String btn_title;// 按钮标题
	private boolean is_login;// 是否需要登录
	private String link_url;// 跳转路径
	/**
	 * Reads 0 until set.
	 */
	private int defaultType;// 默认类型

	public String getBtn_img() {
		return btn_img;
	}

	public void setBtn_img(String btn_img) {
		this.btn_img = btn_img;
	}

	public String getBtn_md5() {
		// Never returns null: a null, empty or whitespace-only value such as "  " comes back as
		// "", and any other value comes back unchanged.
		return StringUtils.isNotBlank(btn_md5)?btn_md5:"";
	}

	public void setBtn_md5(String btn_md5) {
		this.btn_md5 = btn_md5;
	}

	public String getBtn_title() {
		return btn_title;
	}

	public void setBtn_title(String btn_title) {
		this.btn_title = btn_title;
	}

	public boolean isIs_login() {
		return is_login;
	}

	public void setIs_login(boolean is_login) {
		this.is_login = is_login;
	}

	public String getLink_url() {
		return link_url;
	}

	public void setLink_url(String link_url) {
		this.link_url = link_url;
	}

	public int getDefaultType() {
		return defaultType;
	}

	public void setDefaultType(int defaultType) {
		this.defaultType = defaultType;
	}

}
