package android.support.v13.app;

import android.app.Fragment;

/**
 * Stand-in for support-v13's FragmentCompat (no 28.0.0 on Maven Central): on every API level the
 * app runs on, android.app.Fragment has these methods itself.
 */
public class FragmentCompat {
    public static void setMenuVisibility(Fragment fragment, boolean visible) {
        fragment.setMenuVisibility(visible);
    }

    public static void setUserVisibleHint(Fragment fragment, boolean visible) {
        fragment.setUserVisibleHint(visible);
    }
}
