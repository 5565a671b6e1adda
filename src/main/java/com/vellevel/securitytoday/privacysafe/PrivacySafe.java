/*
 * Shows the vault dashboard: a header status and category cards in a RecyclerView. onCreate builds
 * a starting list locally, wires it into a SectionedAdapter, then attaches a presenter and starts
 * it. onResume asks the presenter to loadStats, and onItemsLoaded, part of PrivacySafeView, swaps
 * the adapter's items on the main thread. Each row's layout resource id selects both the views its
 * holder caches and how bindHolder fills them, and tapping the photo card opens PhotoSafe through
 * startWithLock.
 */
package com.vellevel.securitytoday.privacysafe;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import view.recycler.item.animator.ListItemAnimator;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.lock.BaseLock;
import com.vellevel.securitytoday.lock.LockGateActivity;
import com.vellevel.securitytoday.privacysafe.presenter.PrivacySafePresenter;
import com.vellevel.securitytoday.privacysafe.presenter.PrivacySafePresenterImpl;
import com.vellevel.securitytoday.privacysafe.view.PrivacySafeView;
import com.vellevel.securitytoday.ui.adapter.SectionedAdapter;
import com.vellevel.securitytoday.ui.adapter.holder.TypedViewHolder;
import com.vellevel.securitytoday.ui.adapter.model.TypedModel;
import com.vellevel.securitytoday.ui.util.ItemListBuilder;
import com.vellevel.securitytoday.ui.widget.RippleLayout;
import com.vellevel.securitytoday.util.FontLoader;

import java.util.List;

/**
 * 사생활 보호 화면
 */
public class PrivacySafe extends LockGateActivity implements PrivacySafeView {
    /**
     * Filled in by PrivacySafe$$ViewBinder during ButterKnife.bind in onCreate, so it is null
     * before that call.
     */
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.vault_list)
    RecyclerView itemList;

    /**
     * Starts as the createItems list and is replaced by each non-null list passed to
     * onItemsLoaded.
     */
    protected List<TypedModel> items;
    private SectionedAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;

    private PrivacySafePresenter presenter;

    /**
     * Sent as the extra_pattern_lock extra when the photo card opens PhotoSafe; this class gives
     * it no value other than its initial null.
     */
    private BaseLock patternLock = null;

    /**
     * Order matters here: the layout must be set before ButterKnife.bind finds the views,
     * setSupportActionBar must precede getSupportActionBar, and the adapter must exist before the
     * presenter starts so a list delivered through onItemsLoaded finds it in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vault_layout);

        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        setTitle(R.string.vault_toolbar_title);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The toolbar's up arrow behaves like the back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // setStatusBarColor exists from API 21 on, and the status bar color only takes effect with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.sunny_01));
        }

        /*
        item.xml 묶어 RecyclerView에 넣기
         */
        items = createItems();

        // createAdapter captures items, so createItems has to run first.
        adapter = createAdapter();

        itemList.setItemAnimator(new ListItemAnimator());
        itemList.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(this);
        // A default LinearLayoutManager lays the rows out as one vertical list.
        itemList.setLayoutManager(layoutManager);

        presenter = new PrivacySafePresenterImpl();
        // The view is attached before start2 so the presenter has a view to deliver results to.
        presenter.attachView(this);
        presenter.start2(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if( presenter != null) {
            // Stats are reloaded on every resume, including the first one right after onCreate.
            presenter.loadStats();
        }
    }

    /**
     * 보안 화면 adapter
     */
    private SectionedAdapter createAdapter() {

        // The anonymous adapter routes onCreateViewHolder to createHolder, which treats viewType
        // as a layout resource id: it inflates that layout and caches its child views under string
        // keys.
        return new SectionedAdapter(this, items) {
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                bindHolder((TypedViewHolder) holder, position);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createHolder(parent, viewType);
            }

            @Override
            public TypedViewHolder createHolder(ViewGroup parent, int layout) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(layout, parent, false);

                TypedViewHolder holder = new TypedViewHolder(view);

                // The keys stored here must match the ones bindHolder looks up; a layout not
                // listed here yields a holder with no cached views.
                switch (layout) {
                    case R.layout.vault_header:
                        GradientDrawable drawable;
                        // Both header panels must have GradientDrawable backgrounds; the left one
                        // is tinted sunny_01 and the right one sunny_02.
                        drawable = (GradientDrawable) view.findViewById(R.id.vault_header_panel_left).getBackground();
                        drawable.setColor(getResources().getColor(R.color.sunny_01));
                        drawable = (GradientDrawable)((RelativeLayout) view.findViewById(R.id.vault_header_panel_right)).getBackground();
                        drawable.setColor(getResources().getColor(R.color.sunny_02));

                        holder.putView("status", view.findViewById(R.id.header_status));
                        holder.putView("unit", view.findViewById(R.id.header_status_unit));
                        break;
                    case R.layout.vault_default_item:
                        holder.putView("cardviewRipple", view.findViewById(R.id.cardview_ripple));
                        holder.putView("layout", view.findViewById(R.id.vault_default_item_layout));
                        holder.putView("icon", view.findViewById(R.id.vault_default_item_icon));
                        holder.putView("iconBg", view.findViewById(R.id.tab_icon_bg));
                        holder.putView("title", view.findViewById(R.id.vault_default_item_title));
                        holder.putView("desc", view.findViewById(R.id.vault_default_item_desc));
                        break;
                    case R.layout.vault_progress_item:
                        holder.putView("layout", view.findViewById(R.id.vault_progress_item_layout));
                        holder.putView("icon", view.findViewById(R.id.vault_progress_item_icon));
                        holder.putView("title", view.findViewById(R.id.vault_progress_item_title));
                        holder.putView("progress", view.findViewById(R.id.vault_progress_item_progress));
                        holder.putView("progressLabel", view.findViewById(R.id.vault_progress_item_progress_label));
                        holder.putView("desc", view.findViewById(R.id.vault_progress_item_desc));
                        break;
                }

                return holder;
            }

            @Override
            public void bindHolder(final TypedViewHolder holder, int position) {
                // items is the adapter's current list, not the activity's items field.
                TypedModel model = items.get(position);

                // Each case casts model values to fixed types: status, title and desc are Spanned,
                // a default card's icon is an int drawable id while a progress row's icon is a
                // Drawable, and percent is an int.
                switch(model.getLayout()) {
                    case R.layout.vault_header:
                        TextView status = (TextView) holder.findView("status");
                        status.setText((Spanned)model.getDataValue("status"));
                        // The Roboto Light typeface is loaded through FontLoader on every header
                        // bind.
                        status.setTypeface(FontLoader.loadTypeface(getApplicationContext(), "fonts/Roboto-Light.ttf"));

                        TextView statusUnit = (TextView) holder.findView("unit");
                        statusUnit.setTypeface(FontLoader.loadTypeface(getApplicationContext(), "fonts/Roboto-Light.ttf"));
                        break;
                    case R.layout.vault_default_item:
                        ImageView icon      = (ImageView)holder.findView("icon");
                        GradientDrawable drawble;
                        drawble             = (GradientDrawable) holder.findView("iconBg").getBackground();
                        icon.setImageResource((int)model.getDataValue("icon"));
                        // The tint is applied only when the icon background view has a drawable.
                        if(drawble != null) {
                            drawble.setColor(getResources().getColor(R.color.sunny_01));
                        }
                        ((TextView)holder.findView("title")).setText((Spanned)model.getDataValue("title"));
                        ((TextView)holder.findView("desc")).setText((Spanned)model.getDataValue("desc"));
                        ((RippleLayout)holder.findView("cardviewRipple")).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A holder no longer tied to a row reports NO_POSITION, so the
                                // click is ignored instead of indexing items with -1.
                                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                                // The tag is read at click time from the holder's current
                                // position, so the card's current model decides what opens even
                                // after the list is replaced.
                                String tag = (String)items.get(holder.getAdapterPosition()).getDataValue("tag");
                                Intent intent = new Intent();
                                // Only the PHOTO tag leads anywhere: it opens PhotoSafe through
                                // startWithLock with the pattern lock attached.
                                switch (tag) {
                                    case "DOC":
                                        break;
                                    case "VIDEO":
                                        break;
                                    case "PHOTO":
                                        intent.setClass(view.getContext(), PhotoSafe.class);
                                        intent.putExtra("extra_pattern_lock", patternLock);
                                        startWithLock(intent);
                                        break;
                                    case "PASSWORD":
                                        break;
                                }
                            }
                        });
                        break;
                    case R.layout.vault_progress_item:
                        ((ImageView)holder.findView("icon")).setImageDrawable((Drawable)model.getDataValue("icon"));
                        ((TextView)holder.findView("title")).setText((Spanned)model.getDataValue("title"));
                        ProgressBar progressBar =(ProgressBar) holder.findView("progress");
                        TextView progressLabel = (TextView) holder.findView("progressLabel");
                        progressBar.setProgress((int) model.getDataValue("percent"));
                        // The label shows the same int as the bar, so percent 15 gives a bar at 15
                        // and the text 15%.
                        progressLabel.setText((int) model.getDataValue("percent") + "%");
                        ((TextView)holder.findView("desc")).setText((Spanned)model.getDataValue("desc"));
                        ((LinearLayout) holder.findView("layout")).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                Toast toast = Toast.makeText(getApplicationContext(),"디바이스",Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER,0,0);
                                toast.show();
                            }
                        });

                        break;
                }

            }
        };
    }

    /**
     * 보안 화면 data create
     */
    private List<TypedModel> createItems() {
        List<TypedModel> items;
        TypedModel header             = ItemListBuilder.statusItem(R.layout.vault_header, Html.fromHtml("0건"));
        TypedModel docItem            = ItemListBuilder.tagItem(R.layout.vault_default_item, "DOC", R.drawable.ic_doc2, Html.fromHtml("문서"), Html.fromHtml("총 22개의 문서 보관 중"));
        TypedModel photoItem          = ItemListBuilder.tagItem(R.layout.vault_default_item, "PHOTO", R.drawable.ic_photo_white, Html.fromHtml("<strong>사진</strong>"), Html.fromHtml("총 <strong>0장</strong>의 사진 보관 중"));
        TypedModel videoItem          = ItemListBuilder.tagItem(R.layout.vault_default_item, "VIDEO",R.drawable.ic_play_white, Html.fromHtml("<strong>동영상</strong>"), Html.fromHtml("총 <strong>17건</strong>의 동영상 보관 중"));
        TypedModel passwordItem       = ItemListBuilder.tagItem(R.layout.vault_default_item, "PASSWORD", R.drawable.ic_lock3, Html.fromHtml("비밀번호"), Html.fromHtml("총 2개의 비밀번호 정보 보관 중"));
        TypedModel progressItem       = ItemListBuilder.percentItem(R.layout.vault_progress_item, getResources().getDrawable(R.drawable.ic_device), Html.fromHtml("디바이스"), 15, Html.fromHtml("156.00MB / 1024MB"));

        // The returned list holds only the header and the photo card, in that order, so position 0
        // is the header and position 1 the photo card until onItemsLoaded replaces the list.
        items = ItemListBuilder.create()
                .addItem(header)
                .addItem(photoItem)
                .getItems();

        return items;
    }

    /**
     * A null list is ignored. The field is replaced at once, but the adapter only sees it when the
     * posted runnable runs on the main looper, which lets callers on any thread deliver results;
     * the runnable reads the field when it runs, so the latest list wins if several arrive first.
     */
    @Override
    public void onItemsLoaded(List<TypedModel> itemList) {
        if( itemList != null ) {
            this.items = itemList;

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // setItems replaces the adapter's list, which bindHolder reads, and
                    // notifyDataSetChanged rebinds every visible row.
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                }
            });

        }

    }
}
