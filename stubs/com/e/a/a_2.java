package com.e.a;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for innodroid's ExpandableRecyclerAdapter (not on Maven Central), under the short names
 * its callers use: b_2 = ListItem (field a = item type, 1000 = header), c_2 = ViewHolder,
 * a_3 = HeaderViewHolder (a(int) = bind), a(int, boolean) = toggleExpandedItems, c = visible rows.
 * Shows only the headers at first; a header's click expands or collapses the rows after it.
 */
public abstract class a_2<T extends a_2.b_2> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 1000;

    protected List<T> c = new ArrayList<>();
    private List<T> all = new ArrayList<>();
    private final List<Integer> index = new ArrayList<>();
    private final SparseBooleanArray expanded = new SparseBooleanArray();

    public a_2(Context context) {
    }

    /** Serializable: the callers' items travel as Serializable extras. */
    public static class b_2 implements Serializable {
        public int a;

        public b_2(int type) {
            a = type;
        }
    }

    public class c_2 extends RecyclerView.ViewHolder {
        public c_2(View view) {
            super(view);
        }
    }

    public class a_3 extends c_2 {
        private final ImageView arrow;

        public a_3(View view, final ImageView arrow) {
            super(view);
            this.arrow = arrow;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean open = a_2.this.a(getLayoutPosition(), false);
                    if (arrow != null) arrow.animate().rotation(open ? 90 : 0).setDuration(150).start();
                }
            });
        }

        public void a(int position) {
            if (arrow != null) arrow.setRotation(expanded.get(index.get(position)) ? 90 : 0);
        }
    }

    /** Expands or collapses the rows after the header at position; true if now expanded. */
    public boolean a(int position, boolean notify) {
        int from = index.get(position);
        boolean open = !expanded.get(from);
        int count = 0;
        if (open) {
            for (int i = from + 1; i < all.size() && all.get(i).a != TYPE_HEADER; i++, count++) {
                c.add(position + 1 + count, all.get(i));
                index.add(position + 1 + count, i);
            }
            notifyItemRangeInserted(position + 1, count);
        } else {
            for (; position + 1 < c.size() && c.get(position + 1).a != TYPE_HEADER; count++) {
                c.remove(position + 1);
                index.remove(position + 1);
            }
            notifyItemRangeRemoved(position + 1, count);
        }
        expanded.put(from, open);
        if (notify) notifyItemChanged(position);
        return open;
    }

    public void setItems(List<T> items) {
        all = items;
        c = new ArrayList<>();
        index.clear();
        expanded.clear();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).a == TYPE_HEADER) {
                c.add(items.get(i));
                index.add(i);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return c.get(position).a;
    }

    @Override
    public int getItemCount() {
        return c.size();
    }
}
