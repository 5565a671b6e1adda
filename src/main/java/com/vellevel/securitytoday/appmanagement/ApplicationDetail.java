/*
 * Shows details for one installed app: a header card filled through the AppListView callbacks, and
 * a RecyclerView whose first row is a tabbed pager of daily, weekly and monthly usage. onCreate
 * reads the package name from the launching intent, binds the views, and sets up the toolbar,
 * popup menu and delete button. It then builds the item list and adapter, and only after that
 * starts the presenter. The items field and the adapter work from one list of TypedModel rows,
 * each tagged with a layout id; setItems and the delete button both rebuild or trim that list and
 * hand it back to the adapter. The header row's model also records the selected pager page, so the
 * choice survives rebinding.
 */
package com.vellevel.securitytoday.appmanagement;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import view.recycler.item.animator.ListItemAnimator;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.appmanagement.fragment.AppDay;
import com.vellevel.securitytoday.appmanagement.fragment.AppMonth;
import com.vellevel.securitytoday.appmanagement.fragment.AppWeek;
import com.vellevel.securitytoday.appmanagement.presenter.AppInfoPresenter;
import com.vellevel.securitytoday.appmanagement.presenter.AppInfoPresenterImpl;
import com.vellevel.securitytoday.appmanagement.view.AppListView;
import com.vellevel.securitytoday.base.activity.BaseActivity;
import com.vellevel.securitytoday.ui.adapter.SectionedAdapter;
import com.vellevel.securitytoday.ui.adapter.helper.ModelUtils;
import com.vellevel.securitytoday.ui.adapter.holder.TypedViewHolder;
import com.vellevel.securitytoday.ui.adapter.model.TypedModel;
import com.vellevel.securitytoday.ui.util.CustomFontSpan;
import com.vellevel.securitytoday.ui.util.ItemListBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplicationDetail extends BaseActivity implements AppListView {

    @Bind(R.id.app_icon)
    ImageView appIcon;
    @Bind(R.id.app_name)
    TextView appName;
    @Bind(R.id.app_version)
    TextView appVersion;
    @Bind(R.id.app_developer)
    TextView appDeveloper;
    @Bind(R.id.app_installed_date)
    TextView appInstalledDate;
    /**
     * Created at the end of onCreate and given this activity as its AppListView.
     */
    private AppInfoPresenter presenter;
    /**
     * Holds the activity itself, so anonymous listeners such as the popup menu's can reach a
     * Context without qualifying this.
     */
    Context context;

    @Bind(R.id.item_list)
    RecyclerView itemList;
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Rows shown by the list, starting with the single header row from createItems. setItems
     * replaces it with a new list, and the delete button trims it in place.
     */
    protected List<TypedModel> items;

    @Bind(R.id.del_all)
    Button delAllBtn;
    /**
     * Anonymous subclass built in createAdapter; every change to items is pushed to it through
     * setItems.
     */
    private SectionedAdapter adapter;

    @Bind(R.id.top_menu)
    ImageButton topMenu;
    @Bind(R.id.toolbar_title)
    TextView title;
    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.application_detail_layout);
        // Must follow setContentView, because the generated binder looks each id up in the layout
        // just set and fails if one is missing.
        ButterKnife.bind(this);
        context = this;

        Intent intent = getIntent();
        // Null if the launching intent carries no such extra; the value goes unchecked to the
        // presenter.
        String packageName = intent.getStringExtra("packageName");

        // The developer line is hidden, and no callback in this class writes to it.
        appDeveloper.setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        SpannableString s = new SpannableString(getResources().getString(R.string.application_detail_toolbar_title));
        // The custom font span runs from 0 to the full length, so it covers the whole title;
        // EXCLUSIVE_EXCLUSIVE keeps it from spreading to text inserted at either edge.
        s.setSpan(new CustomFontSpan(this, "lotteBold.ttf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        title.setText(s);
        topMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built and inflated on each tap, anchored to the tapped button.
                PopupMenu popup = new PopupMenu(context, v);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        Toast newToast;
                        // Each of the three menu entries shows its own string as a long toast
                        // centred on screen. Returning true marks the click handled; any other id
                        // returns false.
                        switch (item.getItemId()) {
                            case R.id.menu_item1:
                                newToast = Toast.makeText(getApplicationContext() ,getText(R.string.application_detail_menu1), Toast.LENGTH_LONG);
                                newToast.setGravity(Gravity.CENTER, 0, 0);
                                newToast.show();
                                return true;
                            case R.id.menu_item2:
                                newToast = Toast.makeText(getApplicationContext() ,getText(R.string.application_detail_menu2), Toast.LENGTH_LONG);
                                newToast.setGravity(Gravity.CENTER, 0, 0);
                                newToast.show();
                                return true;
                            case R.id.menu_item3:
                                newToast = Toast.makeText(getApplicationContext() ,getText(R.string.application_detail_menu3), Toast.LENGTH_LONG);
                                newToast.setGravity(Gravity.CENTER, 0, 0);
                                newToast.show();
                                return true;
                            default:
                                return false;
                        }
                    }
                });
                // The listener is attached before the menu is inflated and shown, so it is in
                // place for the first click.
                popup.inflate(R.menu.app_detail_menu);
                popup.show();
            }
        });

        // Items must exist before createAdapter runs, since the adapter is built over this list.
        items = createItems();
        adapter = createAdapter();
        itemList.setItemAnimator(new ListItemAnimator());
        itemList.setAdapter(adapter);
        // The layout manager is set after the adapter; the list cannot lay out rows until both are
        // present.
        layoutManager = new LinearLayoutManager(this);
        itemList.setLayoutManager(layoutManager);

        SpannableString delBtnTxt = new SpannableString(getResources().getString(R.string.del));
        delBtnTxt.setSpan(new CustomFontSpan(this, "lotteBold.ttf"), 0, delBtnTxt.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        delAllBtn.setText(delBtnTxt);
        delAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes every row built from the detail-item layout from the shared list,
                // leaving the header, then pushes the trimmed list to the adapter so it redraws.
                ModelUtils.removeByLayout(items, R.layout.application_detail_item);
                adapter.setItems(items);
            }
        });

        // Started last because setItems reads both items and adapter, so both must be set before
        // the presenter can reach any callback.
        presenter = new AppInfoPresenterImpl();
        presenter.attachView(this);
        presenter.loadAppInfo(context, packageName);
    }

    private SectionedAdapter createAdapter() {
        // The view type is used directly as a layout resource id. createHolder inflates it, and
        // bindHolder switches on the model's layout, so both branches rely on rows being tagged
        // with real layout ids.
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
            public TypedViewHolder createHolder(ViewGroup parent, int viewType) {
                // Passing false inflates with the parent's layout params but leaves attaching to
                // the RecyclerView.
                View viewGroup = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
                TypedViewHolder holder = new TypedViewHolder(viewGroup);

                // Looks each needed view up once and stores it under a string key; bindHolder
                // fetches views by the same keys, so a renamed key must change in both places.
                switch (viewType) {
                    case R.layout.application_detail_header:
                        TabLayout tabLayout = (TabLayout) viewGroup.findViewById(R.id.slider_tab);
                        // Assumes the tab background is a GradientDrawable, as in a shape
                        // resource; any other background type throws ClassCastException here. The
                        // pager's background below has the same requirement.
                        GradientDrawable sliderTabDrawable = (GradientDrawable) tabLayout.getBackground();
                        sliderTabDrawable.setColor(getResources().getColor(R.color.sunny_02));

                        ViewPager viewPager = (ViewPager) viewGroup.findViewById(R.id.slider_viewpager);
                        GradientDrawable sliderViewPagerDrawable = (GradientDrawable) viewPager.getBackground();
                        sliderViewPagerDrawable.setColor(getResources().getColor(R.color.sunny_01));
                        holder.putView("tab", tabLayout);
                        holder.putView("viewpager", viewGroup.findViewById(R.id.slider_viewpager));
                        break;
                    case R.layout.application_detail_item:
                        holder.putView("layout", viewGroup.findViewById(R.id.item));
                        holder.putView("icon", viewGroup.findViewById(R.id.icon));
                        holder.putView("title", viewGroup.findViewById(R.id.title));
                        holder.putView("desc", viewGroup.findViewById(R.id.desc));
                        break;
                    default:
                        break;
                }

                return holder;
            }

            @Override
            public void bindHolder(TypedViewHolder holder, int position) {
                // The row's model decides which branch runs and supplies all data for the bound
                // views.
                final TypedModel model = items.get(position);

                switch (model.getLayout()) {
                    case R.layout.application_detail_header:
                        final TabLayout tabLayout = (TabLayout) holder.findView("tab");
                        final ViewPager viewPager = (ViewPager) holder.findView("viewpager");
                        // A new pager adapter is created on every bind, so the pages always
                        // reflect the current model's maps.
                        viewPager.setAdapter(createPagerAdapter(model));
                        // Posting delays tab setup until after this bind call returns, so it runs
                        // once the pager already has its new adapter.
                        tabLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                tabLayout.setupWithViewPager(viewPager);
                            }
                        });

                        // Recycled header holders keep their pager, so old listeners are cleared
                        // first; otherwise each rebind would add another listener writing into a
                        // stale model.
                        viewPager.clearOnPageChangeListeners();
                        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                            }

                            @Override
                            public void onPageSelected(int position) {
                                // Saves the chosen page in the model's own data map. The position
                                // is stored on the model, not the holder, so it outlives
                                // recycling.
                                model.getData().put("position", position);
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {

                            }
                        });

                        // Restores the saved page. It is 0 on first bind, from createItems, and
                        // throws if "position" is missing, because unboxing a null fails.
                        viewPager.setCurrentItem((int) model.getDataValue("position"));
                        break;
                    case R.layout.application_detail_item:
                        ((ImageView) holder.findView("icon")).setImageResource((int) model.getDataValue("icon"));
                        ((TextView) holder.findView("title")).setText((Spanned) model.getDataValue("title"));
                        ((TextView) holder.findView("desc")).setText((Spanned) model.getDataValue("desc"));
                        LinearLayout layout = (LinearLayout) holder.findView("layout");
                        layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                        break;
                }
            }

            // The three maps are read once and captured by the adapter, so later changes to the
            // model's map entries do not reach an adapter already built.
            private FragmentStatePagerAdapter createPagerAdapter(TypedModel model) {
                final Map daily = (Map) model.getDataValue("daily");
                final Map weekly = (Map) model.getDataValue("weekly");
                final Map monthly = (Map) model.getDataValue("monthly");

                // Uses the activity's fragment manager, so the page fragments belong to this
                // activity.
                return new FragmentStatePagerAdapter(getSupportFragmentManager()) {
                    @Override
                    public Fragment getItem(int position) {
                        // Positions 0, 1 and 2 map to the daily, weekly and monthly fragments. Any
                        // other position yields null, but getCount keeps the pager within 0 to 2.
                        Fragment fragment = null;
                        switch (position) {
                            case 0:
                                fragment = AppDay.newInstance(daily);
                                break;
                            case 1:
                                fragment = AppWeek.newInstance(weekly);
                                break;
                            case 2:
                                fragment = AppMonth.newInstance(monthly);
                                break;
                        }
                        return fragment;
                    }

                    @Override
                    public int getCount() {
                        // Must stay in step with the cases in getItem and getPageTitle.
                        return 3;
                    }

                    @Override
                    public CharSequence getPageTitle(int position) {
                        // The tab labels come from here once setupWithViewPager links the tabs to
                        // the pager; their order matches getItem.
                        String name = null;
                        switch (position) {
                            case 0:
                                name = "일간";
                                break;
                            case 1:
                                name = "주간";
                                break;
                            case 2:
                                name = "월간";
                                break;
                            default:
                                break;
                        }

                        return name;
                    }
                };
            }
        };
    }

    // Header row holding the daily, weekly and monthly usage graphs.
    private List<TypedModel> createItems() {
        // Each graph list holds 0 and 1 entries: 22 for daily, 5 for weekly and 27 for monthly,
        // each paired with its period's text fields below.
        List dailyGraph = new ArrayList<Integer>() {{
            add(0);
            add(0);
            add(1);
            add(0);
            add(0);
            add(0);
            add(0);
            add(0);
            add(0);
            add(0);
            add(1);
            add(1);
            add(1);
            add(1);
            add(1);
            add(0);
            add(0);
            add(0);
            add(1);
            add(1);
            add(1);
            add(1);
        }};

        // Every period map uses the same keys, graph-data, day, hour, minute and total, which the
        // matching fragment receives through newInstance.
        Map<String, Object> daily = new HashMap<String, Object>() {{
            put("graph-data", dailyGraph);
            put("day", "0일");
            put("hour", "2시간");
            put("minute", "40분");
            put("total", "2시간 40분");
        }};

        List weeklyGraph = new ArrayList<Integer>() {{
            add(0);
            add(0);
            add(1);
            add(0);
            add(0);
        }};

        Map<String, Object> weekly = new HashMap<String, Object>() {{
            put("graph-data", weeklyGraph);
            put("day", "5일");
            put("hour", "15시간");
            put("minute", "40분");
            put("total", "5일 15시간 40분");
        }};

        List monthlyGraph = new ArrayList<Integer>() {{
            add(0);
            add(0);
            add(1);
            add(0);
            add(0);
            add(0);
            add(0);
            add(0);
            add(0);
            add(0);
            add(1);
            add(1);
            add(1);
            add(1);
            add(1);
            add(0);
            add(0);
            add(0);
            add(1);
            add(1);
            add(1);
            add(1);
            add(1);
            add(1);
            add(1);
            add(1);
            add(1);
        }};

        Map<String, Object> monthly = new HashMap<String, Object>() {{
            put("graph-data", monthlyGraph);
            put("day", "15일");
            put("hour", "15시간");
            put("minute", "40분");
            put("total", "15일 15시간 40분");
        }};

        // The single header row, tagged with the header layout so createHolder and bindHolder take
        // the pager branch. Its data holds the three period maps plus the saved page.
        TypedModel menu = ItemListBuilder.createItem(R.layout.application_detail_header, new HashMap<String, Object>() {{
            put("daily", daily);
            put("weekly", weekly);
            put("monthly", monthly);
            // Starting page for the pager; bindHolder reads it back as an int, so it must stay an
            // Integer.
            put("position", 0);
        }});

        // The list returned holds only this header row; detail rows arrive later through setItems.
        return ItemListBuilder.create()
                .addItem(menu)
                .getItems();
    }

    @Override
    public void setTitle(String s) {
        // The name is parsed as HTML, so markup in it is rendered and entities such as &amp; are
        // decoded.
        appName.setText(Html.fromHtml(s));
    }

    @Override
    public void setDescription(String s) {
        // Prefixes a fixed label to the version string before the HTML parse.
        appVersion.setText(Html.fromHtml("버전 "+s));
    }

    @Override
    public void setIcon(Drawable drawable) {
        appIcon.setImageDrawable(drawable);
    }

    // Keeps the header rows and appends the given items after them.
    @Override
    public void setItems(List<TypedModel> items) {
        List<TypedModel> nItems = new ArrayList<>();
        // Only rows tagged with the header layout are copied, so detail rows from an earlier call
        // are dropped. Repeated calls replace the rows instead of stacking them, and the same
        // header model is kept along with its saved page.
        for (TypedModel model : this.items) {
            if (model.getLayout() == R.layout.application_detail_header) {
                nItems.add(model);
            } else if (model.getLayout() == R.layout.application_detail_header) {
                nItems.add(model);
            }
        }
        // addAll copies the element references, so later changes to the caller's list do not
        // affect this one.
        nItems.addAll(items);
        this.items = nItems;
        // Both the field and the adapter receive the new list, keeping bindHolder and the delete
        // button working from the same rows.
        adapter.setItems(this.items);
    }

    @Override
    public void setFooter(String s) {
        // Prefixes a fixed label to the install date before the HTML parse.
        appInstalledDate.setText(Html.fromHtml("설치일 "+s));
    }
}
