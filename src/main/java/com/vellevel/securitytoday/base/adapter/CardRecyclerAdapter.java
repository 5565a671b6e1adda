/*
 * Binds Ordered items to card layouts in a RecyclerView, with an optional single header row, and
 * takes batched results through ResultListener. When headerLayoutId is positive, position 0 is the
 * header with view type 0, and every other position maps to item position - 1. getItem,
 * getItemViewType, getItemCount and the switch listener all apply this same shift. The item
 * priority is the view type: onCreateViewHolder inflates a layout for each type, and
 * onBindViewHolder casts the item to the class that matches it. Appends and clears are posted to
 * the main looper before they touch the list and notify.
 */
package com.vellevel.securitytoday.base.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.base.item.ButtonItem;
import com.vellevel.securitytoday.base.item.CheckItem;
import com.vellevel.securitytoday.base.item.ClickItem;
import com.vellevel.securitytoday.base.item.Ordered;
import com.vellevel.securitytoday.base.item.OrderedLabel;
import com.vellevel.securitytoday.base.item.SpannedItem;
import com.vellevel.securitytoday.base.item.ViewItem;
import com.vellevel.securitytoday.ui.util.ResultListener;
import com.vellevel.securitytoday.ui.widget.RippleLayout;

import java.util.ArrayList;
import java.util.List;

public class CardRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ResultListener {
    List<Ordered> items;
    Context context;
    private boolean headerHidden;
    /**
     * 0 means no header. Any positive layout id adds one row at position 0.
     */
    private int headerLayoutId;

    public CardRecyclerAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    public CardRecyclerAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Setting this changes both the row count and the position shift, so the whole data set is
     * refreshed.
     */
    public void setHeaderLayout(int headerLayoutId) {
        this.headerLayoutId = headerLayoutId;
        this.notifyDataSetChanged();
    }

    /**
     * Converts an adapter position to an item; with a header, position 3 returns items.get(2).
     * onBindViewHolder only calls this for content types, so the header's position 0 never reaches
     * it from there.
     */
    public Ordered getItem(int position) {
        if (headerLayoutId > 0) {
            return items == null ? null : this.items.get(position - 1);
        } else {
            return items == null ? null : this.items.get(position);
        }
    }

    public List<Ordered> getItems() {
        return items;
    }

    /**
     * Swaps the list reference without notifying RecyclerView, so the new items only appear after
     * some later refresh.
     */
    public synchronized void setItems(List<Ordered> items) {
        this.items = items;
    }

    public boolean isHeaderHidden() {
        return headerHidden;
    }

    /**
     * Only read when the header view is created, so changing it later does not affect a header
     * holder that already exists.
     */
    public void setHeaderHidden(boolean headerHidden) {
        this.headerHidden = headerHidden;
    }

    @Override
    public int getItemViewType(int position) {
        // with a header layout set, position 0 is the header (type 0)
        if (position != 0 || headerLayoutId <= 0)
            return items == null ? 0 : this.items.get(headerLayoutId > 0 ? position - 1 : position).getPriority();
        else
            return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // Type 0 inflates the header layout. Any type not listed leaves the holder null.
        switch (viewType) {
            case 0: {
                View control = LayoutInflater.from(parent.getContext()).inflate(headerLayoutId, parent, false);
                // INVISIBLE rather than GONE keeps the header's space in the list.
                if (isHeaderHidden()) control.setVisibility(View.INVISIBLE);

                holder = new RecyclerView.ViewHolder(control) {
                };
                break;
            }
            case 1: {
                View control = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_section, parent, false);
                holder = new RecyclerView.ViewHolder(control) {
                };
                break;
            }
            case 2: {
                View control = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_type1, parent, false);
                holder = new RecyclerView.ViewHolder(control) {
                };
                break;
            }
            case 6: {
                View control = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_type6, parent, false);
                holder = new RecyclerView.ViewHolder(control) {
                };
                break;
            }
            case 8: {
                View control = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_type8, parent, false);
                holder = new RecyclerView.ViewHolder(control) {
                };
                break;
            }
            // Cases 11 and 12 have no braces and so share one switch scope, which is why the
            // second view variable needs a different name.
            case 11:
                View control = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_type11, parent, false);
                holder = new RecyclerView.ViewHolder(control) {
                };
                break;
            case 12:
                View control1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_type12, parent, false);
                holder = new RecyclerView.ViewHolder(control1) {
                };
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 1: {
                OrderedLabel item = (OrderedLabel) getItem(position);
                ((TextView) holder.itemView.findViewById(R.id.title)).setText(item.getLabel());
                break;
            }
            case 2:{
                ButtonItem item = (ButtonItem) getItem(position);
                ((ImageView) holder.itemView.findViewById(R.id.icon)).setBackground(item.getIcon());
                ((TextView) holder.itemView.findViewById(R.id.title)).setText(item.getTitle());
                ((TextView) holder.itemView.findViewById(R.id.button)).setText(item.getSummary());

                ((RippleLayout) holder.itemView.findViewById(R.id.ripple_layout)).setOnClickListener(item.getOnClick());
                ((TextView) holder.itemView.findViewById(R.id.sub_title)).setText(item.getFooter());
                ((TextView) holder.itemView.findViewById(R.id.detail)).setText(item.getCaption());
                break;
            }
            case 6: {
                ClickItem item = (ClickItem) getItem(position);
                ((ImageView) holder.itemView.findViewById(R.id.icon)).setBackgroundResource(item.getPosition());
                ((TextView) holder.itemView.findViewById(R.id.title)).setText(item.getTitle());
                ((TextView) holder.itemView.findViewById(R.id.button)).setText(item.getSubtitle());

                ((RippleLayout) holder.itemView.findViewById(R.id.ripple_layout)).setOnClickListener(item.getOnClick());
                ((TextView) holder.itemView.findViewById(R.id.detail)).setText(item.getCaption());

                break;
            }
            case 8: {
                ViewItem item = (ViewItem) getItem(position);
                ((ImageView) holder.itemView.findViewById(R.id.icon)).setBackground(item.getIcon());
                ((TextView) holder.itemView.findViewById(R.id.title)).setText(item.getTitle());

                ((LinearLayout) holder.itemView.findViewById(R.id.detail_panel)).removeAllViews();
                ((LinearLayout) holder.itemView.findViewById(R.id.detail_panel)).addView(item.getView());
                // A disabled item hides the whole ripple area; the button text and click listener
                // are only set when it is shown.
                if (item.isEnabled()) {
                    holder.itemView.findViewById(R.id.ripple_layout).setVisibility(View.VISIBLE);

                    ((TextView) holder.itemView.findViewById(R.id.button)).setText(item.getSubtitle());
                    ((RippleLayout) holder.itemView.findViewById(R.id.ripple_layout)).setOnClickListener(item.getOnClick());
                } else {
                    holder.itemView.findViewById(R.id.ripple_layout).setVisibility(View.GONE);
                }

                break;
            }
            case 11: {
                // The switch's listener is removed before setChecked, so restoring a recycled
                // switch's state cannot fire the last bound item's callback. A new listener is
                // attached after the state is set.
                CheckItem item = (CheckItem) getItem(position);
                ((ImageView) holder.itemView.findViewById(R.id.icon)).setBackground(item.getIcon());
                ((TextView) holder.itemView.findViewById(R.id.title)).setText(item.getTitle());

                // The subtitle is shown or hidden on every bind, so a recycled card does not keep
                // the previous item's text.
                if (item.getText() != null) {
                    ((TextView) holder.itemView.findViewById(R.id.sub_title)).setVisibility(View.VISIBLE);
                    ((TextView) holder.itemView.findViewById(R.id.sub_title)).setText(item.getText());
                } else {
                    ((TextView) holder.itemView.findViewById(R.id.sub_title)).setVisibility(View.GONE);
                }
                ((SwitchCompat) holder.itemView.findViewById(R.id.switch_toggle)).setEnabled(item.isEnabled());

                ((SwitchCompat) holder.itemView.findViewById(R.id.switch_toggle)).setOnCheckedChangeListener(null);
                ((SwitchCompat) holder.itemView.findViewById(R.id.switch_toggle)).setChecked(item.isChecked());
                ((SwitchCompat) holder.itemView.findViewById(R.id.switch_toggle)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Reads the holder's position when the click happens, not the position
                        // from bind time, which inserts may have made stale. It is then shifted
                        // past the header the same way getItem shifts it.
                        int position = holder.getAdapterPosition();
                        position = headerLayoutId > 0 ? position - 1 : position;
                        CheckItem curItem = (CheckItem) items.get(position);
                        // The new state is stored on the item, so a later rebind of this row shows
                        // the switch as the user left it.
                        curItem.setChecked(isChecked);
                        if (curItem.getOnCheckedChange() != null) {
                            // The item's "resolveInfo" extra is put on the button as its tag
                            // before the item's own listener runs, so that listener can read it
                            // from buttonView.
                            buttonView.setTag(curItem.getExtras().get("resolveInfo"));
                            curItem.getOnCheckedChange().onCheckedChanged(buttonView, isChecked);
                        }
                    }
                });
                break;
            }
            case 12: {
                SpannedItem item = (SpannedItem) getItem(position);
                ((ImageView) holder.itemView.findViewById(R.id.icon)).setBackground(item.getIcon());
                ((TextView) holder.itemView.findViewById(R.id.title)).setText(item.getTitle());

                // Same show-or-hide handling as the checkable card, since these views are recycled
                // too.
                if (item.getText() != null) {
                    ((TextView) holder.itemView.findViewById(R.id.sub_title)).setVisibility(View.VISIBLE);
                    ((TextView) holder.itemView.findViewById(R.id.sub_title)).setText(item.getText());
                } else {
                    ((TextView) holder.itemView.findViewById(R.id.sub_title)).setVisibility(View.GONE);
                }
                break;
            }
        }
    }



    @Override
    public int getItemCount() {
        // The header adds one row: 4 items give 5 rows, and a header with a null list gives 1.
        if (headerLayoutId > 0) {
            if (items != null) {
                return this.items.size() + 1;
            } else {
                return 1;
            }
        } else {
            return items == null ? 0 : this.items.size();
        }
    }

    @Override
    public void onItemsLoaded(final ArrayList<Ordered> items) {

        // The append itself runs on the main looper; the extra thread only posts it. The insert
        // starts at the old list size, plus one with a header: 5 items plus 3 loaded notifies 3 rows
        // from position 5, or from position 6 with a header.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Handler handler = new Handler(context.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The size is read inside the posted runnable, so it includes any batches
                        // that earlier posts have already appended.
                        int size = CardRecyclerAdapter.this.items != null ? CardRecyclerAdapter.this.items.size() : 0;
                        CardRecyclerAdapter.this.items.addAll(items);
                        CardRecyclerAdapter.this.notifyItemRangeInserted(headerLayoutId > 0 ? size + 1 : size, items.size());
                    }
                });
            }
        }).start();
    }

    @Override
    public void onCleared() {
        // The clear is posted to the main looper, so the list is emptied and the full refresh sent
        // on the main thread. The list instance is kept.
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                items.clear();
                notifyDataSetChanged();
            }
        });
    }
}
