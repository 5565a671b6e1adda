/*
 * Shows a list of TypedModel items in a RecyclerView with swipeable rows, using each model's
 * layout resource id as the view type and inflating that layout for new holders. Within this class
 * the item list changes only through removeItem, insertItem and moveItem, and each of them
 * notifies RecyclerView right after mutating. setItems diffs a new list into those calls. A data
 * observer registered on the adapter itself keeps an optional empty view visible only while the
 * list has no items.
 */
package com.vellevel.securitytoday.ui.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.ui.adapter.holder.TypedViewHolder;
import com.vellevel.securitytoday.ui.adapter.model.TypedModel;

import java.util.ArrayList;
import java.util.List;

public class SectionedAdapter extends com.daimajia.swipe.adapters.RecyclerSwipeAdapter {

    protected Context context;
    protected List<TypedModel> items;
    private List<TypedModel> originalItems;
    @Nullable
    private View emptyView;

    /**
     * Registered on this adapter in the constructor, so every insert, remove or full-change
     * notification re-evaluates the empty view; moves are not handled because they keep the count.
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public SectionedAdapter(Context context, List<TypedModel> items) {
        this.context = context;
        // Both lists are new ArrayList copies, so later changes to the caller's list do not reach
        // the adapter.
        this.items = new ArrayList<>(items);
        this.originalItems = new ArrayList<>(items);

        this.registerAdapterDataObserver(dataObserver);
        updateEmptyView();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Create viewholder.
     *
     * @param parent      RecyclerView
     * @param viewType    layout id
     * @return TypedViewHolder
     */
    public TypedViewHolder createHolder(ViewGroup parent, int viewType) {
        // viewType is the layout id returned by getItemViewType, so it is inflated directly;
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return new TypedViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        bindHolder((TypedViewHolder)viewholder, position);
    }

    public void bindHolder(TypedViewHolder holder, int position) {
        // Only rows whose holder has a view registered under the key swipe through putView get
        // swipe handling; that view goes to the base class's mItemManger together with the adapter
        // position.
        if(holder.findView("swipe") != null)
            mItemManger.bindView(holder.findView("swipe"), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void updateEmptyView() {
        if (emptyView != null) {
            // Hidden while any item exists and shown when the count is zero.
            emptyView.setVisibility(getItemCount() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    public void setEmptyView(@Nullable View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getLayout();
    }

    // Id of the swipe layout inside each item
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.application_swipe_layout;
    }

    public void setItems(List<TypedModel> newModels) {
        // Order matters. Removing first leaves items a subset of newModels, so inserts stay in
        // bounds and reordering only permutes. Matching uses TypedModel equality, which is
        // identity. A model listed more than once keeps only its first position.
        List<TypedModel> distinctModels = new ArrayList<>();
        for (TypedModel model : newModels) {
            if (!distinctModels.contains(model)) {
                distinctModels.add(model);
            }
        }
        removeMissingItems(distinctModels);
        addNewItems(distinctModels);
        reorderItems(distinctModels);
    }

    private void removeMissingItems(List<TypedModel> newModels) {
        // Walks backward so that removing index i does not shift the indices still to be visited.
        for (int i = items.size() - 1; i >= 0; i--) {
            TypedModel model = items.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void addNewItems(List<TypedModel> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            TypedModel model = newModels.get(i);
            if (!items.contains(model)) {
                insertItem(i, model);
            }
        }
    }

    /**
     * Fills positions from the end. Once items holds exactly the models of newModels, each step
     * moves the wanted model to toPosition from an index no greater than it, leaving later
     * positions untouched. Example: items [A,D,C] and newModels [C,D,A]; A moves from 0 to 2,
     * giving [D,C,A], then D moves from 0 to 1, giving [C,D,A], and C already sits at 0.
     */
    private void reorderItems(List<TypedModel> newModels) {
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            TypedModel model = newModels.get(toPosition);
            int fromPosition = items.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Returns the removed model; the notification fires after the list change, so the empty-view
     * observer reads the new count.
     */
    public TypedModel removeItem(int position) {
        final TypedModel model = items.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void insertItem(int position, TypedModel model) {
        items.add(position, model);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        final TypedModel model = items.remove(fromPosition);
        items.add(toPosition, model);
        // Reported as a single move; removing and then adding at toPosition gives exactly the
        // placement that notification describes.
        notifyItemMoved(fromPosition, toPosition);
    }
}
