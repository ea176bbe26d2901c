/*
 * Common request fields filled from preferences whenever a request is built, so each request
 * carries the current access token and device name; toMap turns them into the form fields the
 * services post.
 */
package cn.nordedor.tapsterlib.api.model;

import android.content.Context;

import cn.nordedor.tapsterlib.util.ObjectUtil;
import cn.nordedor.tapsterlib.util.SharePreferenceUtil;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class BaseRequestModel {
    /**
     * 授权码
     */
    @SerializedName("access_token")
    public String accessToken = null;

    /**
     * 移动设备自动生成的设备名称
     */
    @SerializedName("device_name")
    public String device_name = null;

    protected BaseRequestModel(Context context) {
        SharePreferenceUtil sharePreferenceUtil = new SharePreferenceUtil(context);
        accessToken = sharePreferenceUtil.getAccessToken();
        device_name = sharePreferenceUtil.getDeviceName();

        // An empty stored name is treated the same as no name.
        if (device_name == null || device_name.isEmpty()) {
            device_name = null;
        }
    }

    public Map<String,String> toMap() {
        return ObjectUtil.toMap(this);
    }
}
