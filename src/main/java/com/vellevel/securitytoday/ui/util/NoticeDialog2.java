package com.vellevel.securitytoday.ui.util;

import android.content.Context;
import android.view.View;

import com.afollestad.materialdialogs.f_2;
import com.afollestad.materialdialogs.f_2.j;
import com.afollestad.materialdialogs.h;
import com.vellevel.securitytoday.R;

/**
 * Static helpers only. Each builds a new NoticeDialogBuilder with R.string.notice and h.LIGHT and
 * returns what the final b() yields.
 */
public class NoticeDialog2 extends f_2 {

    protected NoticeDialog2() {
        super(null);
    }

    public static f_2 showMessage(Context context, String message, j callback) {
        return new NoticeDialogBuilder(context)
                .a(R.string.notice)
                .b(message)
                .a(h.LIGHT)
                .a(true)
                .c(R.string.confirm)
                .a(callback)
                .b();
    }

    /**
     * Same chain as showMessage, but message is a string resource id.
     */
    public static f_2 showResource(Context context, int message, j callback) {
        return new NoticeDialogBuilder(context)
                .a(R.string.notice)
                .b(message)
                .a(h.LIGHT)
                .a(true)
                .c(R.string.confirm)
                .a(callback)
                .b();
    }

    public static f_2 showMessageFlag(Context context, String message, j callback, boolean cancelable) {
        return new NoticeDialogBuilder(context)
                .a(R.string.notice)
                .b(message)
                .a(h.LIGHT)
                .a(true)
                .c(R.string.confirm)
                .a(callback)
                .b();
    }

    public static f_2 showTwoButtons(Context context, String message,
                                     final int button1Txt, final j button1Callback,
                                     final int button2Txt, final j button2Callback,
                                     final boolean isCancelable) {
        // Button texts are resource ids, resolved through context.getString before being passed
        // on. Each callback follows the text it is chained after.
        return new NoticeDialogBuilder(context)
                .a(R.string.notice)
                .b(message)
                .a(h.LIGHT)
                .a(isCancelable)
                .c(context.getString(button1Txt))
                .a(button1Callback)
                .d(context.getString(button2Txt))
                .b(button2Callback)
                .b();
    }

    public static f_2 showTwoButtonsDefault(Context context, String message,
                                            final int button1Txt, final j button1Callback,
                                            final int button2Txt, final j button2Callback) {
        // Same as showTwoButtons, with the flag fixed at true.
        return new NoticeDialogBuilder(context)
                .a(R.string.notice)
                .b(message)
                .a(h.LIGHT)
                .a(true)
                .c(context.getString(button1Txt))
                .a(button1Callback)
                .d(context.getString(button2Txt))
                .b(button2Callback)
                .b();
    }

    /**
     * Unlike showResource, the boolean passed to a comes from cancelable.
     */
    public static f_2 showResourceFlag(Context context, int message, j callback, boolean cancelable) {
        return new NoticeDialogBuilder(context)
                .a(R.string.notice)
                .a(h.LIGHT).b(message)
                .a(cancelable)
                .c(R.string.confirm)
                .a(callback)
                .b();
    }

    public static f_2 showCustomView(Context context, int title, final int button1Txt,
                                     final j button1Callback, final int button2Txt,
                                     final j button2Callback, View view,
                                     boolean hasWrapContent, boolean isCancelable) {
        // Here title is the caller's resource id rather than R.string.notice. The view and
        // hasWrapContent are passed together.
        return new NoticeDialogBuilder(context).a(title)
                .a(h.LIGHT)
                .a(isCancelable)
                .a(view, hasWrapContent)
                .c(context.getString(button1Txt))
                .a(button1Callback)
                .d(context.getString(button2Txt))
                .b(button2Callback)
                .b();
    }

    /**
     * Adds no behavior of its own and gives the library builder a named type.
     */
    public static class NoticeDialogBuilder extends f_2.a_2 {
        public NoticeDialogBuilder(Context context) {
            super(context);
        }
    }
}
