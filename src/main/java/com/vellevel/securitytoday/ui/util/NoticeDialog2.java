/*
 * Builds light-themed material-dialogs notices in a few shapes: one confirm button with string or
 * resource content, optional control of cancelling, two buttons with caller-chosen labels, or a
 * custom view under a caller-chosen title. Each helper only builds the dialog, so the caller must
 * call show() on the returned MaterialDialog for it to appear.
 */
package com.vellevel.securitytoday.ui.util;

import android.content.Context;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback;
import com.afollestad.materialdialogs.Theme;
import com.vellevel.securitytoday.R;

/**
 * Static helpers only. Each builds a new NoticeDialogBuilder with R.string.notice and Theme.LIGHT and
 * returns what the final build() yields.
 */
public class NoticeDialog2 extends MaterialDialog {

    protected NoticeDialog2() {
        super(null);
    }

    /**
     * Content is the given string, the dialog is always cancelable, and the confirm button runs
     * callback.
     */
    public static MaterialDialog showMessage(Context context, String message, SingleButtonCallback callback) {
        return new NoticeDialogBuilder(context)
                .title(R.string.notice)
                .content(message)
                .theme(Theme.LIGHT)
                .cancelable(true)
                .positiveText(R.string.confirm)
                .onPositive(callback)
                .build();
    }

    /**
     * Same as showMessage except the content is a string resource id, which the builder resolves.
     */
    public static MaterialDialog showResource(Context context, int message, SingleButtonCallback callback) {
        return new NoticeDialogBuilder(context)
                .title(R.string.notice)
                .content(message)
                .theme(Theme.LIGHT)
                .cancelable(true)
                .positiveText(R.string.confirm)
                .onPositive(callback)
                .build();
    }

    /**
     * Same as showMessage, but the caller decides whether the dialog can be cancelled.
     */
    public static MaterialDialog showMessageFlag(Context context, String message, SingleButtonCallback callback, boolean cancelable) {
        return new NoticeDialogBuilder(context)
                .title(R.string.notice)
                .content(message)
                .theme(Theme.LIGHT)
                .cancelable(cancelable)
                .positiveText(R.string.confirm)
                .onPositive(callback)
                .build();
    }

    /**
     * button1 becomes the positive action and button2 the negative one. Both labels are resource
     * ids resolved with context.getString while the dialog is built, so an invalid id fails here
     * rather than later.
     */
    public static MaterialDialog showTwoButtons(Context context, String message,
                                     final int button1Txt, final SingleButtonCallback button1Callback,
                                     final int button2Txt, final SingleButtonCallback button2Callback,
                                     final boolean isCancelable) {
        return new NoticeDialogBuilder(context)
                .title(R.string.notice)
                .content(message)
                .theme(Theme.LIGHT)
                .cancelable(isCancelable)
                .positiveText(context.getString(button1Txt))
                .onPositive(button1Callback)
                .negativeText(context.getString(button2Txt))
                .onNegative(button2Callback)
                .build();
    }

    /**
     * Same as showTwoButtons with cancelling always allowed.
     */
    public static MaterialDialog showTwoButtonsDefault(Context context, String message,
                                            final int button1Txt, final SingleButtonCallback button1Callback,
                                            final int button2Txt, final SingleButtonCallback button2Callback) {
        return new NoticeDialogBuilder(context)
                .title(R.string.notice)
                .content(message)
                .theme(Theme.LIGHT)
                .cancelable(true)
                .positiveText(context.getString(button1Txt))
                .onPositive(button1Callback)
                .negativeText(context.getString(button2Txt))
                .onNegative(button2Callback)
                .build();
    }

    /**
     * Unlike showResource, the boolean passed to cancelable comes from cancelable.
     */
    public static MaterialDialog showResourceFlag(Context context, int message, SingleButtonCallback callback, boolean cancelable) {
        return new NoticeDialogBuilder(context)
                .title(R.string.notice)
                .theme(Theme.LIGHT).content(message)
                .cancelable(cancelable)
                .positiveText(R.string.confirm)
                .onPositive(callback)
                .build();
    }

    /**
     * Uses the caller's title resource instead of the notice title and sets no text content. view
     * becomes the custom body, and hasWrapContent is passed as customView's second argument, which
     * material-dialogs uses to decide whether to wrap the view in a scroll view.
     */
    public static MaterialDialog showCustomView(Context context, int title, final int button1Txt,
                                     final SingleButtonCallback button1Callback, final int button2Txt,
                                     final SingleButtonCallback button2Callback, View view,
                                     boolean hasWrapContent, boolean isCancelable) {
        return new NoticeDialogBuilder(context).title(title)
                .theme(Theme.LIGHT)
                .cancelable(isCancelable)
                .customView(view, hasWrapContent)
                .positiveText(context.getString(button1Txt))
                .onPositive(button1Callback)
                .negativeText(context.getString(button2Txt))
                .onNegative(button2Callback)
                .build();
    }

    /**
     * Adds nothing to MaterialDialog.Builder; it only gives the helpers a named builder type.
     */
    public static class NoticeDialogBuilder extends MaterialDialog.Builder {
        public NoticeDialogBuilder(Context context) {
            super(context);
        }
    }
}
