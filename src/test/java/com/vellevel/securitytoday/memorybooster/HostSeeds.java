package com.vellevel.securitytoday.memorybooster;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Debug;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import com.vellevel.securitytoday.base.database.DatabaseHelper;
import com.vellevel.securitytoday.base.event.MainThreadBus;
import com.vellevel.securitytoday.base.event.Slot;
import com.vellevel.securitytoday.base.state.ResultHolder;
import com.vellevel.securitytoday.batterysaver.manager.ExceptionWhitelist;
import com.vellevel.securitytoday.memorybooster.cleaner.ProcessCleaner;
import com.vellevel.securitytoday.util.Task;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the Robolectric host holds for the booster, battery and clean jobs: installed apps with
 * their sizes, running processes with their memory; the apps the host was asked to kill.
 */
public final class HostSeeds {

    /** The host's per-process memory (ActivityManager has no Robolectric store for it). */
    @Implements(ActivityManager.class)
    public static class ProcessMemory extends ShadowActivityManager {
        static final Map<Integer, int[]> KB = new HashMap<>();
        public static final List<String> KILLED = new ArrayList<>();

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                int[] kb = KB.get(pids[i]);
                if (kb != null) {
                    infos[i].dalvikPss = kb[0];
                    infos[i].dalvikPrivateDirty = kb[1];
                }
            }
            return infos;
        }

        @Implementation
        @Override
        protected void killBackgroundProcesses(String packageName) {
            KILLED.add(packageName);
        }
    }

    private static final List<ActivityManager.RunningAppProcessInfo> RUNNING = new ArrayList<>();

    private HostSeeds() {
    }

    /** Forgets the singletons of earlier tests (they keep the first caller's context). */
    public static Application reset() {
        RUNNING.clear();
        ProcessMemory.KB.clear();
        ProcessMemory.KILLED.clear();
        ReflectionHelpers.setStaticField(ProcessCleaner.class, "instance", null);
        ReflectionHelpers.setStaticField(ProcessCleaner.class, "lastScanTime", 0L);
        ReflectionHelpers.setStaticField(ExceptionWhitelist.class, "instance", null);
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(ResultHolder.class, "instance", null);
        // the app-lock watcher's stop that the process start sends
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        return RuntimeEnvironment.getApplication();
    }

    /** An installed app (flags: ApplicationInfo.FLAG_*) with its storage sizes in bytes. */
    public static void install(String packageName, int flags, long cache, long externalCache, long externalMedia) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags | ApplicationInfo.FLAG_INSTALLED;
        PackageStats stats = new PackageStats(packageName);
        stats.cacheSize = cache;
        stats.externalCacheSize = externalCache;
        stats.externalMediaSize = externalMedia;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(info, stats);
    }

    /** A running process (package = name up to ':') using pssKb, privateDirtyKb of memory. */
    public static void run(int pid, String processName, int pssKb, int privateDirtyKb) {
        RUNNING.add(new ActivityManager.RunningAppProcessInfo(processName, pid, null));
        ProcessMemory.KB.put(pid, new int[]{pssKb, privateDirtyKb});
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(new ArrayList<>(RUNNING));
    }

    /** Runs the main looper until done (the jobs work on their own threads and post back). */
    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        if (!done.call()) {
            throw new AssertionError("timed out");
        }
    }

    /** A touch on the view, then drawn frames until its ripple (400 ms) has run and clicked. */
    public static void press(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        View root = view.getRootView();
        for (int i = 0; i < 60; i++) {
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** The accessibility service's end of a run (action 1/2 battery, 3 cache) with the stopped apps. */
    public static void serviceEnded(int action, String... packages) {
        ArrayList<Task> tasks = new ArrayList<>();
        for (String packageName : packages) {
            Task task = new Task(RuntimeEnvironment.getApplication(), packageName) {
                @Override public boolean process(AccessibilityNodeInfo rootNode, int attempts) {
                    return true;
                }

                @Override public void stop() {
                }

                @Override public void finish() {
                }

                @Override public void start() {
                }
            };
            task.setProgress(2);
            tasks.add(task);
        }
        Slot slot = Slot.create();
        slot.setPriority(action);
        slot.setIndex(2);
        slot.setPayload(tasks);
        MainThreadBus.getInstance().post(slot);
    }
}
