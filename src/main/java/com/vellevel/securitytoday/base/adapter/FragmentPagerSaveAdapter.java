/*
 * A PagerAdapter that keeps one Fragment per page and saves a page's instance state when it is
 * destroyed, so the next createFragment for that position can start from it. fragments and
 * savedStates are both indexed by page position and padded with nulls as needed. instantiateItem
 * and destroyItem only queue adds and removes on one shared transaction, which finishUpdate
 * commits and executes. This relies on ViewPager calling them between startUpdate and
 * finishUpdate. saveState and restoreState carry both lists through a Bundle when the pager is
 * re-created.
 */
package com.vellevel.securitytoday.base.adapter;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v13.app.FragmentCompat;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class FragmentPagerSaveAdapter extends PagerAdapter {
    private static final String TAG = "FSPA";

    private final FragmentManager fragmentManager;
    private final ArrayList<Fragment.SavedState> savedStates;
    private final ArrayList<Fragment> fragments;
    /**
     * Begun on demand by instantiateItem or destroyItem and shared by both, until finishUpdate
     * commits it and sets it back to null.
     */
    private FragmentTransaction curTransaction;
    /**
     * The current primary page, which is the only one given a visible menu and a true user-visible
     * hint.
     */
    private Fragment curFragment = null;

    protected FragmentPagerSaveAdapter(FragmentManager fragmentManager) {
        this.savedStates = new ArrayList<>();
        this.fragments = new ArrayList<>();
        this.curTransaction = null;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @SuppressLint("CommitTransaction")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A live fragment already stored for this position is returned without queuing anything.
        if (fragments.size() > position) {
            Fragment fragment = fragments.get(position);
            if (fragment != null) {
                return fragment;
            }
        }

        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }

        Fragment fragment = createFragment(position);
        // Any state saved when this page was last destroyed is applied before the fragment is
        // added, so it starts from that state.
        if (savedStates.size() > position) {
            Fragment.SavedState savedState = savedStates.get(position);
            if (savedState != null) {
                fragment.setInitialSavedState(savedState);
            }
        }

        // Pads with nulls so the set below stays in range. For example, a size of 2 and position 4
        // adds three nulls.
        while (fragments.size() <= position) {
            fragments.add(null);
        }
        // New pages start hidden; setPrimaryItem turns on the page being shown.
        FragmentCompat.setMenuVisibility(fragment, false);
        FragmentCompat.setUserVisibleHint(fragment, false);

        fragments.set(position, fragment);
        curTransaction.add(container.getId(), fragment, "page:" + position);
        return fragment;
    }

    @SuppressLint("CommitTransaction")
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }

        // Same null padding as in instantiateItem, applied to the saved-state list.
        while (savedStates.size() <= position) {
            savedStates.add(null);
        }
        // State is saved before the remove is queued, and only while the fragment is attached.
        savedStates.set(position, fragment.isAdded()
                ? fragmentManager.saveFragmentInstanceState(fragment) : null);
        // Clearing the slot makes the next instantiateItem for this position build a new fragment
        // from the saved state.
        fragments.set(position, null);

        curTransaction.remove(fragment);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Visibility flags only change when the primary page actually changes, and the old page is
        // turned off before the new one is turned on.
        if (fragment != curFragment) {
            if (curFragment != null) {
                FragmentCompat.setMenuVisibility(curFragment, false);
                FragmentCompat.setUserVisibleHint(curFragment, false);
            }
            if (fragment != null) {
                FragmentCompat.setMenuVisibility(fragment, true);
                FragmentCompat.setUserVisibleHint(fragment, true);
            }
            curFragment = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (curTransaction != null) {
            // commitAllowingStateLoss does not throw if the host has already saved its state.
            // Pending transactions run right away, so added fragments are attached before
            // ViewPager looks for their views.
            curTransaction.commitAllowingStateLoss();
            curTransaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page matches a view only when that view is its fragment's root view.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        Bundle state = null;
        // Saved states are stored under "states", and each attached fragment is stored under "f" +
        // its index. The result is null when there is nothing to store.
        if (savedStates.size() > 0) {
            state = new Bundle();
            Fragment.SavedState[] fss = new Fragment.SavedState[savedStates.size()];
            savedStates.toArray(fss);
            state.putParcelableArray("states", fss);
        }

        for (int i = 0; i < fragments.size(); i++) {
            Fragment f = fragments.get(i);
            if (f != null && f.isAdded()) {
                if (state == null) {
                    state = new Bundle();
                }
                String key = "f" + i;
                fragmentManager.putFragment(state, key, f);
            }
        }

        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state != null) {
            Bundle bl = (Bundle) state;
            bl.setClassLoader(loader);
            Parcelable[] fss = bl.getParcelableArray("states");
            // Both lists are replaced entirely by the restored contents.
            savedStates.clear();
            fragments.clear();

            if (fss != null) {
                for (Parcelable fs : fss) {
                    savedStates.add((Fragment.SavedState) fs);
                }
            }

            for (String key : bl.keySet()) {
                // Only fragment keys start with "f", so "states" is skipped; "f3" parses to index
                // 3.
                if (key.startsWith("f")) {
                    int index = Integer.parseInt(key.substring(1));
                    Fragment f = fragmentManager.getFragment(bl, key);
                    if (f != null) {
                        while (fragments.size() <= index) {
                            fragments.add(null);
                        }
                        // Restored fragments start with their menus hidden until setPrimaryItem
                        // picks the current page.
                        FragmentCompat.setMenuVisibility(f, false);
                        fragments.set(index, f);
                    } else {
                        Log.w(TAG, "Bad fragment at key " + key);
                    }
                }
            }
        }
    }

    /**
     * Called only when no live fragment is stored for the position.
     */
    protected abstract Fragment createFragment(int position);
}
