package cn.nordedor.tapsterlib.api.model;

import java.util.List;

/**
 * Same fields as ConditionApiDataModel, on top of result and data inherited from BaseApiModel.
 */
public class ConditionApiModel extends BaseApiModel {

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
