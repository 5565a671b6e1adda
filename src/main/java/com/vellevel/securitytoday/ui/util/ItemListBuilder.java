/*
 * Builds lists of TypedModel rows: create() starts an empty list, addItem appends and returns the
 * builder for chaining, and getItems hands back that list. The static factories pair a view type
 * with a map of named values, each row kind using its own fixed keys.
 */
package com.vellevel.securitytoday.ui.util;

import android.graphics.drawable.Drawable;
import android.text.Spanned;

import com.vellevel.securitytoday.ui.adapter.model.TypedModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemListBuilder {
    private List<TypedModel> items;

    private ItemListBuilder() {
        this.items = new ArrayList<>();
    }

    public static ItemListBuilder create() {
        return new ItemListBuilder();
    }

    /**
     * Returns the builder's own list, so later addItem calls still change it.
     */
    public List<TypedModel> getItems() {
        return items;
    }

    public ItemListBuilder addItem(TypedModel item) {
        items.add(item);
        return this;
    }

    public static TypedModel createItem(int type, Map<String, Object> args) {
        return new TypedModel(type, args);
    }

    public static TypedModel statusItem(int type, final Spanned status) {
        // Double-brace map: an anonymous HashMap subclass filled by its initializer block.
        return new TypedModel(type, new HashMap<String, Object>() {{
            put("status", status);
        }});
    }

    public static TypedModel tagItem(int type, String tag, int iconId,
                                     final Spanned title, final Spanned desc) {
        return new TypedModel(type, new HashMap<String, Object>() {{
            put("tag", tag);
            // The icon here is a resource id stored as an Integer, unlike the Drawable that
            // percentItem and packageItem store under the same key.
            put("icon", iconId);
            put("title", title);
            put("desc", desc);
        }});
    }

    public static TypedModel percentItem(int type, Drawable icon, final Spanned name, final int percent, final Spanned desc) {
        return new TypedModel(type, new HashMap<String, Object>() {{
            put("icon", icon);
            put("title", name);
            put("percent", percent);
            put("desc", desc);
        }});
    }


    public static TypedModel packageItem(int type, Drawable icon, final Spanned title, final Spanned desc, final String packageName) {
        return new TypedModel(type, new HashMap<String, Object>() {{
            put("icon", icon);
            put("title", title);
            put("desc", desc);
            put("packageName", packageName);
        }});
    }
}
