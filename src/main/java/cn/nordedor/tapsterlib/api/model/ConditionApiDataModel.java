package cn.nordedor.tapsterlib.api.model;

import java.util.List;

/**
 * Shape of the data object in the condition reply. Gson matches these field names exactly.
 */
public class ConditionApiDataModel {

    /**
     * 分组策略码
     */
    public String device_name;

    /**
     * 分组数据
     * 例如：[{"key" : "分组码","value" : "策略名称"},{"key" : "分组码","value" : "策略名称"},...]
     */
    public List<ConditionResultModel> list;
}
