/*
 * A RecyclerView view holder that keeps a map from string keys to child views, filled by putView
 * and read by findView, which returns null for unregistered keys. Equality and hash both rest on
 * the identity of the wrapped item view, so they agree.
 */
package com.vellevel.securitytoday.ui.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class TypedViewHolder extends RecyclerView.ViewHolder {

    Map<String, View> views = new HashMap<>();

    public TypedViewHolder(View itemView) {
        super(itemView);
    }

    public View findView(String id){
        return views.get(id);
    }

    public void putView(String id, View view) {
        views.put(id, view);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact-class check means a subclass holder never equals a plain one.
        if (o == null || getClass() != o.getClass()) return false;

        TypedViewHolder that = (TypedViewHolder) o;

        // Two holders are equal when they wrap the same item view.
        return itemView == that.itemView;

    }

    @Override
    public int hashCode() {
        return System.identityHashCode(itemView);
    }

    @Override
    public String toString() {
        return "TypedViewHolder{" +
                "views=" + views +
                '}';
    }
}
