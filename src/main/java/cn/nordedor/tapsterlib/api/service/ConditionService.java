/*
 * Form-encoded POST that fetches all conditions; the leading slash resolves the path against the
 * base URL's host, dropping any path that URL has.
 */
package cn.nordedor.tapsterlib.api.service;

import cn.nordedor.tapsterlib.api.model.ApiModel;
import cn.nordedor.tapsterlib.api.model.ConditionApiDataModel;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 获取更新数据
 */
public interface ConditionService {
    @FormUrlEncoded
    @POST("/topdeals/ab/get-condition")
    Call<ApiModel<ConditionApiDataModel>> queryCondition(@FieldMap Map<String,String> data);
}
