/*
 * Shows a list of Ordered items as cards, placed between the headers and footers that
 * HeaderFooterAdapter manages, and takes loaded or cleared batches through ResultListener. Each
 * item's getPriority() is also its view type. createContentViewHolder inflates one layout for each
 * type (1, 2, 6, 8), and bindContentViewHolder casts the item at the same position to the matching
 * item class and fills that layout. The base class has already shifted positions past the headers
 * before they reach these methods. The list given to the constructor is kept as is, and loads and
 * clears change that same instance.
 */
package com.vellevel.securitytoday.base.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.base.item.ButtonItem;
import com.vellevel.securitytoday.base.item.ClickItem;
import com.vellevel.securitytoday.base.item.Ordered;
import com.vellevel.securitytoday.base.item.OrderedLabel;
import com.vellevel.securitytoday.base.item.ViewItem;
import com.vellevel.securitytoday.ui.util.ResultListener;
import com.vellevel.securitytoday.ui.widget.RippleLayout;
import com.vellevel.securitytoday.util.SecurityLog;

import java.util.ArrayList;
import java.util.List;

public class BasicCardAdapter extends HeaderFooterAdapter implements ResultListener {
    private Context context;
    /**
     * May be null. The content count and view type then fall back to 0, and the first
     * onItemsLoaded creates a new list.
     */
    private List<Ordered> items;

    public BasicCardAdapter(Context context, List<Ordered> items) {
        super(context);
        this.context = context;
        this.items = items;
    }

    @Override
    public int getContentItemCount() {
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public int getContentItemViewType(int position) {
        // The priority doubles as the view type, so it must be one of the types handled in
        // createContentViewHolder. For example, a ButtonItem with priority 2 gets the
        // cardview_type1 layout.
        return this.items != null ? this.items.get(position).getPriority() : 0;
    }

    @Override
    public RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // Any other view type leaves the holder null.
        switch (viewType) {
            case 1:{
                View cardControl = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_section, parent, false);
                holder = new RecyclerView.ViewHolder(cardControl) {
                };
                break;
            }
            case 2:{
                View cardControl = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_type1, parent, false);
                holder = new RecyclerView.ViewHolder(cardControl) {
                };
                break;
            }
            case 6:{
                View cardControl = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_type6, parent, false);
                holder = new RecyclerView.ViewHolder(cardControl) {
                };
                break;
            }
            case 8:{
                View cardControl = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_type8, parent, false);
                holder = new RecyclerView.ViewHolder(cardControl) {
                };
                break;
            }
        }
        return holder;
    }

    @Override
    public void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The type is read again from the item, so each cast below relies on every item with a
        // given priority being of that case's class.
        switch (getContentItemViewType(position)) {
            case 1:{
                OrderedLabel item = (OrderedLabel) items.get(position);
                ((TextView) holder.itemView.findViewById(R.id.title)).setText(item.getLabel());
                break;
            }
            case 2:{
                ButtonItem item = (ButtonItem) items.get(position);
                ((ImageView) holder.itemView.findViewById(R.id.icon)).setBackground(item.getIcon());
                ((TextView) holder.itemView.findViewById(R.id.title)).setText(item.getTitle());
                ((TextView) holder.itemView.findViewById(R.id.button)).setText(item.getSummary());

                ((RippleLayout) holder.itemView.findViewById(R.id.ripple_layout)).setOnClickListener(item.getOnClick());
                ((TextView) holder.itemView.findViewById(R.id.sub_title)).setText(item.getFooter());
                ((TextView) holder.itemView.findViewById(R.id.detail)).setText(item.getCaption());
                // Holders are recycled, so sub_detail is shown or hidden on every bind. Otherwise
                // a card with no tag could keep the last card's tag text visible.
                if (item.getTag() != null) {
                    holder.itemView.findViewById(R.id.sub_detail).setVisibility(View.VISIBLE);
                    ((TextView) holder.itemView.findViewById(R.id.sub_detail)).setText(item.getTag());
                } else {
                    holder.itemView.findViewById(R.id.sub_detail).setVisibility(View.GONE);
                }
                break;
            }
            case 6: {
                ClickItem item = (ClickItem) items.get(position);
                ((ImageView) holder.itemView.findViewById(R.id.icon)).setBackgroundResource(item.getPosition());
                ((TextView) holder.itemView.findViewById(R.id.title)).setText(item.getTitle());
                ((TextView) holder.itemView.findViewById(R.id.button)).setText(item.getSubtitle());

                ((RippleLayout) holder.itemView.findViewById(R.id.ripple_layout)).setOnClickListener(item.getOnClick());
                ((TextView) holder.itemView.findViewById(R.id.detail)).setText(item.getCaption());
                break;
            }
            case 8:{
                ViewItem item = (ViewItem) items.get(position);
                ((ImageView) holder.itemView.findViewById(R.id.icon)).setBackground(item.getIcon());
                ((TextView) holder.itemView.findViewById(R.id.title)).setText(item.getTitle());

                // The panel is emptied before the item's view is added, so a recycled holder does
                // not pile up panels. If this fails, for example because the view already has a
                // parent, the error is logged and the rest of the card is still bound.
                try {
                    ((LinearLayout) holder.itemView.findViewById(R.id.detail_panel)).removeAllViews();
                    ((LinearLayout) holder.itemView.findViewById(R.id.detail_panel)).addView(item.getView());
                } catch (Exception e) {
                    SecurityLog.error(e.getMessage());
                }
                // A disabled item hides the whole ripple area, so its button text and click
                // listener are only set when the area is shown.
                if (item.isEnabled()) {
                    holder.itemView.findViewById(R.id.ripple_layout).setVisibility(View.VISIBLE);

                    ((TextView) holder.itemView.findViewById(R.id.button)).setText(item.getSubtitle());
                    ((RippleLayout) holder.itemView.findViewById(R.id.ripple_layout)).setOnClickListener(item.getOnClick());
                } else {
                    holder.itemView.findViewById(R.id.ripple_layout).setVisibility(View.GONE);
                }

                break;
            }
        }
    }

    @Override
    public void onItemsLoaded(ArrayList<Ordered> items) {
        // The insert position is read before addAll changes the content count, and it is taken
        // from the adapter's full count, headers and footers included. With a null list it is 0.
        int size = this.items != null ? getItemCount() : 0;
        if (this.items == null) {
            this.items = new ArrayList<Ordered>();
        }
        // The batch is appended in place, so items build up over repeated loads until onCleared.
        this.items.addAll(items);
        notifyItemRangeInserted(size, items.size());
    }

    @Override
    public void onCleared() {
        // The same list instance is kept and emptied; a null list stays null. A full refresh is
        // signalled in both cases.
        if (this.items != null) {
            this.items.clear();
        }
        notifyDataSetChanged();
    }
}
