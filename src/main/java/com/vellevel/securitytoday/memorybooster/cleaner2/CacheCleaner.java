/*
 * Frees storage in two ways: it deletes a package's external cache and media folders file by file,
 * and it asks the package manager through reflection to free storage, with a system callback
 * marking completion. clearExternalData walks the two folders through deleteRecursively, which
 * checks the mount state again at every level. clearPackageCache shares one lazily created
 * callback object and a fair single-permit semaphore with every other request, and that callback
 * sets the public cleanFinished flag.
 */
package com.vellevel.securitytoday.memorybooster.cleaner2;

import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.vellevel.securitytoday.util.SecurityLog;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Semaphore;

public class CacheCleaner {
    /**
     * Written from the system callback, not by clearPackageCache itself, so it turns true some
     * time after that method has already returned.
     */
    public static boolean cleanFinished = false;

    /**
     * One permit with fair ordering, so callers of clearPackageCache enter the reflective call one
     * at a time in arrival order; the permit is handed back as soon as the call returns, not when
     * the callback fires.
     */
    private static final Semaphore lock = new Semaphore(1, true);

    public static boolean clearExternalData(Context context, String packageName) {
        int version = Build.VERSION.SDK_INT;
        // Below API level 11 nothing is deleted; every path returns false, so the return value
        // cannot tell a caller whether deletion happened.
        if (version >= 11) {
            if (isExternalStorageMounted()) {
                // Delete the app's external cache and media directories
                File externalDataDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + packageName + "/cache");

                if (externalDataDirectory.exists()) {
                    // With deleteParent false the cache folder itself is removed after its
                    // contents, so Android/data/<pkg>/cache disappears along with everything under
                    // it.
                    boolean result = deleteRecursively(externalDataDirectory, false);
                    SecurityLog.debug("externalDataDirectory cache:: " + result);
                }

                // The same variable is reused for the package's media folder, which is emptied and
                // removed the same way.
                externalDataDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/media/" + packageName);
                if (externalDataDirectory.exists()) {
                    boolean result2 = deleteRecursively(externalDataDirectory, false);
                    SecurityLog.debug("externalDataDirectory media:: " + result2);
                }

            } else {
                SecurityLog.debug("External storage is unavailable");
            }
        }

        return false ;
    }

    public static boolean clearPackageCache(Context context, String appPackageName) {
        boolean result = true ;

        // The callback is created on first use and then shared by every request, so all
        // completions set the same flag.
        if(observer == null) {
            observer = new ClearObserver();
        }

        PackageManager pm = context.getPackageManager();
        Class[] argTypes = new Class[]{Long.TYPE, IPackageDataObserver.class};
        // Long.MAX_VALUE asks the system to free as much space as it can by trimming cached data.
        long size =  Long.MAX_VALUE;

        File path = Environment.getDataDirectory();
        if(path == null)
            return false ;

        StatFs stats = new StatFs(path.getAbsolutePath());

        Object[] args = new Object[]{size, observer};

        try {
            lock.acquire();
        } catch (InterruptedException e1) {
            e1.printStackTrace(System.err);
        }

        try {
            // The method is looked up by name with a (long, IPackageDataObserver) signature on the
            // runtime PackageManager class; if it is absent, the permit is returned and the method
            // reports false.
            Method freeStorageAndNotify  = pm.getClass().getMethod("freeStorageAndNotify", argTypes );
            freeStorageAndNotify.setAccessible(true);

            try {
                // Failures inside the invocation are only logged and leave result true; the
                // finally block returns the permit whatever happens.
                freeStorageAndNotify.invoke( pm, size, observer );
            } catch (IllegalArgumentException e) {
                SecurityLog.error(e.getMessage());
            } catch (IllegalAccessException e) {
                SecurityLog.error(e.getMessage());
            } catch (InvocationTargetException e) {
                SecurityLog.error(e.getMessage());
            } finally {
                lock.release();
            }
        } catch (NoSuchMethodException e) {
            lock.release();
            result = false ;
            e.printStackTrace();
        }

        // true means the request was issued, not that space was freed; completion is reported
        // later through cleanFinished.
        return result;
    }


    private static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Deletes children depth-first, then the file itself. It returns false only when external
     * storage is not mounted at some level, and that stops the remaining siblings. A failed
     * delete() is logged but still counts as success, as do null or missing files.
     */
    private static boolean deleteRecursively(File file, boolean deleteParent){
        boolean result = false ;

        if(!isExternalStorageMounted())
            return result;

        if(file == null || !file.exists() || (deleteParent && !file.isDirectory())) {
            result = true ;
            return  result;
        }

        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File childFile : children) {
                    if(!deleteRecursively(childFile, false))
                        return result;
                }
            }
        }

        File mir = file.getAbsoluteFile();
        boolean re = file.delete();
        SecurityLog.debug("20160602 alex path : " + mir.getAbsolutePath() + ", result : " + re);
        result = true ;

        return result;
    }

    private static ClearObserver observer;
    /**
     * Called when the system finishes clearing. Sets cleanFinished; the request already returned
     * the lock permit.
     */
    private static class ClearObserver extends IPackageDataObserver.Stub {
        @Override
        public void onRemoveCompleted(final String packageName, final boolean succeeded) {
            Log.d("CLEAN", packageName + " fileclean is " + succeeded);
            cleanFinished = true ;
        }
    }
}
