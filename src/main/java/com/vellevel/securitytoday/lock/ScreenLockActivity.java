/*
 * Shows lock_screen_layout and nothing more; it has no logic beyond inflating that layout.
 */
package com.vellevel.securitytoday.lock;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.vellevel.securitytoday.R;

public class ScreenLockActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lock_screen_layout);
    }
}
