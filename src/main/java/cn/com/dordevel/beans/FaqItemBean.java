/*
 * Serializable question entry pairing a text id with its question, readable only through getters.
 */
package cn.com.dordevel.beans;

import java.io.Serializable;

/**
 * 常见问题的一项。
 */
public class FaqItemBean implements Serializable {

	private String faq_id;
	private String question;

	public String getFaq_id() {
		return faq_id;
	}
	public String getQuestion() {
		return question;
	}
}
