/*
 * One key/value condition pair, saved as given into the condition store.
 */
package cn.nordedor.tapsterlib.api.model;

public class ConditionResultModel {
    public String key;
    public String value;
}
