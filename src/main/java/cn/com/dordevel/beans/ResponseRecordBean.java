/*
 * Response holder for the reply record of a plan: data gives the reply list and two Person
 * records, one for the salesperson and one for the user. The same Person type serves both sides,
 * and is_own on each Response tells which side wrote it. All members are read-only getters.
 */
package cn.com.dordevel.beans;

import java.util.List;

/**
 * 方案的回复记录：销售与用户双方的往来。
 */
public class ResponseRecordBean extends BaseJsonBean {

	private ResponseRecordDataBean data;

	public ResponseRecordDataBean getData() {
		return data;
	}

	public class ResponseRecordDataBean {
		/**
		 * Kept in the order received; nothing here sorts it.
		 */
		private List<Response> response_list;
		private Person sales;
		private Person user;

		public List<Response> getResponse_list() {
			return response_list;
		}
		public Person getSales() {
			return sales;
		}
		public Person getUser() {
			return user;
		}
	}

	/** is_own 为 0 时是销售的回复，否则是自己的。 */
	public class Response {
		private String created_at;
		private String description;
		private int is_own;
		private String message;

		public String getCreated_at() {
			return created_at;
		}
		public String getDescription() {
			return description;
		}
		public int getIs_own() {
			return is_own;
		}
		public String getMessage() {
			return message;
		}
	}

	public class Person {
		private String avatar;
		private String nickname;

		public String getAvatar() {
			return avatar;
		}
		public String getNickname() {
			return nickname;
		}
	}
}
