/*
 * Feeds a RecyclerView from a list of Ordered items. Each item is drawn as a card whose layout is
 * picked by the item's priority value, and an optional header row sits at adapter position 0.
 * getItemViewType, getItem and getItemCount all shift positions by one while hasHeader() is true,
 * so every position lookup depends on the current header layout and visibility. onCreateViewHolder
 * inflates one layout per view type, and onBindViewHolder casts the item to the class that type
 * expects and fills the card. Type 10 rows also get swipe actions through the base swipe adapter's
 * item manager, and opening one row closes the others. A data observer registered in the
 * constructor switches an optional empty view against the recycler view whenever
 * notifyDataSetChanged runs.
 */
package com.vellevel.securitytoday.base.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.base.item.ButtonItem;
import com.vellevel.securitytoday.base.item.ClickItem;
import com.vellevel.securitytoday.base.item.MapItem;
import com.vellevel.securitytoday.base.item.Ordered;
import com.vellevel.securitytoday.base.item.OrderedLabel;
import com.vellevel.securitytoday.base.item.RichItem;
import com.vellevel.securitytoday.base.item.ViewItem;
import com.vellevel.securitytoday.base.item.ActionInfo;
import com.vellevel.securitytoday.ui.widget.RippleLayout;

import java.util.List;

/**
 * The base swipe adapter supplies mItemManger, closeAllItems and closeAllExcept, which this class
 * uses to track and close the swipe rows of type 10 cards.
 */
public class CardAdapter2 extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Zero, the default, means no header, because hasHeader requires a positive layout resource
     * id.
     */
    private int headerLayoutRes;
    /**
     * May be null, which getItemCount treats as an empty list. clearItems empties this very list
     * object, so a caller holding the same list sees it cleared too.
     */
    private List<Ordered> items;
    /**
     * Optional view that the data observer shows when there are no item rows, hiding recyclerView
     * at the same time.
     */
    private View emptyView;
    /**
     * Applied to the check boxes of type 9 and type 10 rows when they are bound. A listener set
     * later reaches only rows bound after that.
     */
    private CheckBox.OnCheckedChangeListener checkedListener = null;
    private View.OnClickListener checkBoxClickListener = null;
    /**
     * Read only in onCreateViewHolder, and its setter does not notify, so a change affects only
     * header holders created afterwards.
     */
    private boolean fullWidthHeader = false;
    /**
     * GONE removes the header row from the count entirely. INVISIBLE keeps the row, and its
     * position offset, but hides it at bind time.
     */
    private int headerVisibility = View.VISIBLE;

    private RecyclerView recyclerView;

    /**
     * Any positive resource id turns the header on. notifyDataSetChanged rebinds every row with
     * shifted positions and also runs the empty-view check.
     */
    public void setHeaderLayout(int resource){
        this.headerLayoutRes = resource;
        notifyDataSetChanged();
    }
    public void setHeaderVisibility(int visibility){
        this.headerVisibility = visibility;
        notifyDataSetChanged();
    }

    /**
     * Optional. The data observer uses it only to hide or show the list opposite to the empty
     * view.
     */
    public void setRecyclerView(RecyclerView recyclerView){
        this.recyclerView = recyclerView;
    }

    /**
     * Registering the observer here means every notifyDataSetChanged on this adapter also updates
     * the empty view.
     */
    public CardAdapter2(Context context, List<Ordered> items){
        this.context = context;
        this.items = items;
        registerAdapterDataObserver(dataObserver);
    }

    /**
     * Does not notify, so the caller must call notifyDataSetChanged for the new list to be drawn
     * and for the empty view to update.
     */
    public synchronized void setItems(List<Ordered> items){
        this.items = items;
    }

    /**
     * Closes every open swipe row before the list changes under it.
     */
    public void reset(){
        closeAllItems();
    }


    public boolean isFullWidthHeader() {
        return fullWidthHeader;
    }

    public void setFullWidthHeader(boolean fullWidthHeader) {
        this.fullWidthHeader = fullWidthHeader;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // The base swipe adapter looks up this id in each row to find its SwipeLayout. Only type
        // 10 layouts are bound through it in onBindViewHolder.
        return R.id.swipe_layout;
    }

    @Override
    public synchronized int getItemViewType(int position) {
        // View type 0 is kept for the header. Every other view type is the item's own priority: 1
        // for a section label, 2 for a button card, 6, 8, 9 and 10 for the other card layouts.
        if(position == 0 && hasHeader()) return 0; //header
        // The item index is position minus one when a header exists. For example, with a header,
        // position 3 reads items.get(2).
        return ((items != null) ? items.get((hasHeader()) ? position - 1 : position).getPriority(): 0);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder vHolder = null;
        View v;
        // Each case inflates a different card layout without attaching it. The holder is an empty
        // anonymous subclass, because RecyclerView.ViewHolder is abstract.
        switch(viewType){
            case 0:
                View header = LayoutInflater.from(viewGroup.getContext()).inflate(headerLayoutRes, viewGroup, false);
                // A zero MeasureSpec is UNSPECIFIED for both dimensions, so the placeholder takes
                // the header's natural size and keeps the space while drawing nothing.
                if(isFullWidthHeader()){
                    // replace the header with an empty view of the same measured size
                    header.measure(0, 0);
                    View placeholder = new View(context);
                    final LinearLayoutCompat.LayoutParams layoutParams =
                            new LinearLayoutCompat.LayoutParams(header.getMeasuredWidth(), header.getMeasuredHeight());
                    placeholder.setLayoutParams(layoutParams);
                    header = placeholder;
                }
                vHolder = new RecyclerView.ViewHolder(header) {};
                break;
            case 1:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardview_section, viewGroup, false);
                vHolder = new RecyclerView.ViewHolder(v) {};
                break;
            case 2:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardview_type1, viewGroup, false);
                vHolder = new RecyclerView.ViewHolder(v) {};
                break;
            case 6:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardview_type6, viewGroup, false);
                vHolder = new RecyclerView.ViewHolder(v) {};
                break;
            case 8:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardview_type8, viewGroup, false);
                vHolder = new RecyclerView.ViewHolder(v) {};
                break;
            case 9:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardview_type9, viewGroup, false);
                vHolder = new RecyclerView.ViewHolder(v) {};
                break;
            case 10:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardview_type10, viewGroup, false);
                vHolder = new RecyclerView.ViewHolder(v) {};
                break;

        }
        return vHolder;
    }

    /**
     * A header counts only if a layout is set and it is not GONE. An INVISIBLE header still takes
     * position 0.
     */
    public boolean hasHeader(){
        return headerLayoutRes > 0 && headerVisibility != View.GONE;
    }

    public void setEmptyView(@Nullable View view){
        this.emptyView = view;
    }

    /**
     * Maps an adapter position to a list index with the same header offset as getItemViewType. It
     * returns null when items is null. For example, with no header, position 0 is items.get(0).
     */
    public Ordered getItem(int position){
        Ordered item = null;
        if(hasHeader()) {
            if(items != null) item = items.get(position-1);
        } else {
            if(items != null) item = items.get(position);
        }

        return item;
    }

    /**
     * Only onChanged is overridden, so only full notifyDataSetChanged calls refresh the empty
     * view, and the per-item notify methods do not.
     */
    RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            if(emptyView != null){
                // The header row is not counted as content. With a header and one item the count
                // is 2 and the list shows; with a header alone the count is 1 and the empty view
                // shows.
                if((hasHeader() && getItemCount() > 1) || (!hasHeader() && getItemCount() > 0)){
                    emptyView.setVisibility(View.GONE);
                    if(recyclerView != null) recyclerView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    if(recyclerView != null) recyclerView.setVisibility(View.GONE);
                }
            }
        }
    };

    public void setOnItemCheckedListener(CheckBox.OnCheckedChangeListener listener){
        this.checkedListener = listener;
    }

    public void setOnCheckBoxClickListener(View.OnClickListener listener){
        this.checkBoxClickListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The view type is recomputed from the item here, so the cast in each case relies on items
        // of that priority being of the matching item class.
        switch (getItemViewType(position)) {
            case 0:
                // Only VISIBLE or INVISIBLE can reach this point, since a GONE header is not in
                // the count.
                holder.itemView.setVisibility(headerVisibility);
                break;

            case 1:
                // Priority 1 items must be OrderedLabel instances, because only the title text is
                // set.
                final OrderedLabel orderedLabel = (OrderedLabel) getItem(position);
                ((TextView) holder.itemView.findViewById(R.id.title)).setText(orderedLabel.getLabel());
                break;

            case 2:
                // Priority 2 items are ButtonItem. The summary goes on the button text, and the
                // click listener goes on the ripple layout around it.
                final ButtonItem buttonItem = (ButtonItem) getItem(position);
                ((ImageView) holder.itemView.findViewById(R.id.icon)).setBackground(buttonItem.getIcon());
                ((TextView) holder.itemView.findViewById(R.id.title)).setText(buttonItem.getTitle());
                ((TextView) holder.itemView.findViewById(R.id.button)).setText(buttonItem.getSummary());
                ((RippleLayout) holder.itemView.findViewById(R.id.ripple_layout)).setOnClickListener(buttonItem.getOnClick());
                ((TextView) holder.itemView.findViewById(R.id.sub_title)).setText(buttonItem.getFooter());
                ((TextView) holder.itemView.findViewById(R.id.detail)).setText(buttonItem.getCaption());
                break;

            case 10: //RichItem
                final RichItem richItem = (RichItem) getItem(position);

                // The check box shows only for selected items, and its checked state mirrors
                // isDismissible. The old listener is removed before setChecked so that restoring a
                // recycled box's state does not fire a callback meant for another row.
                if(richItem.isSelected()){
                    (holder.itemView.findViewById(R.id.check_box)).setVisibility(View.VISIBLE);

                    // Text colours change only for pinned items: color06 when dismissible, color04
                    // otherwise. The check box listener repeats the same choice after each toggle.
                    if(richItem.isPinned()){
                        if(richItem.isDismissible()){
                            ((TextView) holder.itemView.findViewById(R.id.title)).setTextColor(context.getResources().getColor(R.color.color06));
                            ((TextView) holder.itemView.findViewById(R.id.sub_title)).setTextColor(context.getResources().getColor(R.color.color06));
                            ((TextView) holder.itemView.findViewById(R.id.sub_title2)).setTextColor(context.getResources().getColor(R.color.color06));
                            ((TextView) holder.itemView.findViewById(R.id.right_text)).setTextColor(context.getResources().getColor(R.color.color06));
                        } else {
                            ((TextView) holder.itemView.findViewById(R.id.title)).setTextColor(context.getResources().getColor(R.color.color04));
                            ((TextView) holder.itemView.findViewById(R.id.sub_title)).setTextColor(context.getResources().getColor(R.color.color04));
                            ((TextView) holder.itemView.findViewById(R.id.sub_title2)).setTextColor(context.getResources().getColor(R.color.color04));
                            ((TextView) holder.itemView.findViewById(R.id.right_text)).setTextColor(context.getResources().getColor(R.color.color04));
                        }
                    }

                    ((CheckBox) holder.itemView.findViewById(R.id.check_box)).setOnCheckedChangeListener(null);
                    (((CheckBox) holder.itemView.findViewById(R.id.check_box))).setChecked(richItem.isDismissible());
                    ((CheckBox) holder.itemView.findViewById(R.id.check_box)).setTag(position);
                    ((CheckBox) holder.itemView.findViewById(R.id.check_box)).setOnCheckedChangeListener(
                            new CheckBox.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    ((RichItem) getItem(holder.getAdapterPosition())).setDismissible(isChecked);
                                    // The item is looked up by getAdapterPosition at toggle time,
                                    // not by the bound position, so the change lands on the item
                                    // the row shows now.
                                    if(((RichItem) getItem(holder.getAdapterPosition())).isPinned()){

                                        if(((RichItem) getItem(holder.getAdapterPosition())).isDismissible()){
                                            ((TextView) holder.itemView.findViewById(R.id.title)).setTextColor(context.getResources().getColor(R.color.color06));
                                            ((TextView) holder.itemView.findViewById(R.id.sub_title)).setTextColor(context.getResources().getColor(R.color.color06));
                                            ((TextView) holder.itemView.findViewById(R.id.sub_title2)).setTextColor(context.getResources().getColor(R.color.color06));
                                            ((TextView) holder.itemView.findViewById(R.id.right_text)).setTextColor(context.getResources().getColor(R.color.color06));
                                        } else {
                                            ((TextView) holder.itemView.findViewById(R.id.title)).setTextColor(context.getResources().getColor(R.color.color04));
                                            ((TextView) holder.itemView.findViewById(R.id.sub_title)).setTextColor(context.getResources().getColor(R.color.color04));
                                            ((TextView) holder.itemView.findViewById(R.id.sub_title2)).setTextColor(context.getResources().getColor(R.color.color04));
                                            ((TextView) holder.itemView.findViewById(R.id.right_text)).setTextColor(context.getResources().getColor(R.color.color04));
                                        }
                                    }

                                    // The external listener runs last, after the item's
                                    // dismissible flag and the text colours are already updated.
                                    if(checkedListener != null) checkedListener.onCheckedChanged(buttonView, isChecked);
                                }
                            });
                    (((CheckBox) holder.itemView.findViewById(R.id.check_box))).setOnClickListener(checkBoxClickListener);
                } else {
                    (holder.itemView.findViewById(R.id.check_box)).setVisibility(View.GONE);
                }


                ((ImageView) holder.itemView.findViewById(R.id.icon)).setBackground(richItem.getIcon());
                ((TextView) holder.itemView.findViewById(R.id.title)).setText(richItem.getTitle());
                ((TextView) holder.itemView.findViewById(R.id.sub_title)).setText(richItem.getSummary());
                // A null footer collapses the second subtitle line instead of leaving an empty
                // gap.
                if(richItem.getFooter() != null){
                    (holder.itemView.findViewById(R.id.sub_title2)).setVisibility(View.VISIBLE);
                    ((TextView) holder.itemView.findViewById(R.id.sub_title2)).setText(richItem.getFooter());
                } else {
                    (holder.itemView.findViewById(R.id.sub_title2)).setVisibility(View.GONE);
                }
                ((TextView) holder.itemView.findViewById(R.id.right_text)).setText(richItem.getText());

                // The swipe view is the panel pulled out from the right edge. addDrag runs on
                // every bind, so a recycled layout gets the panel of this row.
                View swipe = holder.itemView.findViewById(R.id.swipe);
                final SwipeLayout swipeLayout = ((SwipeLayout) holder.itemView.findViewById(R.id.swipe_layout));
                // The item manager stores open or closed state by position, so a recycled
                // SwipeLayout shows the state of the position it now holds.
                this.mItemManger.bindView(swipeLayout, position);
                swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
                swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipe);
                swipeLayout.setClickToClose(true);
                // Becomes true when the item has a primary or secondary action. It then controls
                // both the arrow hint and whether tapping the card toggles the swipe panel.
                boolean shouldAnimated = false;

                // Each action that is present fills its own swipe button with a title, click
                // handler and background. An action that is absent hides that button.
                ActionInfo swipe1Action = richItem.getPrimary();
                if(swipe1Action != null){
                    (holder.itemView.findViewById(R.id.swipe_1)).setVisibility(View.VISIBLE);
                    ((TextView) holder.itemView.findViewById(R.id.swipe_1_text)).setText(swipe1Action.getTitle());
                    ((RippleLayout) holder.itemView.findViewById(R.id.swipe_1)).setOnClickListener(swipe1Action.getOnClick());
                    ((RippleLayout) holder.itemView.findViewById(R.id.swipe_1)).setBackground(swipe1Action.getIcon());
                    shouldAnimated = true;
                } else {
                    (holder.itemView.findViewById(R.id.swipe_1)).setVisibility(View.GONE);
                }

                ActionInfo swipe2Action = richItem.getSecondary();
                if(swipe2Action != null){
                    (holder.itemView.findViewById(R.id.swipe_2)).setVisibility(View.VISIBLE);
                    ((TextView) holder.itemView.findViewById(R.id.swipe_2_text)).setText(swipe2Action.getTitle());
                    ((RippleLayout) holder.itemView.findViewById(R.id.swipe_2)).setOnClickListener(swipe2Action.getOnClick());
                    ((RippleLayout) holder.itemView.findViewById(R.id.swipe_2)).setBackground(swipe2Action.getIcon());
                    shouldAnimated = true;
                } else {
                    (holder.itemView.findViewById(R.id.swipe_2)).setVisibility(View.GONE);
                }

                // The arrow shows only when swiping can reveal at least one action.
                if(shouldAnimated)
                    (holder.itemView.findViewById(R.id.tab_arrow)).setVisibility(View.VISIBLE);
                else (holder.itemView.findViewById(R.id.tab_arrow)).setVisibility(View.GONE);


                // A final copy is needed because the anonymous click listener can capture only
                // final locals.
                final boolean finalShouldAnimated = shouldAnimated;
                holder.itemView.findViewById(R.id.item_layout).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // With at least one swipe action, swipeLayout.toggle(true) runs before
                                // the item's own click handler. With none, only the handler runs,
                                // and only if it is not null.
                                if (finalShouldAnimated) swipeLayout.toggle(true);
                                if (richItem.getOnClick() != null) richItem.getOnClick().onClick(v);
                            }
                        });

                // The tag marks a SwipeLayout that already has this listener. Rebinding a recycled
                // row therefore does not stack another listener that would call closeAllExcept
                // again on each open.
                if(swipeLayout.getTag(R.id.swipe) == null) swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
                    @Override
                    public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
                    }

                    @Override
                    public void onHandRelease(SwipeLayout layout, float leftOffset, float topOffset) {
                    }

                    @Override
                    public void onStartOpen(SwipeLayout layout) {
                    }

                    @Override
                    public void onOpen(SwipeLayout layout) {
                        // Of the listener methods, only onOpen forwards to this adapter. The others do
                        // nothing.
                        CardAdapter2.this.closeAllExcept(layout);
                    }

                    @Override
                    public void onStartClose(SwipeLayout layout) {
                    }

                    @Override
                    public void onClose(SwipeLayout layout) {
                    }
                });
                // Set after the check so that every later bind of this same layout skips adding
                // the listener.
                swipeLayout.setTag(R.id.swipe, Boolean.TRUE);
                break;

            case 6:
                // ClickItem's getPosition value is used as a drawable resource id for the icon
                // background, not as a list position.
                final ClickItem clickItem = (ClickItem) getItem(position);
                ((ImageView) holder.itemView.findViewById(R.id.icon)).setBackgroundResource(clickItem.getPosition());
                ((TextView) holder.itemView.findViewById(R.id.title)).setText(clickItem.getTitle());
                ((TextView) holder.itemView.findViewById(R.id.button)).setText(clickItem.getSubtitle());
                ((RippleLayout) holder.itemView.findViewById(R.id.ripple_layout)).setOnClickListener(clickItem.getOnClick());
                ((TextView) holder.itemView.findViewById(R.id.detail)).setText(clickItem.getCaption());

                break;
            case 8:
                final ViewItem viewItem = (ViewItem) getItem(position);

                ((ImageView) holder.itemView.findViewById(R.id.icon)).setBackground(viewItem.getIcon());
                ((TextView) holder.itemView.findViewById(R.id.title)).setText(viewItem.getTitle());

                ((LinearLayout) holder.itemView.findViewById(R.id.detail_panel)).removeAllViews();
                // A View can have only one parent, and addView throws if it is still attached
                // elsewhere. The shared detail view is therefore detached from any earlier card
                // before it is added here.
                if(viewItem.getView().getParent() != null) ((ViewGroup) viewItem.getView().getParent()).removeView(viewItem.getView());
                ((LinearLayout) holder.itemView.findViewById(R.id.detail_panel)).addView(viewItem.getView());

                // When the item is disabled, the whole button area collapses, and its text and
                // click listener are left unchanged.
                if(viewItem.isEnabled()){
                    holder.itemView.findViewById(R.id.ripple_layout).setVisibility(View.VISIBLE);
                    ((TextView) holder.itemView.findViewById(R.id.button)).setText(viewItem.getSubtitle());
                    ((RippleLayout) holder.itemView.findViewById(R.id.ripple_layout)).setOnClickListener(viewItem.getOnClick());
                } else {
                    holder.itemView.findViewById(R.id.ripple_layout).setVisibility(View.GONE);
                }
                break;

            case 9:
                // Unlike type 10, the check box is always active here and reflects isSelected.
                // Selected rows use color06 text and the rest use color04, and the same
                // listener-clearing order prevents stray callbacks.
                final MapItem mapItem = (MapItem) getItem(position);

                if(mapItem.isSelected()){
                    ((TextView) holder.itemView.findViewById(R.id.title)).setTextColor(context.getResources().getColor(R.color.color06));
                    ((TextView) holder.itemView.findViewById(R.id.sub_title)).setTextColor(context.getResources().getColor(R.color.color06));
                    ((TextView) holder.itemView.findViewById(R.id.right_text)).setTextColor(context.getResources().getColor(R.color.color06));
                } else {
                    ((TextView) holder.itemView.findViewById(R.id.title)).setTextColor(context.getResources().getColor(R.color.color04));
                    ((TextView) holder.itemView.findViewById(R.id.sub_title)).setTextColor(context.getResources().getColor(R.color.color04));
                    ((TextView) holder.itemView.findViewById(R.id.right_text)).setTextColor(context.getResources().getColor(R.color.color04));
                }
                ((CheckBox) holder.itemView.findViewById(R.id.check_box)).setOnCheckedChangeListener(null);
                ((CheckBox) holder.itemView.findViewById(R.id.check_box)).setChecked(mapItem.isSelected());
                ((CheckBox) holder.itemView.findViewById(R.id.check_box)).setTag(position);
                ((CheckBox) holder.itemView.findViewById(R.id.check_box)).setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        ((MapItem) getItem(holder.getAdapterPosition())).setSelected(isChecked);
                        // The colours are recomputed from the item after it is updated, so the row
                        // and the item stay in step, and the external listener is called
                        // afterwards.
                        if(((MapItem) getItem(holder.getAdapterPosition())).isSelected()){
                            ((TextView) holder.itemView.findViewById(R.id.title)).setTextColor(context.getResources().getColor(R.color.color06));
                            ((TextView) holder.itemView.findViewById(R.id.sub_title)).setTextColor(context.getResources().getColor(R.color.color06));
                            ((TextView) holder.itemView.findViewById(R.id.right_text)).setTextColor(context.getResources().getColor(R.color.color06));
                        } else {
                            ((TextView) holder.itemView.findViewById(R.id.title)).setTextColor(context.getResources().getColor(R.color.color04));
                            ((TextView) holder.itemView.findViewById(R.id.sub_title)).setTextColor(context.getResources().getColor(R.color.color04));
                            ((TextView) holder.itemView.findViewById(R.id.right_text)).setTextColor(context.getResources().getColor(R.color.color04));
                        }

                        if(checkedListener != null) checkedListener.onCheckedChanged(buttonView, isChecked);
                    }
                });
                ((CheckBox) holder.itemView.findViewById(R.id.check_box)).setOnClickListener(checkBoxClickListener);


                ((ImageView) holder.itemView.findViewById(R.id.icon)).setBackground(mapItem.getIcon());
                ((TextView) holder.itemView.findViewById(R.id.title)).setText(mapItem.getTitle());
                ((TextView) holder.itemView.findViewById(R.id.sub_title)).setText(mapItem.getSubtitle());
                ((TextView) holder.itemView.findViewById(R.id.right_text)).setText(mapItem.getCaption());
                break;
        }
    }

    /**
     * Empties the list that was passed in and notifies, so the observer switches to the empty view
     * if one is set.
     */
    public void clearItems(){
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One extra row for the header. For example, three items and a visible header give 4; a
        // null list with a header still gives 1.
        if(hasHeader()){
            return (items != null) ? (items.size() + 1) : 1;
        } else {
            return (items != null) ? items.size() : 0;
        }
    }
}
