/*
 * Fragment that lists Ordered items as cards in a sticky-header list. It has a search box that
 * filters by title, pull-to-refresh, and three rank rows showing the first three items.
 * onCreateView binds the views. setUpViews then builds the adapter over the shared items list,
 * wires the search, clear and refresh handlers, and finally creates and starts an
 * AppSizePresenterImpl. The view callbacks change the data: addItem appends one item, removeItems
 * replaces the whole list and reload empties it. Most UI updates go through
 * activity.runOnUiThread, so they are skipped until onAttach has captured the activity.
 */
package com.vellevel.securitytoday.appmanagement.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import c.a.a.a.b_2;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.appmanagement.presenter.AppSizePresenter;
import com.vellevel.securitytoday.appmanagement.presenter.AppSizePresenterImpl;
import com.vellevel.securitytoday.appmanagement.view.AppDetailView;
import com.vellevel.securitytoday.base.adapter.CardAdapter2;
import com.vellevel.securitytoday.base.item.Ordered;
import com.vellevel.securitytoday.base.item.RichItem;
import com.vellevel.securitytoday.base.view.FileListView;
import com.vellevel.securitytoday.ui.widget.StickyHeaderRecyclerView;
import com.vellevel.securitytoday.util.SecurityLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 전체 애플리케이션을 표시합니다.
 */
public class AppSize extends Fragment
        implements AppDetailView, FileListView {

    @Bind(R.id.swipe_refresh_layout) SwipeRefreshLayout swipeRefreshLayout;
    @Bind(R.id.recyclerview) StickyHeaderRecyclerView mRecyclerView;
    @Bind(R.id.search_text) EditText searchText;
    @Bind(R.id.search_button) ImageButton searchButton;
    @Bind(R.id.header) View header;
    @Bind(R.id.sticky_header) View stickyHeader;
    @Bind(R.id.rank1_name) TextView rank1name;
    @Bind(R.id.rank1_duration) TextView rank1duration;
    @Bind(R.id.rank1_icon_image) ImageView rank1icon;
    @Bind(R.id.rank2_name) TextView rank2name;
    @Bind(R.id.rank2_duration) TextView rank2duration;
    @Bind(R.id.rank2_icon_image) ImageView rank2icon;
    @Bind(R.id.rank3_name) TextView rank3name;
    @Bind(R.id.rank3_duration) TextView rank3duration;
    @Bind(R.id.rank3_icon_image) ImageView rank3icon;
    @Bind(R.id.empty_view) View emptyView;

    /**
     * Set in onAttach. While it is null, addItem, reload, refreshList and showTopRanks do nothing.
     */
    private Activity activity;
    private CardAdapter2 adapter;
    /**
     * Master list of everything received. The adapter is shown either this list or a filtered
     * copy, and removeItems refills it in place instead of reassigning it.
     */
    private ArrayList<Ordered> items;

    /**
     * Null until the end of setUpViews, so the click and refresh handlers check it first.
     * onDestroyView stops it.
     */
    private AppSizePresenter presenter;

    public static final AppSize newInstance() {
        AppSize view = new AppSize();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.app_size_tab_layout, container,
                false);
        ButterKnife.bind(this, rootView);

        setUpViews(savedInstanceState);

        return rootView;
    }

    /**
     * The refresh spinner is switched on before the presenter starts. It then stays visible until
     * removeItems delivers a full list and turns it off.
     */
    private void setUpViews(Bundle savedInstanceState) {
        items = new ArrayList<>();
        // onAttach runs before onCreateView, so activity is normally already set when the adapter
        // is built here.
        adapter = new CardAdapter2(activity, items);
        adapter.setHeaderLayout(R.layout.app_mangement_header);
        adapter.setFullWidthHeader(true);

        adapter.setEmptyView(emptyView);
        adapter.setRecyclerView(mRecyclerView);

        b_2 animator = new b_2();
        // 150 ms is how long an insertion animates. It applies to the notifyItemRangeInserted call
        // in addItem.
        animator.setAddDuration(150);

        mRecyclerView.setItemAnimator(animator);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView
                .setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setHasFixedSize(false);

        mRecyclerView.setHeader(header);

        // 헤더 높이 구하기
        stickyHeader.measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);
        // The sticky header has not been laid out yet. Measuring it with unspecified constraints
        // gives its natural height, which the list uses as the sticky offset.
        mRecyclerView.setStickyHeight(stickyHeader.getMeasuredHeight());

        TextWatcher searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                SecurityLog.debug("20160527 tester s : " + charSequence+", start : "+start+", count : "+count+", before : "+before);
                // Each keystroke shows the list header again and refilters from the full items
                // list. The button shows a close icon while there is text and a search icon when
                // the box is empty.
                mRecyclerView.showHeader();
                filterItems(charSequence.toString());

                if(charSequence.length() > 0) {
                    searchButton.setBackground(getResources().getDrawable(R.drawable.ic_close));
                } else {
                    searchButton.setBackground(getResources().getDrawable(R.drawable.ic_search));
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {}
        };
        searchText.addTextChangedListener(searchWatcher);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restores the full list, then empties the box. setText("") also fires
                // onTextChanged, which filters with an empty string and posts the same full-list
                // reset a second time.
                if(presenter != null && activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setItems(items);
                            adapter.notifyDataSetChanged();
                        }
                    });
                    searchText.setText("");
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(presenter != null) {
                    presenter.refresh();
                }
            }
        });
        // Starts in the refreshing state. removeItems turns it off.
        swipeRefreshLayout.setRefreshing(true);

        // The presenter is created only after every view and listener is wired.
        presenter = new AppSizePresenterImpl();
        presenter.attachView(this);
        presenter.start2(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getActivity is used rather than the context. If it returns null, the previous activity
        // value is kept.
        if (getActivity() != null) {
            activity = getActivity();
        }
    }

    @Override
    public void onDestroyView() {
        if(presenter != null) {
            presenter.stop();
        }
        super.onDestroyView();
    }

    /**
     * A null or empty filter restores the full list through runOnUiThread. Otherwise it builds a
     * new list of the RichItems whose title contains the filter, ignoring case by upper-casing
     * both sides. For example, "ca" keeps "Camera" because "CAMERA" contains "CA". Items that are
     * not RichItem never appear in filtered results. The non-empty branch calls the adapter
     * directly, so it relies on being called on the UI thread, as onTextChanged and refreshList
     * do.
     */
    private void filterItems(String filter) {
        adapter.reset();

        if(filter == null || filter.length() < 1) {
            if(activity!=null){
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
            return;
        }

        List<Ordered> items2 = new ArrayList<Ordered>();

        if(items != null) {
            for (Ordered item : items) {
                if (item instanceof RichItem) {
                    RichItem ritem = (RichItem) item;
                    if (ritem.getTitle().toUpperCase().contains(filter.toUpperCase())) {
                        items2.add(item);
                    }
                }
            }
        }
        adapter.setItems(items2);
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads the first three entries of the master list, not the filtered view, into the rank rows.
     * With fewer items, the remaining rows keep their old contents. Each entry read must be a
     * RichItem, or the cast throws.
     */
    public void showTopRanks() {
        if(activity != null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (items.size() > 0) {
                        RichItem item = (RichItem) items.get(0);
                        rank1name.setText(item.getTitle());
                        rank1duration.setText(item.getSummary());
                        rank1icon.setImageDrawable(item.getIcon());
                    }

                    if (items.size() > 1) {
                        RichItem item = (RichItem) items.get(1);
                        rank2name.setText(item.getTitle());
                        rank2duration.setText(item.getSummary());
                        rank2icon.setImageDrawable(item.getIcon());
                    }

                    if (items.size() > 2) {
                        RichItem item = (RichItem) items.get(2);
                        rank3name.setText(item.getTitle());
                        rank3duration.setText(item.getSummary());
                        rank3icon.setImageDrawable(item.getIcon());
                    }
                }
            });
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Reapplies the list and the current filter when the fragment becomes visible and is
        // added. It does not redo the ranks.
        if (isVisibleToUser) {
            if (isAdded()) {
                refreshList(false);
            }
        }
    }

    /**
     * Appends on the UI thread and then redoes the ranks. position is taken as size + 1 before the
     * add: with 4 items, the new one goes to list index 4 and position 5 is notified.
     */
    @Override
    public void addItem(final Ordered item) {
        if(activity!=null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int position = items.size() + 1;
                    items.add(item);
                    adapter.notifyItemRangeInserted(position, 1);
                    showTopRanks();
                }
            });
        }
    }

    @Override
    public void setItems(List<Ordered> items) {
        // 미사용(필요없음)
    }

    /**
     * Replaces the master list with the given items, redraws with ranks, then turns off the
     * refresh spinner. A null list is ignored, and nothing happens while the fragment is not
     * added. The clear and addAll run on the calling thread, while the redraw is posted to the UI
     * thread.
     */
    @Override
    public void removeItems(List<Ordered> items) {
        if (items == null)
            return;

        if (isAdded()) {

            this.items.clear();
            this.items.addAll(items);

            refreshList(true);

            if(activity!=null){
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                });
            }
        }
    }

    /**
     * Empties both the master list and the adapter on the UI thread. The rank rows keep what they
     * showed.
     */
    @Override
    public void reload() {
        if(activity != null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    items.clear();
                    adapter.clearItems();
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Resets the adapter to the full list and, if asked, redoes the ranks. It then reapplies the
     * text in the search box, so an active filter stays in effect when new data arrives. With an
     * empty box, filterItems posts one more full-list reset.
     */
    private void refreshList(final boolean doRank) {
        if(activity!=null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.reset();
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                    if (doRank) {
                        showTopRanks();
                    }
                    String query = searchText.getText().toString();
                    filterItems(query);
                }
            });
        }
    }
}
