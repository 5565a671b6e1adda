package com.vellevel.securitytoday;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric (not a Surefire test: its name matches no include pattern).
 * mvn -B -q test -Dtest=LaunchApp [-Dactivity=.settings.Setting] [-Dextras=key=value,...]
 *     [-Dclick=id_name,...] [-Dpng=target/screen.png]
 * Without -Dactivity it starts the launcher of the manifest. An activity that the shown one
 * starts is followed. It prints the text and id name of every shown TextView, then those of a
 * showing dialog.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        host(context);
        String pkg = context.getPackageName();
        String name = System.getProperty("activity", "");
        Intent intent;
        if (name.isEmpty()) {
            intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        } else {
            intent = new Intent().setClassName(pkg, name.startsWith(".") ? pkg + name : name);
        }
        for (String pair : System.getProperty("extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
        }
        Activity activity = follow(start(intent));
        for (String click : System.getProperty("click", "").split(",")) {
            if (click.isEmpty()) continue;
            View view = activity.findViewById(context.getResources().getIdentifier(click, "id", pkg));
            if (view == null) {
                System.out.println("no view " + click);
                continue;
            }
            System.out.println("click " + click);
            openDrawerOf(view);
            // A touch, not performClick(): ripple buttons deliver their click when the ripple ends.
            long now = SystemClock.uptimeMillis();
            float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
            frames(activity);
            activity = follow(activity);
        }
        System.out.println("== " + activity.getClass().getName());
        print(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("== toast " + ShadowToast.getTextOfLatestToast());
        }
        String png = System.getProperty("png", "");
        if (!png.isEmpty()) {
            save(activity.getWindow().getDecorView(), png);
            if (dialog != null && dialog.isShowing()) {
                save(dialog.getWindow().getDecorView(), png.replaceAll("\\.png$", "") + "-dialog.png");
            }
        }
    }

    /**
     * Robolectric's host reports no memory, battery or storage (the main screen's storage reading
     * divides by zero): give it a phone's, 8 GB of memory with 3 GB free, the battery at 80 % and a
     * data partition of 64 GB with 40 GB free.
     */
    private static void host(Context context) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 8_000_000_000L;
        memory.availMem = 3_000_000_000L;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TEMPERATURE, 300));
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 16_000_000, 10_000_000, 10_000_000);
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        frames(activity);
        return activity;
    }

    /** Goes on to each activity of this app that the shown one starts. */
    private static Activity follow(Activity activity) throws ClassNotFoundException {
        for (int i = 0; i < 5; i++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null || next.getComponent() == null
                    || !next.getComponent().getPackageName().equals(activity.getPackageName())) {
                break;
            }
            System.out.println("started " + next.getComponent().getClassName());
            activity = start(next);
        }
        return activity;
    }

    /** Draws and idles some frames, so that animations (ripples: 400 ms) run to their end. */
    private static void frames(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        for (int i = 0; i < 60; i++) {
            if (decor.getWidth() > 0 && decor.getHeight() > 0) {
                decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
                        Bitmap.Config.ARGB_8888)));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** A view in a closed drawer (the main screen's menu rows) is pressed with its drawer open. */
    private static void openDrawerOf(View view) {
        for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
            if (child.getParent() instanceof DrawerLayout
                    && ((DrawerLayout.LayoutParams) child.getLayoutParams()).gravity != Gravity.NO_GRAVITY) {
                ((DrawerLayout) child.getParent()).openDrawer(child, false);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
    }

    private static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            String id = "";
            if (view.getId() != View.NO_ID) {
                try {
                    id = view.getResources().getResourceEntryName(view.getId());
                } catch (RuntimeException e) {
                    id = String.valueOf(view.getId());
                }
            }
            System.out.println("[" + id + "] " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }

    private static void save(View view, String path) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("png " + path);
    }
}
