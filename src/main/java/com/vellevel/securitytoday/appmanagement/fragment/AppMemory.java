/*
 * Shows a searchable, pull-to-refresh list of apps whose header shows the first three entries.
 * onCreateView binds the widgets, and initViews builds the adapter over the shared items list,
 * wires search and refresh, then starts a MemoryAppPresenterImpl with the activity stored earlier
 * by onAttach. The view callback removeItems replaces items, redraws the list and rank rows, and
 * stops the spinner. Search text narrows the list to matching titles; clearing it, or tapping the
 * button, brings the whole list back.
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
import com.vellevel.securitytoday.appmanagement.presenter.MemoryAppPresenter;
import com.vellevel.securitytoday.appmanagement.presenter.MemoryAppPresenterImpl;
import com.vellevel.securitytoday.appmanagement.view.AppManagementTabView;
import com.vellevel.securitytoday.base.adapter.CardAdapter2;
import com.vellevel.securitytoday.base.item.Ordered;
import com.vellevel.securitytoday.base.item.RichItem;
import com.vellevel.securitytoday.base.view.FileListView;
import com.vellevel.securitytoday.util.SecurityLog;
import com.vellevel.securitytoday.ui.widget.StickyHeaderRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class AppMemory extends Fragment implements
    AppManagementTabView, FileListView {

  @Bind(R.id.search_text)
  EditText searchText;
  @Bind(R.id.search_button)
  ImageButton searchButton;
  @Bind(R.id.recyclerview)
  StickyHeaderRecyclerView mRecyclerView;

  @Bind(R.id.swipe_refresh_layout)
  SwipeRefreshLayout swipeRefreshLayout;
  @Bind(R.id.rank1_name)
  TextView rank1name;
  @Bind(R.id.rank1_duration)
  TextView rank1duration;
  @Bind(R.id.rank1_icon_image)
  ImageView rank1icon;
  @Bind(R.id.rank2_name)
  TextView rank2name;
  @Bind(R.id.rank2_duration)
  TextView rank2duration;
  @Bind(R.id.rank2_icon_image)
  ImageView rank2icon;
  @Bind(R.id.rank3_name)
  TextView rank3name;
  @Bind(R.id.rank3_duration)
  TextView rank3duration;
  @Bind(R.id.rank3_icon_image)
  ImageView rank3icon;

  @Bind(R.id.header)
  View header;

  // measured to get the sticky height of the header
  @Bind(R.id.sticky_header)
  View stickyHeader;

  @Bind(R.id.empty_view)
  View emptyView;

  /**
   * Set in onAttach and used as the adapter's context and to post UI work. While it is null, the
   * guarded runOnUiThread blocks are skipped.
   */
  private Activity activity;
  private MemoryAppPresenter presenter;

  private CardAdapter2 adapter;
  /**
   * Holds the full list last received in removeItems. filterItems always builds its subsets from
   * it, so the adapter may show fewer entries.
   */
  private ArrayList<Ordered> items;

  public static final AppMemory newInstance() {
    return new AppMemory();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.app_memory_tab_layout, container, false);
    ButterKnife.bind(this, view);
    initViews(savedInstanceState);

    return view;
  }

  private void initViews(Bundle savedInstanceState) {

    items = new ArrayList<>();
    adapter = new CardAdapter2(activity, items);
    adapter.setHeaderLayout(R.layout.app_mangement_header);
    adapter.setFullWidthHeader(true);
    adapter.setEmptyView(emptyView);
    adapter.setRecyclerView(mRecyclerView);
    b_2 animator = new b_2();
    animator.setAddDuration(150);
    mRecyclerView.setItemAnimator(animator);
    mRecyclerView.setAdapter(adapter);
    mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
    mRecyclerView.setHasFixedSize(false);
    mRecyclerView.setHeader(header);
    // Both measure specs are 0, which is MeasureSpec.UNSPECIFIED with size 0, so the view reports
    // its natural height before any layout pass.
    stickyHeader.measure(0, 0);
    mRecyclerView.setStickyHeight(stickyHeader.getMeasuredHeight());

    TextWatcher mWatcher = new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        SecurityLog.debug(
            "20160527 alex s : " + s + ", start : " + start + ", count : " + count
                + ", before : " + before);
        mRecyclerView.showHeader();
        // when searchText's length is changed, if it is 0, we can show all items.
        filterItems(s.toString());

        // The icon follows the text: close while text is present, search when empty. Tapping the
        // button clears the text, which calls back here with length 0.
        if (s.length() > 0) {
          searchButton.setBackground(getResources().getDrawable(R.drawable.ic_close));
        } else {
          searchButton.setBackground(getResources().getDrawable(R.drawable.ic_search));
        }
      }

      @Override public void afterTextChanged(Editable s) {

      }
    };
    searchText.addTextChangedListener(mWatcher);
    searchButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Does nothing until the presenter exists and an activity was stored. setText("") fires
        // onTextChanged with empty text, whose filterItems call also restores the full list.
        if (presenter != null && activity != null) {
          activity.runOnUiThread(new Runnable() {
            @Override public void run() {
              adapter.setItems(items);
              adapter.notifyDataSetChanged();
            }
          });
          searchText.setText("");
        }
      }
    });

    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override public void onRefresh() {
        if (presenter != null) {
          presenter.refresh();
        }
      }
    });

    swipeRefreshLayout.setRefreshing(true);

    // Started only after the adapter, views and listeners exist, since removeItems and
    // updateRankViews use them.
    presenter = new MemoryAppPresenterImpl();
    presenter.attachView(this);
    presenter.start2(activity);

  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);

    if (getActivity() != null) {
      activity = getActivity();
    }
  }

  @Override public void onDestroyView() {
    if (presenter != null) {
      presenter.stop();
    }

    super.onDestroyView();
  }

  /**
   * An empty or null query shows the whole items list again. Otherwise it keeps only RichItem
   * entries whose title contains the query, comparing uppercased copies, so other entry types
   * never appear. Example: with titles "Camera", "Calculator" and "Maps", the query "ca" keeps the
   * first two.
   */
  private void filterItems(String filteredString) {
    adapter.reset();
    if (filteredString == null || filteredString.length() < 1) {
      // filterd string is null or empty, we can show all items again.
      if (activity != null) {
        activity.runOnUiThread(new Runnable() {
          @Override public void run() {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
          }
        });
      }
      return;
    }

    List<Ordered> filterdItems = new ArrayList<>();

    // null-checking for items
    if (items != null) {
      for (Ordered item : items) {
        if (item instanceof RichItem) {
          RichItem itemForName = (RichItem) item;
          String appName = itemForName.getTitle();
          // compare ignoring case
          if (appName.toUpperCase().contains(filteredString.toUpperCase())) {
            filterdItems.add(item);
          }
        }
      }
    }
    // Unlike the empty branch, this updates the adapter on the calling thread. Both callers, the
    // text watcher and refreshAdapter's task, already run on the UI thread.
    adapter.setItems(filterdItems);
    adapter.notifyDataSetChanged();
  }

    /*
    update only rank1, rank2, rank3 views.
     */

  public void updateRankViews() {
    // Copies title, summary and icon from the first three entries into the rank rows in order,
    // casting each entry to RichItem. Rows beyond the list's size keep what they showed before.
    if (activity != null) {
      activity.runOnUiThread(new Runnable() {
        @Override public void run() {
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

          mRecyclerView.showHeader();
        }
      });
    }
  }

  @Override public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // Re-applies items and the current filter without touching the rank rows. isAdded skips calls
    // made while the fragment is detached.
    if (isVisibleToUser && isAdded()) {
      refreshAdapter(false);
    }
  }

  @Override public void addItem(Ordered item) {
  }

  @Override public void setItems(List<Ordered> addFirst) {
  }

  /**
   * Replaces the whole contents of items with mItems rather than removing entries, then rebuilds
   * the list and rank rows. A null argument is ignored, so the spinner keeps running.
   */
  @Override public void removeItems(List<Ordered> mItems) {
    if (mItems != null) {
      items.clear();
      items.addAll(mItems);

      refreshAdapter(true);

      if (activity != null) {
        activity.runOnUiThread(new Runnable() {
          @Override public void run() {
            // isAdded skips the spinner if the fragment was detached before this task ran.
            if (swipeRefreshLayout.isRefreshing() && isAdded()) {
              swipeRefreshLayout.setRefreshing(false);
            }
          }
        });
      }
    }
  }

  @Override public void reload() {
  }

  /**
   * Restores the full list, optionally updates the rank rows, then re-runs filterItems with the
   * current text so an active query applies to new data. Because this task is on the UI thread,
   * runOnUiThread calls made inside it execute immediately.
   */
  private void refreshAdapter(final boolean updateRanks) {
    if (activity != null) {
      activity.runOnUiThread(new Runnable() {
        @Override public void run() {
          adapter.reset();
          adapter.setItems(items);
          adapter.notifyDataSetChanged();
          if (updateRanks) {
            updateRankViews();
          }

          // re-apply the current search filter
          String viewText = searchText.getText().toString();
          filterItems(viewText);
        }
      });
    }
  }
}
