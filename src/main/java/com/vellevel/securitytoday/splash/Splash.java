package com.vellevel.securitytoday.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.vellevel.engine.download.UpdateCheckTask;
import com.vellevel.securitytoday.MainActivity;
import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.util.AlarmScheduler;
import com.vellevel.securitytoday.util.CommonUtils;
import com.vellevel.securitytoday.util.PreferenceHelper;

/**
 * The launcher. Arms the battery alarm (AlarmReceiver re-arms it on every cycle), starts the
 * automatic signature update as Settings' switches allow and hands on to the main screen, with
 * the notice list when it was given one.
 */
public class Splash extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        AlarmScheduler.scheduleBatteryCycle(getApplicationContext());
        if (PreferenceHelper.getBoolean2(this, "pref_vaccine_auto_update", true)
                && (!PreferenceHelper.getBoolean2(this, "pref_vaccine_only_wifi_update", false) || CommonUtils.isWifiConnected(this))) {
            new Thread(new UpdateCheckTask(getApplicationContext())).start();
        }

        Intent intent = new Intent(this, MainActivity.class);
        String[] noticeList = getIntent().getStringArrayExtra("paramNoticeList");
        if (noticeList != null) {
            intent.putExtra("paramNoticeList", noticeList);
        }
        startActivity(intent);
        finish();
    }
}
