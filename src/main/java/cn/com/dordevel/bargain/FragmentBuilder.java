package cn.com.dordevel.bargain;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Builds a fragment of the given class through its public no-argument constructor and hands it the
 * arguments, which may be null.
 */
public class FragmentBuilder {

    public static <T extends Fragment> T getFragment(Class<T> clazz, Bundle arguments) {
        try {
            T fragment = clazz.newInstance();
            if (arguments != null) {
                fragment.setArguments(arguments);
            }
            return fragment;
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
