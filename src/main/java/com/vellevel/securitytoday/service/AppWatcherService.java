/*
 * Keeps an app lock running inside a foreground service. Start intents carry a flag; when the app
 * lock bit is set, the service loads the lock type, password and options from preferences and
 * starts a polling thread. That thread asks a ForegroundMonitor about the front task every 450 ms,
 * and the monitor's listener launches the pattern or PIN lock activity when a locked package comes
 * forward. Lock activities report back over the main thread bus to onLockEvent, which records
 * unlocks, sends cancels to the home screen and replaces currentLock, the state the listener
 * compares against next. onCreate registers the bus subscriber and a screen receiver, and
 * onDestroy unregisters both.
 */
package com.vellevel.securitytoday.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.applock.cache.LockedAppStore;
import com.vellevel.securitytoday.applock.foreground.ForegroundListener;
import com.vellevel.securitytoday.applock.foreground.ForegroundMonitor;
import com.vellevel.securitytoday.applock.foreground.TaskRecord;
import com.vellevel.securitytoday.base.event.LockRef;
import com.vellevel.securitytoday.base.event.MainThreadBus;
import com.vellevel.securitytoday.base.receiver.AppLockScreenReceiver;
import com.vellevel.securitytoday.lock.BaseLock;
import com.vellevel.securitytoday.lock.LockHelper;
import com.vellevel.securitytoday.lock.PatternLock;
import com.vellevel.securitytoday.lock.PatternLockActivity;
import com.vellevel.securitytoday.lock.PinLock;
import com.vellevel.securitytoday.lock.PinLockActivity;
import com.vellevel.securitytoday.util.CommonUtils;
import com.vellevel.securitytoday.util.PackageUtils;
import com.vellevel.securitytoday.util.PreferenceHelper;
import com.vellevel.securitytoday.util.SecurityLog;
import com.squareup.otto.Subscribe;

public class AppWatcherService extends Service {
    /**
     * Bit 0 of watcherFlags, tested with a mask so other bits may be set alongside it.
     */
    public final static int WATCHER_FLAG_APP_LOCK = 0b00000000000000000000000000000001;

    /**
     * Static, so it outlives a service instance; a start intent without the extra resets it to 0,
     * while a null intent keeps the previous value.
     */
    public static int watcherFlags = 0;
    /**
     * Counts lock features enabled by the latest start command; it is reset on each start, and
     * only the app lock bit raises it.
     */
    public static int activeLockCount = 0;

    /**
     * True between startLockThread and stopLockThread or onDestroy.
     */
    public static boolean running = false;

    private ForegroundMonitor appLockMonitor = null;
    private BaseLock currentLock;
    private String lockType;
    private String lockPassword;
    private int pinLength;
    /**
     * With 1 a locked app is checked every time it comes forward; with 2 it is checked only until
     * UnlockRegistry records it after a successful unlock.
     */
    private int lockOption;
    private long lastCheckTime = 0;
    private Thread lockThread;
    private WindowManager windowManager;
    private ImageView overlayView;
    private AppLockScreenReceiver screenReceiver;

    private ForegroundListener appChangeListener = new ForegroundListener() {
        @Override
        public void onForegroundChanged(TaskRecord current, TaskRecord prev) {
            if (current != null) {
                // Prefers the task's base package and falls back to the top package when none is
                // recorded.
                String pkg = current.getBasePackage();

                if (pkg == null) {
                    pkg = current.getTopPackage();
                }

                // Acts only when a lock object exists and one of these holds: the front package
                // differs from the lock's package, the last attempt ended unlocked or cancelled,
                // or a lock is LOCKED while an app other than this one is in front. A LOCKED lock
                // whose front package is this app is left alone, because this app hosts the lock
                // activities.
                if (currentLock != null && (!pkg.equals(currentLock.getData()) || currentLock.getStatus() == BaseLock.LockStatus.UNLOCKED || currentLock.getStatus() == BaseLock.LockStatus.CANCEL || (currentLock.getStatus() == BaseLock.LockStatus.LOCKED && !pkg.equals(getPackageName())))) {
                    if (LockedAppStore.isExcluded(pkg)) {
                        SecurityLog.debug("this app is exception - " + pkg);
                    }
                    else if (CommonUtils.isKeyguardLocked(getApplicationContext())) {
                        SecurityLog.debug("current screen lock! - skip");
                    }
                    else if (1 == lockOption || (2 == lockOption && !LockHelper.UnlockRegistry.isUnlocked(pkg))) {
                        if (LockedAppStore.getInstance(getApplicationContext()).isLocked(pkg)) {

                            // 현재 실행되는 앱이 잠금 대상일 경우...
                            if ("patternLock".equals(lockType) && lockPassword != null) {
                                // Status, package and password are set on the shared lock before
                                // it goes into the intent, so the activity receives them.
                                currentLock.setStatus(BaseLock.LockStatus.LOCKED);
                                currentLock.setData(pkg);
                                currentLock.setPassword(lockPassword);

                                Intent intent = new Intent(getApplicationContext(), PatternLockActivity.class);
                                intent.putExtra("extra_lock", currentLock);
                                intent.putExtra("extra_app_package_name", pkg);
                                // These flags allow a start from a service context, clear any task
                                // the activity had, and keep it out of history and recents.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                            else if ("pinLock".equals(lockType) && lockPassword != null && currentLock instanceof PinLock) {
                                currentLock.setStatus(BaseLock.LockStatus.LOCKED);
                                currentLock.setData(pkg);
                                currentLock.setPassword(lockPassword);
                                ((PinLock) currentLock).setPinLength(pinLength);

                                Intent intent = new Intent(getApplicationContext(), PinLockActivity.class);
                                intent.putExtra("extra_lock", currentLock);
                                intent.putExtra("extra_lock_flag", PinLockActivity.LockType.ConfirmPin);
                                intent.putExtra("extra_app_package_name", pkg);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        }
                        else if (!pkg.equals(getPackageName())) {
                            currentLock.setData(pkg);
                            currentLock.setStatus(BaseLock.LockStatus.SUCCESS);
                        }
                    }
                }
            }
        }
    };

    public AppWatcherService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding throws; the service is driven only by start intents.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initOverlay();
    }

    private void initOverlay() {
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // The overlay starts hidden, and onDestroy removes it only if it was attached.
        overlayView = new ImageView(this);
        overlayView.setVisibility(View.GONE);
        // This registration is what delivers lock activity results to onLockEvent.
        MainThreadBus.getInstance().register(this);
        // Screen on and off reach only receivers registered at run time; it outlives stopWatcher
        // so that screen on can start the watcher again.
        screenReceiver = new AppLockScreenReceiver();
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, screenFilter);
        // Foreground state keeps the service alive while it polls.
        startForegroundNotice();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (intent != null) {
            // The extra defaults to 0, which turns the app lock off.
            watcherFlags = intent.getIntExtra("extra_app_watcher_flag", 0);
        }
        SecurityLog.debug("20160526 jdoe flag : " + watcherFlags);

        activeLockCount = 0;

        if((WATCHER_FLAG_APP_LOCK & watcherFlags) == WATCHER_FLAG_APP_LOCK) {
            // A lock type other than the two known values leaves currentLock and lockPassword as
            // they were.
            lockType = PreferenceHelper.getString2(getApplicationContext(), "lock_type", null);

            if ("patternLock".equals(lockType)) {
                currentLock = new PatternLock(1);
                lockPassword = PreferenceHelper.getString2(getApplicationContext(), "pattern_lock_pw", null);
            }
            else if ("pinLock".equals(lockType)) {
                currentLock = new PinLock(1);
                lockPassword = PreferenceHelper.getString2(getApplicationContext(), "pin_lock_pw", null);
                // PIN length defaults to 4 when it is not stored.
                pinLength = PreferenceHelper.getInt2(getApplicationContext(), "pin_lock_pw_length", 4);
            }

            // Level 50 and option 1 apply when these preferences are unset.
            CommonUtils.setSecurityLevel(PreferenceHelper.getInt2(getApplicationContext(), "pref_app_lock_security_level", 50));
            lockOption = PreferenceHelper.getInt2(getApplicationContext(), "pref_app_lock_option", 1);

            ++activeLockCount;
        }

        if(activeLockCount > 0) {
            // The monitor is built once and kept across start commands, so its listener is
            // attached only once.
            if (appLockMonitor == null) {
                appLockMonitor = new ForegroundMonitor(getApplicationContext());
                appLockMonitor.setListener(appChangeListener);
            }

            // Runs on every start command that enables the lock and replaces any polling thread
            // already running.
            startLockThread();
        }
        else {
            // With no lock enabled the thread stops, but the service itself keeps running.
            stopLockThread();
        }

        // START_STICKY makes the system restart the service after it is killed, delivering a null
        // intent, which the flag handling above allows for.
        return START_STICKY;
    }

    private void startLockThread() {
        // Rebuilds currentLock from the stored type, discarding any status from earlier checks;
        // this local lockType shadows the field, which keeps its value.
        String lockType = PreferenceHelper.getString2(getApplicationContext(), "lock_type", null);
        if ("patternLock".equals(lockType)) {
            currentLock = new PatternLock(1);
        }
        else if ("pinLock".equals(lockType)) {
            currentLock = new PinLock(1);
        }

        // 재생성 이전에 기존 thread 정지
        if (lockThread != null && !lockThread.isInterrupted()) {
            lockThread.interrupt();
            SecurityLog.debug("interrupt()");
        }
        try {
            lockThread = new Thread(new LockExecutor());
            lockThread.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // this.running assigns the static field shared with other code.
        this.running = true;
    }

    public void stopLockThread() {
        try {
            // The interrupt wakes the thread from its sleep, and clearing the field makes its loop
            // condition false.
            if (lockThread != null) {
                try {
                    lockThread.interrupt();
                    lockThread = null;
                } catch (Exception ex) {
                    SecurityLog.error(ex.getMessage());
                }
            }
        } catch (Exception ex) {
            SecurityLog.error(ex.getMessage());
        }
        this.running = false;
    }

    private class LockExecutor implements Runnable {
        @Override
        public void run() {
            try {
                // The loop compares the field with the current thread. Once the field is replaced or
                // cleared, this thread exits at its next check or its next sleep.
                while (lockThread == Thread.currentThread() && !Thread.currentThread().isInterrupted()) {
                    appLockMonitor.detectForeground();
                    // The 450 ms pause sets how soon a locked app is noticed after it comes
                    // forward.
                    Thread.sleep(450);
                }
            }
            catch (InterruptedException ex) {
                SecurityLog.debug("LockExecutor - stop");
            }
        }
    }

    private void startForegroundNotice() {
        // Shows a notification under id 4848, then starts FakeService, which uses the same id.
        startForeground(4848, new Notification.Builder(getApplicationContext())
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_noti_icon)
                .build());
        startService(new Intent(this.getApplicationContext(), FakeService.class));
    }

    /**
     * Enters the foreground under the same notification id as AppWatcherService, stops itself at
     * once, and removes its notification in onDestroy.
     */
    public static class FakeService extends Service {
        @Nullable
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            startForeground(4848, new Notification.Builder(getApplicationContext())
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_noti_icon)
                    .build());
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public void onDestroy() {
            stopForeground(true);
            super.onDestroy();
        }
    }

    /**
     * Delivered through the bus registration in initOverlay; only locks whose token is 1 are
     * handled.
     */
    @Subscribe
    public void onLockEvent(@NonNull LockRef event) {
        BaseLock ld = event.getLock();
        if(ld != null) {
            if (ld.getToken() == 1) {
                if (ld.getStatus() == BaseLock.LockStatus.SUCCESS) {
                    // Under option 2, a successful unlock is recorded for the lock's package, so
                    // the listener skips that package later.
                    if (2 == lockOption) {
                        String passedPkg = ld.getData() != null ? (String) ld.getData() : null;
                        LockHelper.UnlockRegistry.markUnlocked(passedPkg);
                    }
                }
                else if (ld.getStatus() == BaseLock.LockStatus.CANCEL) {
                    // A cancelled unlock sends the user to the home screen, away from the locked
                    // app.
                    PackageUtils.goHomeScreen(getApplicationContext());
                }

                SecurityLog.debug("onLockEvent - " + ld.getStatus());
                // Adopting the reported lock makes its status and package the state the next
                // foreground change is compared against.
                currentLock = ld;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the polling thread the same way stopLockThread does.
        if (lockThread != null) {
            try {
                lockThread.interrupt();
                lockThread = null;
            } catch (Exception ex) {
                SecurityLog.error(ex.getMessage());
            }
        }
        // the overlay is only removable once it has been attached to the window manager
        if (overlayView != null && overlayView.getParent() != null) {
            windowManager.removeView(overlayView);
        }
        running = false;
        // Balances the register calls in initOverlay.
        MainThreadBus.getInstance().unregister(this);
        unregisterReceiver(screenReceiver);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }
}
