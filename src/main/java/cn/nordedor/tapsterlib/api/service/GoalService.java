/*
 * Form-encoded POST that submits one goal event, resolved against the base URL's host like the
 * condition call.
 */
package cn.nordedor.tapsterlib.api.service;

import cn.nordedor.tapsterlib.api.model.GoalApiModel;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 提交统计事件
 */
public interface GoalService {
    @FormUrlEncoded
    @POST("/topdeals/ab/submit")
    Call<GoalApiModel> submitGoal(@FieldMap Map<String,String> data);
}
