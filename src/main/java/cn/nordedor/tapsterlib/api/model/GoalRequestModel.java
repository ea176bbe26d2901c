/*
 * Goal submission request: the base fields plus the event name set by logEvent.
 */
package cn.nordedor.tapsterlib.api.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

/**
 *  http.post("/topdeals/ab/submit").complete()   提交统计事件
 */
public class GoalRequestModel extends BaseRequestModel {

    /**
     * 事件名（goal）
     */
    @SerializedName("goal")
    public String name;

    public GoalRequestModel(Context con) {
        super(con);
    }
}
