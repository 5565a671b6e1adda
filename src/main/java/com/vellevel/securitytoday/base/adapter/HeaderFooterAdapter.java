/*
 * Lays out a RecyclerView as header rows, then content rows supplied by a subclass, then footer
 * rows. Positions are translated so that subclasses see content positions starting at 0. Headers
 * and footers are holders built in advance and wrapped in FixedViewInfo. onCreateViewHolder
 * returns the registered holder whenever a view type matches one, so header and footer types must
 * differ from content types. Subclasses supply only the count, type, creation and binding of
 * content rows.
 */
package com.vellevel.securitytoday.base.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.vellevel.securitytoday.util.SecurityLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<FixedViewInfo> headers;
    private final List<FixedViewInfo> footers;
    private View emptyView;

    public HeaderFooterAdapter(Context context) {
        this.context = context;
        this.headers = new ArrayList<>();
        this.footers = new ArrayList<>();
    }

    public abstract int getContentItemCount();

    public abstract RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType);

    public abstract void bindContentViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract int getContentItemViewType(int position);

    @Override
    public final int getItemCount() {
        // Total rows: for example 2 headers, 5 content items and 1 footer give 8.
        int size = headers.size() + getContentItemCount() + footers.size();
        // When set, the empty view is shown only while there is no content; headers and footers
        // don't count.
        if (emptyView != null) {
            emptyView.setVisibility(getContentItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
        return size;
    }

    public void addHeader(FixedViewInfo header) {
        headers.add(header);
        // A new header goes at the end of the header block, so its position is the new header
        // count minus one.
        notifyItemInserted(headers.size() - 1);
    }

    public void removeHeader(FixedViewInfo header) {
        // FixedViewInfo does not override equals, so only the same instance that was added is
        // found and removed.
        int index = headers.indexOf(header);
         if (index >= 0) {
            headers.remove(index);
            notifyItemRemoved(index);
        }
    }

    public FixedViewInfo getHeader(int position) {
        if (headers != null && headers.size() > position) {
            return headers.get(position);
        } else {
            return null;
        }
    }

    int headerCount = 0;

    @Override
    public final int getItemViewType(int position) {
        int type = 0;
        // Each header position reports its own registered viewType.
        if (position < headers.size()) {
            type = headers.get(position).viewType;
        } else {
            // content positions are shifted by the number of headers
            type = getContentItemViewType(position - headers.size());

        }
        SecurityLog.debug("getItemViewType() - position : " + (position - 1) + ", type: " + type);
        return type;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The same holder built in advance is returned every time. A header or footer type wins
        // over a content type with the same number.
        for (FixedViewInfo headerViewInfo : headers) {
            if (viewType == headerViewInfo.viewType) {
                return headerViewInfo.holder;
            }
        }

        for (FixedViewInfo footerViewInfo : footers) {
            if (viewType == footerViewInfo.viewType) {
                return footerViewInfo.holder;
            }
        }

        return createContentViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header rows, and rows past the content (footers), are not passed to the subclass.
        // Content rows are shifted: with 2 headers, position 5 binds content position 3.
        if (position < headers.size() || position - headers.size() >= getContentItemCount()) {
            AbsListView.LayoutParams layoutParams = null;
            try {
                if (holder.itemView.getLayoutParams() instanceof AbsListView.LayoutParams) {
                    layoutParams = (AbsListView.LayoutParams) holder.itemView.getLayoutParams();
                }
                if (null != layoutParams) {
                    holder.itemView.setLayoutParams(layoutParams);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            bindContentViewHolder(holder, position - headers.size());
        }
    }

    /**
     * Pairs a holder built in advance with the view type that identifies its row.
     */
    public static class FixedViewInfo {
        public final RecyclerView.ViewHolder holder;
        public final int viewType;

        public FixedViewInfo(int viewType, RecyclerView.ViewHolder holder) {
            this.viewType = viewType;
            this.holder = holder;
        }
    }
}
