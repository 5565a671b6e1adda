/*
 * RecyclerView adapter that can show one optional header row before its data rows and binds
 * several card layouts chosen by view type. When hasHeader is true, adapter position 0 is the
 * header and adapter position p maps to data position p - 1 through toDataPosition.
 * getItemViewType, getItemCount, the a(int, boolean) override and every bind path apply that same
 * shift. A check box change first writes the new state back to the item, then notifies the
 * optional OnItemCheckedListener. Changing the header layout or visibility calls
 * notifyDataSetChanged so counts and view types are recomputed.
 */
package com.vellevel.securitytoday.base.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.base.item.DrawableItem;
import com.vellevel.securitytoday.base.item.HeaderItem;
import com.vellevel.securitytoday.base.item.ListItem;
import com.vellevel.securitytoday.base.item.ToggleItem;
import com.vellevel.securitytoday.memorybooster.item.JunkSummaryItem;
import com.vellevel.securitytoday.ui.widget.ExpandableCardView;

public class CardAdapter extends com.e.a.a_2 {
    private final Context context;
    /**
     * Zero or a negative value means no header, because hasHeader requires a positive resource id.
     */
    private int headerLayoutRes;
    /**
     * Does not call notifyDataSetChanged, so it affects only header holders created after it is
     * set.
     */
    private boolean headerHidden = false;
    /**
     * A View visibility constant applied to the header row. GONE also removes the header from the
     * count and the position shift.
     */
    private int headerVisibility = View.VISIBLE;
    private int animationType;

    /**
     * Called after the item's own checked state has already been updated.
     */
    public interface OnItemCheckedListener {
        void onItemChecked(com.e.a.a_2.b_2 item, boolean isChecked);
    }

    private OnItemCheckedListener checkListener = null;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((com.e.a.a_2.c_2) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public void setAnimationType(int animationType) {
        this.animationType = animationType;
    }

    public void setCheckListener(OnItemCheckedListener listener) {
        checkListener = listener;
    }

    public void setHeaderLayoutRes(int headerLayoutRes) {
        this.headerLayoutRes = headerLayoutRes;
        // Rebinding is needed because a header appearing or disappearing shifts every data
        // position by one.
        this.notifyDataSetChanged();
    }

    public void setHeaderVisibility(int headerVisibility) {
        this.headerVisibility = headerVisibility;
        this.notifyDataSetChanged();
    }

    @Override
    public synchronized int getItemViewType(int position) {
        // With a header, position 0 gives type 0 and position 3 asks the superclass for data
        // position 2. Without a header, positions pass through unchanged.
        return position == 0 && hasHeader() ? 0 : super.getItemViewType(hasHeader() ? position - 1 : position);
    }

    public boolean isHeaderHidden() {
        return headerHidden;
    }

    public void setHeaderHidden(boolean headerHidden) {
        this.headerHidden = headerHidden;
    }

    public boolean hasHeader() {
        // A header set to INVISIBLE still counts, so its row keeps its space. Only GONE or a
        // missing layout removes it.
        return headerLayoutRes > 0 && headerVisibility != View.GONE;
    }

    @Override
    public boolean a(int position, boolean selected) {
        // Converts the adapter position to a data position before delegating, so the header never
        // reaches the superclass.
        return super.a(hasHeader() ? position - 1 : position, selected);
    }

    public CardAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public com.e.a.a_2<com.e.a.a_2.b_2>.c_2 createItemViewHolder(ViewGroup parent, int viewType) {
        com.e.a.a_2.c_2 holder = null;

        // Type 0 is the header. 1000 uses the checkable holder, and 1002, 1005 and 1007 use
        // ItemViewHolder with their own layouts. Any other type returns null.
        switch (viewType) {
            case 0: // header
                View view = LayoutInflater.from(parent.getContext()).inflate(headerLayoutRes, parent, false);

                if (isHeaderHidden()) {
                    // hidden header keeps its measured size as an empty placeholder
                    view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    // The placeholder takes the inflated header's size measured with unspecified
                    // specs. The inflated view is then discarded.
                    View v = new View(context);
                    v.setLayoutParams(new LinearLayoutCompat.LayoutParams(
                            view.getMeasuredWidth(), view.getMeasuredHeight()));

                    holder = new ItemViewHolder(v);
                } else {
                    holder = new ItemViewHolder(view);
                }
                break;
            case 1000: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_type3, parent, false);
                holder = new CheckableViewHolder(view);
                break;
            }
            case 1002: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_type2, parent, false);
                holder = new ItemViewHolder(view);
                break;
            }
            case 1005: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_type5, parent, false);
                holder = new ItemViewHolder(view);
                break;
            }
            case 1007: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_type7, parent, false);
                holder = new ItemViewHolder(view);
                break;
            }
            default:
                break;
        }

        return holder;
    }

    /**
     * The indicator image is passed to the superclass constructor. The remaining views are bound
     * in a(int) from a HeaderItem.
     */
    public class CheckableViewHolder extends com.e.a.a_2.a_3 {
        private CheckBox checkBox;
        private ImageView icon;
        private TextView title;
        private TextView subtitle;

        public CheckableViewHolder(View itemView) {
            super(itemView, (ImageView) itemView.findViewById(R.id.indicator));
            this.checkBox = (CheckBox) itemView.findViewById(R.id.check_box);
            this.icon = (ImageView) itemView.findViewById(R.id.icon);
            this.title = (TextView) itemView.findViewById(R.id.title);
            this.subtitle = (TextView) itemView.findViewById(R.id.sub_title);
        }

        @Override
        public void a(int position) {
            // Receives an adapter position. It passes the data position to the superclass and
            // reads the HeaderItem at that data position.
            super.a(toDataPosition(position));

            final HeaderItem h = (HeaderItem) CardAdapter.this.c.get(toDataPosition(position));
            // The old listener is removed before setChecked. Otherwise restoring the bound state
            // on a recycled row would fire the previous listener and notify checkListener during
            // binding.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(h.getChecked());
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // The position is read at click time because rows can move after binding. A
                    // holder with no position yields -1, or -2 with a header, and is ignored.
                    if (toDataPosition(getAdapterPosition()) < 0) {
                        return;
                    }

                    HeaderItem h = (HeaderItem) CardAdapter.this.c.get(toDataPosition(getAdapterPosition()));

                    h.setChecked(b);

                    if (checkListener != null) {
                        checkListener.onItemChecked((com.e.a.a_2.b_2) CardAdapter.this.c.get(toDataPosition(getAdapterPosition())), b);
                    }
                }
            });

            icon.setBackground(h.getIcon());
            title.setText(h.getTitle());
            subtitle.setText(h.getSubtitle());
        }
    }

    /**
     * Each field comes from findViewById and is null when the inflated layout lacks that id. For
     * type 0 only itemView is touched.
     */
    public class ItemViewHolder extends com.e.a.a_2.c_2 {
        private CheckBox checkBox;
        private ExpandableCardView expandableCard;
        private ImageView icon;
        private View iconBackground;
        private TextView title;
        private TextView subtitle;
        private TextView rightText;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.checkBox = (CheckBox) itemView.findViewById(R.id.check_box);
            this.expandableCard = (ExpandableCardView) itemView.findViewById(R.id.expandable_cardview);
            this.icon = (ImageView) itemView.findViewById(R.id.icon);
            this.iconBackground = itemView.findViewById(R.id.icon_bg);
            this.title = (TextView) itemView.findViewById(R.id.title);
            this.subtitle = (TextView) itemView.findViewById(R.id.sub_title);
            this.rightText = (TextView) itemView.findViewById(R.id.right_text);
        }
    }

    public void bindItemViewHolder(final com.e.a.a_2.c_2 holder, int position) {
        // The view type already accounts for the header, so each case uses toDataPosition only
        // when reading its item.
        switch (getItemViewType(position)) {
            case 0: // header
                // A header row gets only the current headerVisibility. A hidden-header placeholder
                // is set the same way.
                holder.itemView.setVisibility(headerVisibility);
                break;
            case 1000:
                ((CheckableViewHolder) holder).a(position);
                break;
            case 1002: {
                // Listener detach, restore and reattach follow the same order as in
                // CheckableViewHolder, for the same reason.
                final DrawableItem item = (DrawableItem) c.get(toDataPosition(position));
                ((ItemViewHolder) holder).checkBox.setOnCheckedChangeListener(null);
                ((ItemViewHolder) holder).checkBox.setChecked(item.getChecked());
                ((ItemViewHolder) holder).checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (toDataPosition(holder.getAdapterPosition()) < 0) {
                            return;
                        }

                        // The item is read again from the click-time position, not taken from the
                        // final variable captured during binding.
                        DrawableItem item = (DrawableItem) c.get(toDataPosition(holder.getAdapterPosition()));
                        item.setChecked(b);

                        if (checkListener != null) {
                            checkListener.onItemChecked((com.e.a.a_2.b_2) c.get(toDataPosition(holder.getAdapterPosition())), b);
                        }
                    }
                });

                ((ItemViewHolder) holder).icon.setBackground(item.getIcon());
                ((ItemViewHolder) holder).title.setText(item.getTitle());
                ((ItemViewHolder) holder).subtitle.setText(item.getSubtitle());
                ((ItemViewHolder) holder).rightText.setText(item.getCaption());
                break;
            }
            case 1005: {
                // The same check box pattern as above, using ListItem. The caption goes to
                // rightText.
                final ListItem item = (ListItem) c.get(toDataPosition(position));

                ((ItemViewHolder) holder).checkBox.setOnCheckedChangeListener(null);
                ((ItemViewHolder) holder).checkBox.setChecked(item.getChecked());
                ((ItemViewHolder) holder).checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (toDataPosition(holder.getAdapterPosition()) < 0) {
                            return;
                        }

                        ((ListItem) c.get(toDataPosition(holder.getAdapterPosition()))).setChecked(b);
                        if (checkListener != null) {
                            checkListener.onItemChecked((com.e.a.a_2.b_2) c.get(toDataPosition(holder.getAdapterPosition())), b);
                        }
                    }
                });

                ((ItemViewHolder) holder).icon.setBackground(item.getIcon());
                ((ItemViewHolder) holder).title.setText(item.getTitle());
                ((ItemViewHolder) holder).subtitle.setText(item.getSubtitle());
                ((ItemViewHolder) holder).rightText.setText(item.getCaption());
                break;
            }
            case 1007: {
                // Text fields are always bound. The check box is shown only for some items, as
                // decided below.
                final ToggleItem item = (ToggleItem) c.get(toDataPosition(position));

                ((ItemViewHolder) holder).icon.setBackground(item.getIcon());
                ((ItemViewHolder) holder).title.setText(item.getTitle());
                ((ItemViewHolder) holder).subtitle.setText(item.getSubtitle());
                ((ItemViewHolder) holder).rightText.setText(item.getCaption());
                // Visibility depends on isChecked, while the box's state comes from getChecked.
                if (item.isChecked()) {
                    ((ItemViewHolder) holder).checkBox.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).checkBox.setOnCheckedChangeListener(null);
                    ((ItemViewHolder) holder).checkBox.setChecked(item.getChecked());
                    ((ItemViewHolder) holder).checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            if (toDataPosition(holder.getAdapterPosition()) < 0) {
                                return;
                            }

                            ToggleItem item = (ToggleItem) c.get(toDataPosition(holder.getAdapterPosition()));
                            // Toggle items are updated through updateChecked, not setChecked.
                            item.updateChecked(b);

                            if (checkListener != null) {
                                checkListener.onItemChecked((com.e.a.a_2.b_2) c.get(toDataPosition(holder.getAdapterPosition())), b);
                            }

                        }
                    });
                } else {
                    ((ItemViewHolder) holder).checkBox.setVisibility(View.GONE);
                }

                ((ItemViewHolder) holder).expandableCard.setExpandable(false);
                ((ItemViewHolder) holder).expandableCard.collapse();

                // Recycled holders may have been expanded for an earlier item, so every toggle
                // card is first made non-expandable and collapsed. Only a JunkSummaryItem turns
                // expansion back on.
                if (item instanceof JunkSummaryItem) {
                    JunkSummaryItem jitem = ((JunkSummaryItem) item);

                    ((ItemViewHolder) holder).expandableCard.setExpandable(true);
                    ((ItemViewHolder) holder).expandableCard.setDetailView(R.layout.app_external_data_detail_view);
                    View detailView = ((ItemViewHolder) holder).expandableCard.getDetailView();

                    // A panel is shown only for a positive size, so an APK size of 0 hides
                    // external_cache_panel. The size is cast to long and formatted as a short
                    // file-size string.
                    if (jitem.getApkSize() > 0) {
                        detailView.findViewById(R.id.external_cache_panel).setVisibility(View.VISIBLE);

                        ((TextView) detailView.findViewById(R.id.external_cache)).
                                setText(Formatter.formatShortFileSize(context, (long) jitem.getApkSize()));
                    } else {
                        detailView.findViewById(R.id.external_cache_panel).setVisibility(View.GONE);
                    }

                    // The residual size follows the same rule for external_media_panel.
                    if (jitem.getResidualSize() > 0) {
                        detailView.findViewById(R.id.external_media_panel).setVisibility(View.VISIBLE);

                        ((TextView) detailView.findViewById(R.id.external_media)).
                                setText(Formatter.formatShortFileSize(context, (long) jitem.getResidualSize()));
                    } else {
                        detailView.findViewById(R.id.external_media_panel).setVisibility(View.GONE);
                    }
                }

                break;
            }
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // With a header, 5 data items give 6 rows, and 0 items still give 1, so the header also
        // shows on an empty list.
        if (hasHeader()) {
            int count = super.getItemCount();
            return count > 0 ? count + 1 : 1;
        }
        return super.getItemCount();
    }

    private int toDataPosition(int position) {
        // Applies the same one-row shift as getItemViewType. Adapter position 0 with a header maps
        // to -1, which the check box listeners treat as no item.
        return hasHeader() ? position - 1 : position;
    }
}
