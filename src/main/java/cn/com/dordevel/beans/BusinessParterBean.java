/*
 * Adds no members; carries only the inherited result, code and message.
 */
package cn.com.dordevel.beans;

public class BusinessParterBean extends BaseJsonBean {
}
