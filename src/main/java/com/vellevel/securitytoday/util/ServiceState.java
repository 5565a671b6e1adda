/*
 * Holds one process-wide ServiceState, created lazily with double-checked locking; the volatile
 * field makes sure other threads see the instance only after it is fully built. The context from
 * the first call goes to initialize, which does nothing, so status and flag start at 0 and the
 * names start empty: isStatusOn and isFlagOn read false, and getComponentName returns null.
 */
package com.vellevel.securitytoday.util;

import android.content.ComponentName;
import android.content.Context;

public class ServiceState {

    private volatile static ServiceState instance;

    private String packageName = "";
    private String className = "";
    private int status = 0;
    private int flag = 0;

    private ServiceState(Context context) {
        initialize(context);
    }

    /**
     * Only the context from the first call is used; contexts passed later are ignored.
     */
    public static ServiceState getInstance(Context context) {
        if (instance == null) {
            synchronized (ServiceState.class) {
                if (instance == null) {
                    instance = new ServiceState(context);
                }
            }
        }
        return instance;
    }

    private void initialize(Context context) {
    }

    public boolean isStatusOn() {
        return (status==1) ? true : false;
    }

    public boolean isFlagOn() {
        return (flag==1) ? true : false;
    }

    public ComponentName getComponentName() {
        if (packageName.equals("") || className.equals(""))
            return null;

        return new ComponentName(packageName, className);
    }
}
