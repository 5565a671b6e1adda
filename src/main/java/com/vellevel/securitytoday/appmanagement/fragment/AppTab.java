/*
 * Hosts the app-management screen: a tab strip over a pager of two or three child fragments. The
 * memory and size pages are always present, and a usage page comes first when the device runs
 * Lollipop or later and usage access is granted. onCreateView binds the views, stores the tab
 * choice in static flags, then installs a pager adapter whose getItem, getCount and getPageTitle
 * all read those flags, so the flags must be set before the adapter is attached. The child
 * fragments are created lazily and cached in fields, and the tab strip is linked to the pager in a
 * posted task.
 */
package com.vellevel.securitytoday.appmanagement.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.util.CommonUtils;
import com.vellevel.securitytoday.util.SecurityLog;

/**
 * Bound fields are valid from onCreateView until onDestroyView unbinds them; the cached page
 * fragments are ordinary fields and outlive that cycle.
 */
public class AppTab extends Fragment {

    @Bind(R.id.application_manager_tab_item)
    TabLayout tabLayout;

    @Bind(R.id.application_manager_viewpager)
    ViewPager viewPager;

    private AppUsage usageFragment = null;
    private AppMemory memoryFragment = null;
    private AppSize sizeFragment = null;

    /**
     * Static, so every AppTab instance shares it. onCreateView sets it to 3 when the usage tab is
     * shown and to 2 otherwise, and getCount returns it.
     */
    public static int pageCount = 2;
    /**
     * Chooses the page order in getItem and getPageTitle: true puts usage at 0, memory at 1 and
     * size at 2; false gives memory at 0 and size at 1.
     */
    public static boolean usageTabEnabled = false;



    public static final AppTab newInstance() {
        return new AppTab();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.application_manager_tab, null);
        // Must run before any use of tabLayout or viewPager, because it fills them from the
        // inflated layout.
        ButterKnife.bind(this, v);

        SecurityLog.debug("20160512 jdoe onCreateView");

        // Devices below Lollipop always get the two-tab set, whatever the access state.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            usageTabEnabled = false;
            pageCount = 2;
        } else {
            try {
                if (CommonUtils.isUsageAccessGranted(getContext())) {
                    usageTabEnabled = true;
                    pageCount = 3;
                } else {
                    usageTabEnabled = false;
                    pageCount = 2;
                }
            } catch (Exception | Error e) {
                usageTabEnabled = false;
                pageCount = 2;
            }
        }

        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the cached fragment for the position and creates it on the first
                // request. With usage on, position 1 is memory; with it off, position 0 is memory.
                if (!usageTabEnabled) {
                    switch (position) {
                        case 0:
                            if (memoryFragment == null) memoryFragment = AppMemory.newInstance();
                            return memoryFragment;

                        case 1:
                            if (sizeFragment == null) sizeFragment = AppSize.newInstance();
                            return sizeFragment;
                    }

                } else {
                    switch (position) {
                        case 0:
                            if (usageFragment == null) usageFragment = AppUsage.newInstance();
                            return usageFragment;

                        case 1:
                            if (memoryFragment == null) memoryFragment = AppMemory.newInstance();
                            return memoryFragment;

                        case 2:
                            if (sizeFragment == null) sizeFragment = AppSize.newInstance();
                            return sizeFragment;
                    }
                }

                // Reached only for a position that neither switch handles.
                return null;
            }

            @Override
            public int getCount() {
                // Read on each call, so it follows the static value set earlier in onCreateView.
                return pageCount;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Titles use the same position order as getItem, so each tab label matches its
                // page.
                if (!usageTabEnabled) {
                    switch (position) {
                        case 0:
                            return getString(R.string.app_memory_page_title);

                        case 1:
                            return getString(R.string.app_size_page_title);
                    }

                } else {
                    switch (position) {
                        case 0:
                            return getString(R.string.app_usage_page_title);

                        case 1:
                            return getString(R.string.app_memory_page_title);

                        case 2:
                            return getString(R.string.app_size_page_title);
                    }
                }

                return null;
            }
        });
        int pageCount = 3;
        viewPager.setOffscreenPageLimit(pageCount);
        // An offscreen limit of at least the page count minus one keeps every page alive: with 3
        // pages and page 0 shown, pages 1 and 2 stay created.
        viewPager.setOffscreenPageLimit(AppTab.pageCount);

        // Posted, so setupWithViewPager runs on a later pass of the UI thread, after the adapter
        // is set; it builds one tab per page from getPageTitle.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                SecurityLog.debug("20160525 jdoe onPageSelected position : " + position);

                if (!usageTabEnabled) {
                    switch (position) {
                        case 0:
                            if (memoryFragment != null) ;
                            break;
                        case 1:
                            if (sizeFragment != null) ;
                            break;
                    }

                } else {
                    switch (position) {
                        case 0:
                            if (usageFragment != null)   ;
                            break;

                        case 1:
                            if (memoryFragment != null) ;
                            break;

                        case 2:
                            if (sizeFragment != null) ;
                            break;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        SecurityLog.debug("20160512 jdoe onDestroyView");
        // Clears the bound view fields once the view is gone; the cached page fragments are kept.
        ButterKnife.unbind(this);

    }
}
