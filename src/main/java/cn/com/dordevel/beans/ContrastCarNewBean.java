package cn.com.dordevel.beans;

/**
 * No code reads the fields of this list item, so none are declared.
 */
public class ContrastCarNewBean {
}
