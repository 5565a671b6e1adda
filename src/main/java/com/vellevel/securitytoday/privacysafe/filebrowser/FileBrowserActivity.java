/*
 * Keeps the file browser's display settings (explorer mode, grid mode, grid size and sort mode) in
 * preferences through PreferenceHelper, and updates them when options-menu items are chosen. Each
 * setting is stored under a key string held in a field. The owner constructor prefixes every key
 * with the owner class name, so separate owners keep separate settings, while the no-argument
 * constructor uses the bare keys. Menu handling writes the chosen value and then passes the item
 * on to the superclass handler.
 */
package com.vellevel.securitytoday.privacysafe.filebrowser;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.lock.LockGateActivity;
import com.vellevel.securitytoday.util.PreferenceHelper;

public class FileBrowserActivity extends LockGateActivity {
    /**
     * These strings are the keys PreferenceHelper stores under, so renaming one means values saved
     * under the old string are no longer read.
     */
    public String explorerModeKey = "explorer_mode";
    public String gridModeKey = "grid_mode";
    public String excludeSubfoldersKey = "exclude_subfolders";
    public String filterModeKey = "filter_mode";
    public String sortModeKey = "sort_mode";
    public String gridSizeKey = "grid_size";

    /**
     * Stays null when the no-argument constructor is used; only the owner constructor sets it.
     */
    public Class<?> ownerClass = null;

    public FileBrowserActivity() {
    }

    // Preference keys are prefixed with the owner class name
    public FileBrowserActivity(Class<?> owner) {
        ownerClass = owner;
        // getName gives the fully qualified name, so an owner class a.B turns explorer_mode into
        // a.B_explorer_mode.
        explorerModeKey = owner.getName() + "_" + explorerModeKey;
        gridModeKey = owner.getName() + "_" + gridModeKey;
        excludeSubfoldersKey = owner.getName() + "_" + excludeSubfoldersKey;
        filterModeKey = owner.getName() + "_" + filterModeKey;
        sortModeKey = owner.getName() + "_" + sortModeKey;
        gridSizeKey = owner.getName() + "_" + gridSizeKey;
    }

    public void setExplorerMode(Context context, boolean isExplorerMode) {
        PreferenceHelper.putBoolean(context, explorerModeKey, isExplorerMode);
    }

    public boolean isExplorerMode(Context context, boolean defaultValue) {
        return PreferenceHelper.getBoolean2(context, explorerModeKey, defaultValue);
    }

    public boolean isGridMode(Context context, boolean defaultValue) {
        return PreferenceHelper.getBoolean2(context, gridModeKey, defaultValue);
    }

    /**
     * defaultValue is the grid-mode default, not a size. With a null context or grid mode off, the
     * result is 1. Otherwise the saved size is read, with R.integer.default_grid_width passed as
     * its default.
     */
    public int getGridSize(Context context, boolean defaultValue) {
        if (context == null || !isGridMode(context, defaultValue)) {
            return 1;
        } else {
            int defaultGridSize = context.getResources().getInteger(R.integer.default_grid_width);
            return PreferenceHelper.getInt2(context, gridSizeKey, defaultGridSize);
        }
    }

    public void setGridSize(Context context, int gridSize) {
        PreferenceHelper.putInt(context, gridSizeKey, gridSize);
    }

    public int getSortMode(Context context, int defaultValue) {
        return PreferenceHelper.getInt2(context, sortModeKey, defaultValue);
    }

    public void setSortMode(Context context, int sortMode) {
        PreferenceHelper.putInt(context, sortModeKey, sortMode);
    }

    public void setGridMode(Context context, boolean isGridMode) {
        PreferenceHelper.putBoolean(context, gridModeKey, isGridMode);
    }

    @Override

    public boolean onOptionsItemSelected(MenuItem item) {

        // Each case only writes a preference and refreshes nothing. In every case, including ids
        // not listed, the item is then passed on to super.
        switch (item.getItemId()) {

            case R.id.viewMode:

                // The view-mode item carries its target modes as intent extras. An absent extra
                // leaves that setting unchanged, and a null intent changes nothing.
                Intent intent = item.getIntent();

                if (intent != null) {

                    if (intent.hasExtra("extra_grid_mode")) {

                        setGridMode(getApplicationContext(), intent.getBooleanExtra("extra_grid_mode", true));

                    }

                    if (intent.hasExtra("extra_explorer_mode")) {

                        setExplorerMode(getApplicationContext(), intent.getBooleanExtra("extra_explorer_mode", false));

                    }

                }

                break;
            case R.id.sortNameAsc:

                // Sort codes are 0 for name ascending, 1 for name descending, 2 for modified
                // ascending and 3 for modified descending; getSortMode hands these ints back.
                setSortMode(getApplicationContext(), 0);

                break;
            case R.id.sortNameDesc:

                setSortMode(getApplicationContext(), 1);

                break;
            case R.id.sortModifiedAsc:

                setSortMode(getApplicationContext(), 2);

                break;
            case R.id.sortModifiedDesc:

                setSortMode(getApplicationContext(), 3);

                break;
            case R.id.gridSizeOne:

                // Each grid-size item stores its grid width directly, from 1 through 6.
                setGridSize(getApplicationContext(), 1);

                break;

            case R.id.gridSizeTwo:

                setGridSize(getApplicationContext(), 2);

                break;

            case R.id.gridSizeThree:

                setGridSize(getApplicationContext(), 3);
                break;

            case R.id.gridSizeFour:

                setGridSize(getApplicationContext(), 4);

                break;

            case R.id.gridSizeFive:

                setGridSize(getApplicationContext(), 5);

                break;
            case R.id.gridSizeSix:

                setGridSize(getApplicationContext(), 6);

                break;
        }

        return super.onOptionsItemSelected(item);

    }

}
