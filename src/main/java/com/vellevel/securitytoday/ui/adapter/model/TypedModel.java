/*
 * A model pairing a layout resource id with a map of named values and an optional parent section.
 * Equality is object identity, which the adapter's contains and indexOf calls rely on when diffing
 * lists.
 */
package com.vellevel.securitytoday.ui.adapter.model;

import java.util.HashMap;
import java.util.Map;

public class TypedModel {

    public int layout;
    Map<String, Object> data = new HashMap<>();

    private SectionModel parent;

    public TypedModel(int layout, Map<String, Object> data) {
        this.layout = layout;
        // Replaces the map from the field initializer; the reference passed in, possibly null, is
        // what gets stored.
        this.data = data;
    }

    public SectionModel getParent() {
        return parent;
    }

    public int getLayout() {
        return layout;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public Object getDataValue(String key) {
        return data.get(key);
    }

    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public int hashCode() {
        int result = getLayout();
        result = 31 * result + (getData() != null ? getData().hashCode() : 0);
        result = 31 * result + (getParent() != null ? getParent().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "TypedModel{" +
                "layout=" + layout +
                ", data=" + data +
                '}';
    }
}
