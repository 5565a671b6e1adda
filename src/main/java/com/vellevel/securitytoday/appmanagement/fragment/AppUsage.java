/*
 * Shows app usage as a searchable list above a three-page pager of rank fragments for day, week
 * and month. It acts as the view of a UsageListPresenter: initViews builds the list adapter, the
 * search handlers and the pager, then attaches and starts the presenter. The presenter reports
 * back through showDailyUsage, showWeeklyUsage, showMonthlyUsage and setLoading. Each report
 * refills one of three item lists, redraws the list for the currently selected page and hands the
 * same items to the matching AppRank. Presenter callbacks are posted to the UI thread through the
 * activity captured in onAttach.
 */
package com.vellevel.securitytoday.appmanagement.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import view.recycler.item.animator.ListItemAnimator;

import com.ToxicBakery.viewpager.transforms.DepthPageTransformer;
import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.appmanagement.presenter.AppListPresenter;
import com.vellevel.securitytoday.appmanagement.presenter.UsageListPresenter;
import com.vellevel.securitytoday.appmanagement.view.UsageStatsView;
import com.vellevel.securitytoday.base.adapter.CardAdapter2;
import com.vellevel.securitytoday.base.item.Ordered;
import com.vellevel.securitytoday.base.item.RichItem;
import com.vellevel.securitytoday.ui.widget.StickyHeaderRecyclerView;
import com.vellevel.securitytoday.util.SecurityLog;

import java.util.ArrayList;
import java.util.List;

public class AppUsage extends Fragment implements UsageStatsView {

    @Bind(R.id.recyclerview)
    StickyHeaderRecyclerView mRecyclerView;

    @Bind(R.id.search_text)
    EditText searchText;

    @Bind(R.id.search_button)
    ImageButton searchButton;

    @Bind(R.id.header)
    View header;

    @Bind(R.id.sticky_header)
    View stickyHeader;

    @Bind(R.id.viewpager)
    ViewPager viewPager;

    @Bind(R.id.tab_layout)
    TabLayout tabLayout;

    @Bind(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    @Bind(R.id.empty_view)
    View emptyView;

    /**
     * One list adapter serves all three pages; its items are swapped to the selected page's list
     * instead of using an adapter per page.
     */
    private CardAdapter2 adapter;

    /**
     * One rank fragment per pager page: dayRank at 0, weekRank at 1, monthRank at 2. showTopThree
     * goes to whichever instance these fields hold.
     */
    private AppRank weekRank;
    private AppRank dayRank;
    private AppRank monthRank;

    private AppListPresenter usagePresenter;

    /**
     * Set in onAttach; while it is null, every runOnUiThread path in this class does nothing.
     */
    private Activity activity;

    /**
     * Created in initViews and then refilled in place. By pager position, weekItems backs page 0,
     * monthItems page 1 and allItems page 2.
     */
    private ArrayList<Ordered> allItems;
    private ArrayList<Ordered> weekItems;
    private ArrayList<Ordered> monthItems;



    public static final AppUsage newInstance() {
        AppUsage fragment = new AppUsage();
        return fragment;
    }

    public AppUsage() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.app_usage_tab_layout, container, false);
        // Binding must come before initViews, which uses every bound view.
        ButterKnife.bind(this, view);
        initViews(savedInstanceState);
        return view;
    }

    private void initViews(Bundle savedInstanceState) {
        // The lists are created before the adapter, so it starts on the empty page 0 list.
        weekItems = new ArrayList<Ordered>();
        monthItems = new ArrayList<Ordered>();
        allItems = new ArrayList<Ordered>();

        adapter = new CardAdapter2(activity, weekItems);
        adapter.setHeaderLayout(R.layout.app_usage_header);
        adapter.setFullWidthHeader(true);
        adapter.setEmptyView(emptyView);
        adapter.setRecyclerView(mRecyclerView);

        ListItemAnimator animator = new ListItemAnimator();
        animator.setAddDuration(150);
        mRecyclerView.setItemAnimator(animator);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setHeader(header);
        // measure(0, 0) passes UNSPECIFIED specs, so the sticky header reports its natural height
        // before layout; that height becomes the recycler view's sticky height.
        stickyHeader.measure(0, 0);
        mRecyclerView.setStickyHeight(stickyHeader.getMeasuredHeight());


        TextWatcher tw = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                SecurityLog.debug("20160527 jdoe s : " + s
                        + ", start : " + start
                        + ", count : " + count + ", before : " + before);
                // Each text change shows the header and refilters the current page's list. The
                // button shows a close icon while text is present and a search icon when the box
                // is empty.
                mRecyclerView.showHeader();
                filterByQuery(s.toString());

                if (s.length() > 0)
                    searchButton
                            .setBackground(getResources().getDrawable(R.drawable.ic_close));
                else
                    searchButton
                            .setBackground(getResources().getDrawable(R.drawable.ic_search));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        };

        searchText.addTextChangedListener(tw);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only once the presenter exists. It restores the full list for the current
                // page, then empties the box; the emptied text fires onTextChanged, which filters
                // by the empty query and restores the list again.
                if (usagePresenter != null) {
                    if (activity != null)
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                adapter.setItems(currentList());
                                adapter.notifyDataSetChanged();
                            }
                        });
                    searchText.setText("");
                }
            }
        });

        // Created here for the pager's getItem; instantiateItem keeps the fields on the pages in use.
        dayRank = AppRank.newInstance();
        weekRank = AppRank.newInstance();
        monthRank = AppRank.newInstance();

        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {

            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public Fragment getItem(int position) {
                // Hands out the instances prepared above. FragmentStatePagerAdapter asks for one
                // only at a position where it holds no fragment.
                Fragment fr = null;
                switch (position) {
                    case 0:
                        fr = dayRank;
                        break;
                    case 1:
                        fr = weekRank;
                        break;
                    case 2:
                        fr = monthRank;
                        break;
                }
                return fr;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // super may return a fragment restored from saved state instead of calling
                // getItem, so the field is repointed to whatever instance is actually shown.
                AppRank fr = (AppRank) super.instantiateItem(container, position);
                switch (position) {
                    case 0:
                        dayRank = fr;
                        break;
                    case 1:
                        weekRank = fr;
                        break;
                    case 2:
                        monthRank = fr;
                        break;
                }
                return fr;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                String title = null;
                switch (position) {
                    case 0:
                        title = getString(R.string.app_management_app_usage_day);
                        break;
                    case 1:
                        title = getString(R.string.app_management_app_usage_week);
                        break;
                    case 2:
                        title = getString(R.string.app_management_app_usage_month);
                        break;
                }
                return title;
            }
        });

        // With three pages, a limit of 3 keeps every rank fragment created while the user pages.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageTransformer(true, new DepthPageTransformer());

        // Posted, so the tabs are built from getPageTitle on a later UI-thread pass, after the
        // adapter is set.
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
                // Switching pages swaps the list to that page's items and reapplies the current
                // search.
                refreshList(false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        viewPager.setCurrentItem(0);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (usagePresenter != null) {
                    // Pull-to-refresh asks the presenter to reload; the next refreshList stops the
                    // spinner.
                    usagePresenter.refresh();
                }
            }
        });

        // The spinner starts before the presenter loads and stays on until refreshList turns it
        // off.
        swipeRefreshLayout.setRefreshing(true);

        // The presenter is attached and started last, so every view and list that its callbacks
        // touch already exists.
        usagePresenter = new UsageListPresenter();
        usagePresenter.attachView(this);
        usagePresenter.start2(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity stays null if no activity is available here, and that turns off the UI-thread
        // posts.
        if (getActivity() != null) {
            activity = getActivity();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the presenter only when initViews has created it and the fragment is added.
        if (isAdded() && usagePresenter != null)
            usagePresenter.resume(activity);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The hint can arrive while the fragment is not added; the refresh runs only for a
        // visible, added fragment.
        if (isVisibleToUser && isAdded()) {
            refreshList(false);
        }
    }

    /**
     * Redraws the list for the current page on the UI thread and calls showHeader when refresh is
     * true. The search text is reapplied last, so an active filter survives new data and page
     * changes.
     */
    private void refreshList(final boolean refresh) {
        final ArrayList<Ordered> items = currentList();

        if (activity != null)
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (items != null) {
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                    }
                    adapter.reset();

                    // Stops the pull-to-refresh spinner once data is shown, but only while the
                    // fragment is added.
                    if (swipeRefreshLayout.isRefreshing() && isAdded())
                        swipeRefreshLayout.setRefreshing(false);

                    if (refresh)
                        mRecyclerView.showHeader();
                    String query = searchText.getText().toString();
                    filterByQuery(query);
                }
            });
    }

    private ArrayList<Ordered> currentList() {
        ArrayList<Ordered> list;
        // Maps the selected pager page to its list: 1 gives monthItems, 2 gives allItems, and 0 or
        // any other position gives weekItems.
        switch (viewPager.getCurrentItem()) {
            case 0:
                list = weekItems;
                break;
            case 1:
                list = monthItems;
                break;
            case 2:
                list = allItems;
                break;
            default:
                list = weekItems;
                break;
        }
        return list;
    }

    @Override
    public void onDestroyView() {
        // The presenter is stopped before the superclass tears down the view.
        if (usagePresenter != null)
            usagePresenter.stop();
        super.onDestroyView();
    }

    private void filterByQuery(final String query) {
        // reset runs before both the empty-query path and the filtering path.
        adapter.reset();
        // A null or empty query restores the whole current list through a UI-thread post.
        if (query == null || query.length() < 1) {


            if (activity != null)
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        adapter.setItems(currentList());
                        adapter.notifyDataSetChanged();
                    }
                });

            return;
        }
        // Otherwise builds a new list of the current page's RichItem entries whose title contains
        // the query, ignoring case. For example, the query "cam" keeps the title "Camera" because
        // "CAMERA" contains "CAM". Entries that are not RichItem are dropped, and the adapter is
        // updated directly on the calling thread.
        List<Ordered> items = new ArrayList<Ordered>();

        if (currentList() != null) {

            for (Ordered model : currentList()) {
                if (model instanceof RichItem) {
                    if (((RichItem) model).getTitle().toUpperCase()
                            .contains(query.toUpperCase())) {
                        items.add(model);
                    }
                }
            }
        }

        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showDailyUsage(final List<Ordered> items) {
        if (activity != null)
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Daily results replace weekItems, the page 0 list, and go to dayRank; the
                    // list is cleared even when items is null.
                    weekItems.clear();
                    if (items != null)
                        weekItems.addAll(items);

                    // refreshList(true) redraws whichever page is selected, which need not be the
                    // page whose data just arrived.
                    refreshList(true);

                    dayRank.showTopThree(weekItems);
                }
            });
    }

    @Override
    public void showWeeklyUsage(final List<Ordered> items) {
        if (activity != null)
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Weekly results replace monthItems, the page 1 list, and go to weekRank.
                    monthItems.clear();
                    if (items != null)
                        monthItems.addAll(items);
                    refreshList(true);

                    weekRank.showTopThree(monthItems);
                }
            });
    }

    @Override
    public void showMonthlyUsage(final List<Ordered> items) {
        if (activity != null)
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Monthly results replace allItems, the page 2 list, and go to monthRank.
                    allItems.clear();
                    if (items != null)
                        allItems.addAll(items);
                    refreshList(true);

                    monthRank.showTopThree(allItems);
                }
            });
    }

    @Override
    public void setLoading(final boolean loading) {
        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // While loading, the header is shown both in the layout and in the adapter.
                    // When loading ends, both are hidden and the pager returns to page 0.
                    if (loading) {
                        header.setVisibility(View.VISIBLE);
                        adapter.setHeaderVisibility(View.VISIBLE);
                    } else {
                        header.setVisibility(View.GONE);
                        viewPager.setCurrentItem(0);
                        adapter.setHeaderVisibility(View.GONE);

                    }
                }
            });
    }


}
