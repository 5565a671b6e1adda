/*
 * Hosts each of the three main-pager pages in a bare AppCompatActivity, clicks its main button and
 * checks the figure it reports through a Results listener. seedApps installs three apps and runs
 * one process for each. The boost and save tests then add an exception of the type their page
 * honours, while the clean test writes junk files instead. The figures may arrive after the click
 * returns, so each test waits with HostSeeds.await until its figure turns non-negative, then
 * expects onCleanStarted to have been called once.
 */
package com.vellevel.securitytoday.base.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.vellevel.securitytoday.MainActivity;
import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.batterysaver.fragment.BatterySaverFragment;
import com.vellevel.securitytoday.fileclean.fragment.FileCleanFragment;
import com.vellevel.securitytoday.memorybooster.HostSeeds;
import com.vellevel.securitytoday.memorybooster.fragment.MemoryBoosterFragment;
import com.vellevel.securitytoday.memorybooster.info.ProcessMemoryInfo;
import com.vellevel.securitytoday.service.STAccessibilityService;
import com.vellevel.securitytoday.util.ExceptionStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The main pager's three pages, hosted and called as MainActivity does (setResultListener): each
 * button runs its job over what the host holds and reports its figure to the listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSeeds.ProcessMemory.class)
public class SummaryPagesTest {

    @Test
    public void boostPageKillsTheNonExceptedAppsAndReportsTheirPrivateMemory() throws Exception {
        Context context = seedApps();
        // Type 1 is the booster's exception type, so maps is spared and only chat and game are
        // killed.
        ExceptionStore.saveException(context, 1, "com.example.maps", "");
        Results results = new Results();
        MemoryBoosterFragment page = new MemoryBoosterFragment();
        page.setResultListener(results);
        host(page).getView().findViewById(R.id.main_button).performClick();

        HostSeeds.await(() -> results.memory >= 0);
        assertEquals(1, results.started);
        // The expected figure is the fourth run argument of each killed app, summed and multiplied
        // by 1024: game's 20,000 plus chat's 10,000 is 30,000, which gives 30,720,000; maps' 5,000
        // is left out.
        assertEquals((20_000 + 10_000) * 1024, results.memory, 0);
        assertEquals(Arrays.asList("com.example.chat", "com.example.game"), HostSeeds.ProcessMemory.KILLED);
    }

    @Test
    public void savePageHandsTheKillableAppsToTheServiceAndReportsHowManyItStopped() throws Exception {
        Context context = seedApps();
        // Type 2 is the battery saver's exception type, so maps is left out of the list handed to
        // the service.
        ExceptionStore.saveException(context, 2, "com.example.maps", "");
        Results results = new Results();
        BatterySaverFragment page = new BatterySaverFragment();
        page.setResultListener(results);
        host(page).getView().findViewById(R.id.main_button).performClick();

        // The apps reach STAccessibilityService as a serializable ArrayList of ProcessMemoryInfo
        // under extra_to_save_app_list, together with extra_action 2.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(STAccessibilityService.class.getName(), service.getComponent().getClassName());
        assertEquals(2, service.getIntExtra("extra_action", 0));
        List<String> apps = new ArrayList<>();
        for (ProcessMemoryInfo app : (ArrayList<ProcessMemoryInfo>) service.getSerializableExtra("extra_to_save_app_list")) {
            apps.add(app.getPackageName());
        }
        assertEquals(Arrays.asList("com.example.chat", "com.example.game"), apps);

        // The saved count only arrives after the service's end is reported with two packages, and
        // results.saved then reads 2.
        HostSeeds.serviceEnded(2, "com.example.chat", "com.example.game");
        HostSeeds.await(() -> results.saved >= 0);
        assertEquals(1, results.started);
        assertEquals(2, results.saved);
    }

    @Test
    public void cleanPageScansAndCleansTheJunkAndReportsItsSize() throws Exception {
        HostSeeds.reset();
        // The junk lives on external storage, which is set to mounted before anything is written
        // there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        File folder = new File(root, "Download/empty");
        assertTrue(folder.mkdirs());
        // A directory's length is not fixed by the platform, so it is read here and added to the
        // expected total.
        long folderSize = folder.length();
        File thumb = write(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), ".thumbnails/1.jpg"), 4_000);
        File apk = write(new File(root, "Download/old.apk"), 5_000);
        HostSeeds.install("com.example.game", 0, 50_000, 30_000, 1_000);
        File media = write(new File(root, "Android/media/com.example.game/m.jpg"), 1_000);
        Results results = new Results();
        FileCleanFragment page = new FileCleanFragment();
        page.setResultListener(results);
        host(page).getView().findViewById(R.id.main_button).performClick();

        HostSeeds.await(() -> results.cleaned >= 0);
        assertEquals(1, results.started);
        // The expected total is 50,000 plus 31,000 plus the 4,000-byte thumbnail plus the empty
        // folder's length. The 5,000-byte apk adds nothing and is kept on disk.
        assertEquals(50_000 + 31_000 + 4_000 + folderSize, results.cleaned, 0);
        assertFalse(thumb.exists() || media.exists() || folder.exists());
        assertTrue(apk.exists());
    }

    private static Context seedApps() {
        Context context = HostSeeds.reset();
        for (String app : new String[]{"com.example.game", "com.example.chat", "com.example.maps"}) {
            HostSeeds.install(app, 0, 0, 0, 0);
        }
        HostSeeds.run(101, "com.example.chat", 15_000, 10_000);
        HostSeeds.run(102, "com.example.game", 30_000, 20_000);
        HostSeeds.run(103, "com.example.maps", 8_000, 5_000);
        return context;
    }

    /**
     * Adds the page to a set-up activity's content view with commitNow, so the page's view exists
     * when the caller looks up main_button.
     */
    private static Fragment host(Fragment page) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page;
    }

    /**
     * Writes size zero bytes after creating the parent folders; the mkdirs result is ignored
     * because the folders may already exist.
     */
    private static File write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /**
     * Records each callback. The -1 starting values mean a figure has not been reported yet, and
     * the fields are volatile so the test thread sees values set from another thread.
     */
    private static class Results implements MainActivity.ResultListener {
        volatile int started;
        volatile double memory = -1;
        volatile int saved = -1;
        volatile double cleaned = -1;

        @Override public void onCleanStarted() {
            started++;
        }

        @Override public void onMemoryCleaned(double optimizedMemory) {
            memory = optimizedMemory;
        }

        @Override public void onBatterySaved(int savedApps) {
            saved = savedApps;
        }

        @Override public void onFileCleaned(double cleanedSize) {
            cleaned = cleanedSize;
        }
    }
}
