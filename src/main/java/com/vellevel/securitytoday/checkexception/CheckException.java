/*
 * Shows the saved check exceptions as swipeable rows and lets the user remove one of them or all
 * of them. onCreate binds the views, builds an adapter over a starting item list, then creates the
 * presenter, attaches this activity and starts it. The presenter reads the stored exceptions and
 * hands them back through showProcesses, which replaces the list. A row's delete icon and the
 * bottom button forward to the presenter, which reloads and pushes a new list after a delete that
 * removed rows. The items field is shared with the anonymous adapter, which reads it by position
 * on each bind.
 */
package com.vellevel.securitytoday.checkexception;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import view.recycler.item.animator.ListItemAnimator;

import com.daimajia.swipe.SwipeLayout;
import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.base.activity.BaseActivity;
import com.vellevel.securitytoday.checkexception.presenter.ExceptionPresenter;
import com.vellevel.securitytoday.checkexception.presenter.ExceptionPresenterImpl;
import com.vellevel.securitytoday.memorybooster.view.ProcessListView;
import com.vellevel.securitytoday.ui.adapter.SectionedAdapter;
import com.vellevel.securitytoday.ui.adapter.holder.TypedViewHolder;
import com.vellevel.securitytoday.ui.adapter.model.TypedModel;
import com.vellevel.securitytoday.ui.util.ItemListBuilder;
import com.vellevel.securitytoday.ui.widget.RippleLayout;

import java.util.List;

public class CheckException extends BaseActivity implements ProcessListView {
    private RecyclerView.LayoutManager layoutManager;
    private SectionedAdapter adapter;
    protected List<TypedModel> items;
    private ExceptionPresenter presenter;

    @Bind(R.id.main_result_toolbar)
    Toolbar toolbar;

    @Bind(R.id.main_result_list)
    RecyclerView itemList;

    @Bind(R.id.main_result_del_all)
    Button delAllBtn;

    @Bind(R.id.button_ripple)
    RippleLayout buttonRipple;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_result_layout);
        // Binding must happen before any bound field is touched; toolbar is first used on the next
        // line.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        setTitle(R.string.optimize_exception_list);
        // getSupportActionBar is non-null here only because setSupportActionBar was just called
        // with the bound toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // items must be filled before createAdapter, because the adapter is constructed over this
        // list.
        items = loadItems();
        adapter = createAdapter();
        View emptyView = findViewById(R.id.empty_view);
        adapter.setEmptyView(emptyView);
        itemList.setItemAnimator(new ListItemAnimator());
        itemList.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(this);
        itemList.setLayoutManager(layoutManager);
        delAllBtn.setText(R.string.optimize_exception_list_delete_all);

        // The presenter is created only after the adapter exists. start2 loads at once and calls
        // showProcesses, which calls adapter.setItems, so with the adapter unset that call would
        // fail.
        presenter = new ExceptionPresenterImpl();
        presenter.attachView(this);
        presenter.start2(getApplicationContext());

        // The click is taken on the ripple wrapper rather than on delAllBtn itself.
        buttonRipple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.deleteAll();
            }
        });
    }

    /**
     * The view type used here is a layout resource id. createHolder inflates it directly, and
     * bindHolder switches on the item's layout id.
     */
    private SectionedAdapter createAdapter() {
        return new SectionedAdapter(this, items) {
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                bindHolder((TypedViewHolder) holder, position);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createHolder(parent, viewType);
            }

            @Override
            public TypedViewHolder createHolder(ViewGroup parent, int viewType) {
                // Because viewType is the layout id, no mapping table is needed to choose what to
                // inflate.
                View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
                TypedViewHolder holder = new TypedViewHolder(view);
                // Only the exception row layout registers named views. Any other view type gets a
                // holder with no views, and bindHolder leaves it untouched.
                switch (viewType) {
                    case R.layout.check_exception_result_item:
                        holder.putView("swipe", view.findViewById(R.id.main_result_swipe_layout));
                        holder.putView("swipePanel", view.findViewById(R.id.main_result_swipe));
                        holder.putView("layout", view.findViewById(R.id.main_result_item_layout));
                        holder.putView("icon", view.findViewById(R.id.main_result_item_icon));
                        holder.putView("title", view.findViewById(R.id.main_result_item_title));
                        holder.putView("desc", view.findViewById(R.id.main_result_item_desc));
                        holder.putView("delIcon", view.findViewById(R.id.main_result_swipe_del));
                        break;
                }

                return holder;
            }

            @Override
            public void bindHolder(TypedViewHolder holder, int position) {
                // Reads the activity's items field, which showProcesses keeps equal to the list
                // last given to the adapter, so positions line up.
                TypedModel item = items.get(position);
                switch (item.getLayout()) {
                    case R.layout.check_exception_result_item: {
                        ((ImageView) holder.findView("icon"))
                                .setImageDrawable((Drawable) item.getDataValue("icon"));
                        ((TextView) holder.findView("title"))
                                .setText((Spanned)item.getDataValue("title"));
                        ((TextView) holder.findView("desc"))
                                .setText((Spanned)item.getDataValue("desc"));
                        // Holders are recycled, so the swipe setup and click listeners are applied
                        // again on every bind to match the current row. The swipe listener does not
                        // depend on the row, so it is added only once per holder.
                        final SwipeLayout swipeLayout = (SwipeLayout) holder.findView("swipe");
                        // PullOut mode with the panel dragged from the right edge is re-applied on
                        // every bind, since a recycled holder may come from any row.
                        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
                        final LinearLayout swipePanel = (LinearLayout) holder.findView("swipePanel");
                        swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipePanel);
                        swipeLayout.setClickToClose(true);

                        // The tag stored under the swipe layout's id marks a holder that already
                        // has its listener. Without the check, every rebind would stack another
                        // listener on the same layout.
                        if (swipeLayout.getTag(R.id.main_result_swipe_layout) == null) {
                        swipeLayout.setTag(R.id.main_result_swipe_layout, Boolean.TRUE);
                        swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
                            @Override
                            public void onOpen(SwipeLayout layout) {
                                adapter.closeAllExcept(layout);
                            }

                            @Override
                            public void onHandRelease(SwipeLayout layout, float xVelocity, float yVelocity) {

                            }

                            @Override
                            public void onClose(SwipeLayout layout) {

                            }

                            @Override
                            public void onStartClose(SwipeLayout layout) {

                            }

                            @Override
                            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {

                            }

                            @Override
                            public void onStartOpen(SwipeLayout layout) {

                            }
                        });
                        }

                        RelativeLayout layout = (RelativeLayout) holder.findView("layout");
                        // Tapping the row body opens or closes the swipe panel with animation, so
                        // the delete icon can be reached without dragging.
                        layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                swipeLayout.toggle(true);
                            }
                        });

                        // The package name is captured per bind. The delete listener therefore
                        // acts on the row currently shown, not on the row the recycled holder
                        // first displayed.
                        final String packageName = (String) item.getDataValue("packageName");
                        ImageView delIcon = (ImageView)holder.findView("delIcon");
                        delIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The delete runs on the click's thread. If a row is removed, the
                                // presenter reloads and calls showProcesses back, which refreshes
                                // this list.
                                presenter.deleteByPackage(packageName);
                            }
                        });

                        break;
                    }
                }
            }
        };
    }

    /**
     * Gives the adapter a starting list. The presenter replaces it during onCreate through
     * showProcesses.
     */
    private List<TypedModel> loadItems() {
        return ItemListBuilder.create().getItems();
    }

    @Override
    public void showProcesses(List<TypedModel> processs) {
        items = processs;
        adapter.setItems(items);
    }
}
