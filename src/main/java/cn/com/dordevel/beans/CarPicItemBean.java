/*
 * Read-only record of one picture: small and big image plus the title and link used when sharing
 * it.
 */
package cn.com.dordevel.beans;

import java.io.Serializable;

/**
 * 一张图片：缩略图、大图及分享信息
 */
public class CarPicItemBean implements Serializable {
	/**
	 * Fixed at 1 so serialized copies still load after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String smallpic;
	private String bigpic;
	private String share_url;
	private String share_title;

	public String getSmallpic() {
		return smallpic;
	}
	public String getBigpic() {
		return bigpic;
	}
	public String getShare_url() {
		return share_url;
	}
	public String getShare_title() {
		return share_title;
	}
}
