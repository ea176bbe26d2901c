/*
 * Persists session settings (access token, device token and name, user id, server path) in the
 * private preferences file tapsterlib, and each setter commits synchronously.
 */
package cn.nordedor.tapsterlib.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtil {

    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    String fileName="tapsterlib";
    public SharePreferenceUtil(Context context) {
        sp = context.getSharedPreferences(fileName, context.MODE_PRIVATE);
        editor = sp.edit();
    }

    public void setAccessToken(String accessToken) {
        // Each key repeats its setter's name; renaming one orphans values already saved under the
        // old key.
        editor.putString("setAccessToken", accessToken);
        editor.commit();
    }



    public String getAccessToken() {
        return sp.getString("setAccessToken", null);
    }

    public void setDeviceToken(String deviceToken) {
        editor.putString("setDeviceToken", deviceToken);
        editor.commit();
    }




    public String getDeviceToken() {
        return sp.getString("setDeviceToken", null);
    }

    public void setDeviceName(String deviceName) {
        editor.putString("setDeviceName", deviceName);
        editor.commit();
    }
    public String getDeviceName() {
        return sp.getString("setDeviceName", null);
    }
    public void setUserId(int userId) {
        editor.putInt("setUserId", userId);
        editor.commit();
    }

    public String getServerPath()
    {
        return sp.getString("setServerPath", null);
    }

    public void setServerPath(String path) {
        editor.putString("setServerPath", path);
        editor.commit();
    }

    public void clear()
    {
        // Removes every stored setting in this file, including the user id and the server path.
        editor.clear();
        editor.commit();
    }




    public int getUserId() {

        // Integer.MIN_VALUE signals that no user id has been stored.
        return sp.getInt("setUserId", Integer.MIN_VALUE);
    }
}
