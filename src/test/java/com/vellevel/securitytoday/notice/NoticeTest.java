/*
 * Runs the full-page Notice activity and the NoticeDialog popup under Robolectric, with FormPost
 * in place of WebView.postUrl so the signed form can be read back. Each test starts a fresh
 * activity, and the popup tests go through start, which passes the popup address as
 * paramNoticeUrl. Script dialogs and links are reached by calling the web view's chrome and view
 * clients directly. The dialogs they show are then located by their text with find, since other
 * dialogs may be showing beside them.
 */
package com.vellevel.securitytoday.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.Ripples;
import com.vellevel.securitytoday.util.FileHasher;
import com.vellevel.securitytoday.util.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

/** The notice page (portal, back rules, no network) and the notice popup (form, box, scripts, links). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FormPost.class)
public class NoticeTest {
    /**
     * The portal page the notice screen loads, with the locale appended as a query.
     */
    private static final String INDEX = "https://portal.example/VaccinePortal/index.html";
    /**
     * The popup address, which the form is posted to. Its FileHasher string is the preference key
     * for the checkbox's stored time.
     */
    private static final String POPUP = "http://notice.test/popup/1";

    @Test
    public void pageLoadsThePortalAndBackLeavesAtItsIndex() {
        Notice notice = Robolectric.buildActivity(Notice.class).setup().get();
        ShadowWebView page = shadowOf((WebView) notice.findViewById(R.id.notice_webview));
        assertEquals(INDEX + "?locale=en", page.getLastLoadedUrl());

        // After these three history entries, one back press makes two goBack calls and keeps the
        // screen open. The next press finishes the activity.
        page.pushEntryToHistory(INDEX + "?locale=en");
        page.pushEntryToHistory("https://portal.example/VaccinePortal/list.html#this");
        page.pushEntryToHistory("https://portal.example/VaccinePortal/view.html?id=3");
        notice.onBackPressed();
        assertEquals(2, page.getGoBackInvocations());
        assertTrue(!notice.isFinishing());
        notice.onBackPressed();
        assertTrue(notice.isFinishing());
    }

    @Test
    public void withoutNetworkThePageSaysSo() {
        Context context = RuntimeEnvironment.getApplication();
        // With a null active network, the page loads no URL and shows the server connection error
        // in a dialog instead.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Notice notice = Robolectric.buildActivity(Notice.class).setup().get();
        assertNull(shadowOf((WebView) notice.findViewById(R.id.notice_webview)).getLastLoadedUrl());
        assertEquals(context.getString(R.string.connection_error_server), dialog(context.getString(R.string.connection_error_server)));
    }

    @Test
    public void popupPostsTheSignedFormAndTheBoxKeepsTheTime() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The times taken before and after start bound both timestamps that FormPost.check reads
        // from the posted form.
        long from = System.currentTimeMillis();
        NoticeDialog popup = start();
        long to = System.currentTimeMillis();
        assertEquals(POPUP, FormPost.url);
        Map<String, String> fields = FormPost.check(context, from, to);
        assertEquals("1", fields.get("isPopup"));

        String key = FileHasher.getSha1String(POPUP, true);
        CheckBox box = (CheckBox) popup.findViewById(R.id.check_box);
        // Checking the box stores the current time under the key, and unchecking stores 0. The
        // value is read with a default of -1, so a stored 0 is told apart from no value.
        box.setChecked(true);
        long shown = PreferenceHelper.getLong2(context, key, 0);
        assertTrue(to <= shown && shown <= System.currentTimeMillis());
        box.setChecked(false);
        assertEquals(0, PreferenceHelper.getLong2(context, key, -1));

        // Pressing the popup's button closes it.
        Ripples.press(popup.findViewById(R.id.button));
        assertTrue(popup.isFinishing());
    }

    @Test
    public void scriptAlertsAndConfirmsShowDialogsAndAnErrorEndsThePopup() {
        NoticeDialog popup = start();
        WebView page = (WebView) popup.findViewById(R.id.webview);
        final StringBuilder answers = new StringBuilder();
        // One JsResult serves every script call, so answers collects the result of each completed
        // dialog in order.
        JsResult result = new JsResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult done) {
                answers.append(done.getResult()).append(' ');
            }
        });

        // The confirm dialog offers Cancel as its negative button, and its positive button answers
        // true.
        shadowOf(page).getWebChromeClient().onJsConfirm(page, POPUP, "Join the event?", result);
        MaterialDialog confirm = find("Join the event?");
        assertEquals("Cancel", confirm.getActionButton(DialogAction.NEGATIVE).getText().toString());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("true ", answers.toString());

        shadowOf(page).getWebChromeClient().onJsAlert(page, POPUP, "Entered", result);
        find("Entered").getActionButton(DialogAction.POSITIVE).performClick();
        // An ordinary alert leaves the popup open after its OK.
        assertTrue(!popup.isFinishing());
        // An alert starting with "ERROR: " is shown without that prefix, as "Expired", and its OK
        // finishes the popup. The three completions give "true true true ".
        shadowOf(page).getWebChromeClient().onJsAlert(page, POPUP, "ERROR: Expired", result);
        find("Expired").getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("true true true ", answers.toString());
        assertTrue(popup.isFinishing());
    }

    @Test
    public void linkSchemesOpenTheStoreTheMessengerOrTheClipboard() {
        NoticeDialog popup = start();
        WebView page = (WebView) popup.findViewById(R.id.webview);

        // An intent: link naming a package opens that package's market details page.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "intent:#Intent;package=com.example.chat;end");
        Intent store = shadowOf(popup).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.example.chat"), store.getData());

        ResolveInfo messenger = new ResolveInfo();
        messenger.activityInfo = new ActivityInfo();
        messenger.activityInfo.packageName = "com.example.messages";
        messenger.activityInfo.name = "Compose";
        // A messenger is registered to resolve the VIEW intent for this sms: address with
        // FLAG_ACTIVITY_NEW_TASK. The link then starts an activity carrying that address as its
        // data.
        Intent sms = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:+15550001")).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shadowOf(popup.getPackageManager()).addResolveInfoForIntent(sms, messenger);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "sms:+15550001");
        assertEquals(Uri.parse("sms:+15550001"), shadowOf(popup).getNextStartedActivity().getData());

        // A clipboard link puts its msg parameter on the clipboard and shows the copy toast.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "clipboard:///copy?msg=EVENT-CODE-7");
        ClipboardManager clipboard = (ClipboardManager) popup.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("EVENT-CODE-7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(popup.getString(R.string.copy_to_clipboard), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Each call builds a new popup activity for POPUP and, through FormPost, overwrites the
     * recorded post.
     */
    private static NoticeDialog start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeDialog.class);
        intent.putExtra("paramNoticeUrl", POPUP);
        return Robolectric.buildActivity(NoticeDialog.class, intent).setup().get();
    }

    /** The shown dialog with this text (the licence check may show its own beside it). */
    static MaterialDialog find(String text) {
        // A dialog counts only if it is a MaterialDialog, is showing and has content text equal to
        // the given text. The first match is returned, and no match fails the test.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof MaterialDialog && dialog.isShowing()
                    && text.equals(((TextView) ((MaterialDialog) dialog).getContentView()).getText().toString())) {
                return (MaterialDialog) dialog;
            }
        }
        throw new AssertionError("no dialog " + text);
    }

    private static String dialog(String text) {
        return ((TextView) find(text).getContentView()).getText().toString();
    }
}
