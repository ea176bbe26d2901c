package cn.com.dordevel.beans;

/**
 * 提现记录。date is a unix time in seconds; money in 元.
 */
public class BackRecordBean {

	private String id;
	private String status_desc;
	private int status;
	private double money;
	private long date;

	public String getId() {
		return id;
	}
	public String getStatus_desc() {
		return status_desc;
	}
	public int getStatus() {
		return status;
	}
	public double getMoney() {
		return money;
	}
	public long getDate() {
		return date;
	}
}
