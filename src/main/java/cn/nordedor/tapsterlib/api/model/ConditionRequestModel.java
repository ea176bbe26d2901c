/*
 * Condition query request that sends only the base token and device name fields.
 */
package cn.nordedor.tapsterlib.api.model;

import android.content.Context;

/**
 *  http.post("/topdeals/ab/get-condition").complete()   获取更新数据
 */
public class ConditionRequestModel extends BaseRequestModel {
    public ConditionRequestModel(Context con) {
        super(con);
    }
}
