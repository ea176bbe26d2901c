/*
 * Keeps string key/value pairs in a private preferences file that is separate from the other
 * preferences helper, and writes each change synchronously through one editor created in the
 * constructor.
 */
package cn.nordedor.tapsterlib.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ConditionDao {

    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    String fileName="tapsterlib_condition";
    public ConditionDao(Context context) {
        sp=context.getSharedPreferences(fileName,Context.MODE_PRIVATE);
        editor=sp.edit();
    }

    public boolean put(String key,String value)
    {
        editor.putString(key,value);
        return editor.commit();
    }

    public String get(String key)
    {
        // Null means the key was never stored or has been cleared.
        return sp.getString(key,null);
    }

    public void clear()
    {
        editor.clear();
        editor.commit();
    }

}
