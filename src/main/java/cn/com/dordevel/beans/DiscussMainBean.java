/*
 * Read-only topic record with content, participant count, time text and a nested author, all
 * reached through getters only.
 */
package cn.com.dordevel.beans;

/**
 * 讨论列表的一条。time is the paging mark sent back as lasttime.
 */
public class DiscussMainBean {

	private String id;
	private String content;
	/**
	 * An int count, kept at 0 when the data omits it.
	 */
	private int in_user_cnt;
	private String time;
	private DiscussUserBean user;

	public String getId() {
		return id;
	}
	public String getContent() {
		return content;
	}
	public int getIn_user_cnt() {
		return in_user_cnt;
	}
	public String getTime() {
		return time;
	}
	public DiscussUserBean getUser() {
		return user;
	}
}
