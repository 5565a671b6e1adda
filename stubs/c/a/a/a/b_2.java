package c.a.a.a;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Stand-in for one of recyclerview-animators' item animators (jp.wasabeef, not served for the
 * support library), under the short name its callers use. Which effect it had is not known: rows
 * fade in and out through the support DefaultItemAnimator, over the durations the callers set.
 */
public class b_2 extends DefaultItemAnimator {
}
