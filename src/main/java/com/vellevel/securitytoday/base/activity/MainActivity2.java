/*
 * Main screen base that sets up a navigation drawer on the toolbar in onStart and sends taps on
 * drawer entries to feature activities. It also handles back presses: first close the drawer, then
 * require a second press within two seconds to exit. The drawerLayout and drawerToggle fields are
 * filled in onStart and then used by onPostCreate, setDrawerEnabled, onOptionsItemSelected and
 * onBackPressed. Exiting moves the task back and finishes, then after three seconds cleans this
 * process and empties the cache directory. The certificate check comes from BaseActivity through
 * super.onCreate.
 */
package com.vellevel.securitytoday.base.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.appmanagement.AppManagement;
import com.vellevel.sdk.config.AppConfig;
import com.vellevel.securitytoday.memorybooster.cleaner.MemoryCleaner;
import com.vellevel.securitytoday.memorybooster.info.ProcessMemoryInfo;
import com.vellevel.securitytoday.ui.util.CustomToast;
import com.vellevel.securitytoday.util.SecurityLog;
import com.vellevel.securitytoday.event.Event;
import com.vellevel.securitytoday.feedback.FeedBack;
import com.vellevel.securitytoday.notice.Notice;
import com.vellevel.securitytoday.scanuri.ScanUrl;
import com.vellevel.securitytoday.settings.Setting;
import com.vellevel.securitytoday.ui.widget.RippleLayout;

import java.io.File;

public class MainActivity2 extends BaseActivity implements View.OnClickListener {

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Becomes true on the first back press and is reset to false two seconds later by a posted
     * Runnable.
     */
    private boolean backPressedOnce = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The lookups happen on every onStart, so the toggle and all click listeners are rebuilt
        // each time the activity becomes visible. The content view must already contain these ids
        // by then.
        Toolbar myToolbar = (Toolbar) findViewById(R.id.main_toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        drawerToggle = new ActionBarDrawerToggle(this,
                drawerLayout,
                myToolbar,
                R.string.app_name,
                R.string.app_name) {

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // An offset of 0 means the drawer is fully closed. Every other slide callback
                // restarts the 300 ms pop_up animation, so one drag restarts it many times.
                if (slideOffset != 0) {
                    View headerCircle = drawerLayout.findViewById(R.id.header_circle);

                    Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pop_up);
                    anim.setDuration(300);
                    headerCircle.startAnimation(anim);
                }
                invalidateOptionsMenu();
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };

        // Aligns the toolbar indicator with the drawer's current open or closed state before the
        // toggle is registered as the drawer listener.
        drawerToggle.syncState();
        drawerLayout.setDrawerListener(drawerToggle);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true); // title in tool bar
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setHomeButtonEnabled(true);
        }

        // The back control inside the drawer closes every open drawer instead of finishing the
        // activity.
        drawerLayout.findViewById(R.id.drawer_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawers();
            }
        });

        // Each drawer entry shares this activity as its click listener. onClick tells them apart
        // by view id.
        RippleLayout ripple = (RippleLayout) drawerLayout.findViewById(R.id.app_mangement);
        ripple.setOnClickListener(this);

        ripple = (RippleLayout) drawerLayout.findViewById(R.id.url_check);
        ripple.setOnClickListener(this);

        ripple = (RippleLayout) drawerLayout.findViewById(R.id.notice);
        ripple.setOnClickListener(this);

        ripple = (RippleLayout) drawerLayout.findViewById(R.id.settings);
        ripple.setOnClickListener(this);

        ripple = (RippleLayout) drawerLayout.findViewById(R.id.event);
        ripple.setOnClickListener(this);

        ripple = (RippleLayout) drawerLayout.findViewById(R.id.feedback);
        ripple.setOnClickListener(this);

        TextView deviceName = (TextView) drawerLayout.findViewById(R.id.device_name);
        deviceName.setText(com.jaredrummler.android.device.DeviceName.getDeviceName());

        TextView model = (TextView) drawerLayout.findViewById(R.id.model);
        model.setText(android.os.Build.MODEL);

        // The event entry is looked up again and shown only when AppConfig enables it. GONE also
        // removes it from the drawer layout.
        ripple = (RippleLayout) drawerLayout.findViewById(R.id.event);
        if (AppConfig.getInstance().getEventMenuEnabled()) {
            ripple.setVisibility(View.VISIBLE);
        } else {
            ripple.setVisibility(View.GONE);
        }
    }

    /**
     * Enables or locks the navigation drawer.
     *
     * @param enabled
     */
    protected void setDrawerEnabled(boolean enabled) {
        // Disabling hides the drawer indicator and locks the drawer closed, so it cannot be swiped
        // open either. This must be called only after onStart, because both fields are null before
        // then.
        drawerToggle.setDrawerIndicatorEnabled(enabled);
        drawerLayout.setEnabled(enabled);
        if (enabled) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs after onStart, so drawerToggle is already built here. This resync
        // picks up any state restored during creation.
        drawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the first chance at the selected item, which covers home taps that open
        // or close the drawer. Other items fall through to the superclass.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Ids not listed reach the default branch and do nothing.
        switch (v.getId()) {
            case R.id.app_mangement:
                openScreen(AppManagement.class);
                break;

            case R.id.url_check:
                openScreen(ScanUrl.class);
                break;

            case R.id.notice:
                openScreen(Notice.class);
                break;

            case R.id.event:
                openScreen(Event.class);
                break;

            case R.id.feedback:
                openScreen(FeedBack.class);
                break;

            case R.id.settings:
                openScreen(Setting.class);
                break;

            default:
                break;
        }
    }

    protected void openScreen(Class screenClass) {
        Intent intent = new Intent(MainActivity2.this, screenClass);
        // With SINGLE_TOP, a target activity already on top of its task is reused instead of being
        // stacked again.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // An open drawer always wins: that press only closes the drawer and does not arm or use
        // the exit flag.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else if (backPressedOnce) {
            exitApp();
        } else {
            CustomToast.makeToast(MainActivity2.this, R.string.plz_repress_button_for_exist, Toast.LENGTH_SHORT).show();
            backPressedOnce = true;

            // The Handler binds to the main looper here. For example, a press at 0 s shows the
            // toast, a press at 1.5 s exits, and a press at 2.5 s shows the toast again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);
        }
    }

    private void exitApp() {
        // The task is sent back and the activity finished first. The cleanup is then posted three
        // seconds later on the same looper.
        moveTaskToBack(true);
        finish();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The process id is passed as a decimal string together with the package name.
                // After cleanProcess, the cache directory contents are deleted.
                ProcessMemoryInfo info = new ProcessMemoryInfo(android.os.Process.myPid() + "", getPackageName());
                MemoryCleaner.getInstance().cleanProcess(getApplicationContext(), info);
                deleteDirectory(getCacheDir());
            }
        }, 3000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Requests a garbage collection on every stop. Any exception is only logged.
            Runtime.getRuntime().gc();
        } catch (Exception e) {
            SecurityLog.error(e.getMessage());
        }
    }

    /**
     * Walks f depth first and deletes each regular file at any depth. If listFiles returns null,
     * reading its length throws, the exception is logged, and nothing is deleted. An exception
     * partway through stops the remaining deletions.
     */
    private void deleteDirectory(File f) {
        if (f != null) {
            File[] files = f.listFiles();
            try {
                for (int i = 0 ; i < files.length ; i++) {
                    if (files[i].isDirectory()) {
                        deleteDirectory(files[i]);
                    } else {
                        files[i].delete();
                    }
                }
            } catch (Exception e) {
                SecurityLog.error(e.getMessage());
            }
        }
    }
}
