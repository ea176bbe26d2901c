/*
 * Read-only user record; name and real_name are separate fields, and nothing here chooses between
 * them.
 */
package cn.com.dordevel.beans;

/**
 * 讨论中的用户。
 */
public class DiscussUserBean {

	private String id;
	private String name;
	private String real_name;
	private String avatar;

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getReal_name() {
		return real_name;
	}
	public String getAvatar() {
		return avatar;
	}
}
