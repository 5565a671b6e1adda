package com.vellevel.securitytoday.privacysafe;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.lock.LockGateActivity;
import com.vellevel.securitytoday.privacysafe.adapter.FolderPagerAdapter;

/**
 * Full-screen pages over the list the browser left in FileListCache, opened at the tapped item.
 * The enter transition waits until that item's page is shown.
 */
public class MediaViewerActivity extends LockGateActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_viewer_layout);
        ActivityCompat.postponeEnterTransition(this);

        Intent intent = getIntent();
        int sort = intent.getIntExtra("EXTRA_SORT", 3);
        int position = intent.getIntExtra("extra_init_current_item_position", 0);

        ViewPager pager = (ViewPager) findViewById(R.id.media_pager);
        pager.setAdapter(new FolderPagerAdapter(this, getFragmentManager(), sort, 0, position, sort));
        pager.setCurrentItem(position);
    }
}
