/*
 * Base for a displayable summary: a typed value, its styled text, and a listener for value
 * changes.
 */
package com.vellevel.securitytoday.base.ui;

import android.text.Spanned;

public abstract class Summary<T> {

    public abstract T getValue();
    public abstract Spanned getText();

    public interface Listener<T>{
        void onValue(T value);
    }
}
