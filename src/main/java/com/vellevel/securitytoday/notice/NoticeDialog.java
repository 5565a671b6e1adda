/*
 * Shows a web notice in a popup-styled activity with a close button and a checkbox; the notice
 * address comes from the launching intent. onCreate wires the controls and installs a chrome
 * client that turns page alerts and confirms into app dialogs. It also installs a view client that
 * sends custom-scheme links to other apps, the clipboard or the history. When the network is up it
 * POSTs an encrypted authentication form to the notice URL. Ticking the checkbox stores the
 * current time in preferences under a hash of the notice URL, and unticking stores zero.
 */
package com.vellevel.securitytoday.notice;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.vellevel.sdk.config.AppConfig;
import com.vellevel.engine.core.DeviceKeyProvider;
import com.vellevel.securitytoday.util.FileHasher;
import com.vellevel.engine.clock.Clock;
import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.base.activity.BaseActivity;
import com.vellevel.securitytoday.ui.util.CustomToast;
import com.vellevel.securitytoday.ui.util.NoticeDialog2;
import com.vellevel.securitytoday.util.AesCipher;
import com.vellevel.securitytoday.util.PackageUtils;
import com.vellevel.securitytoday.util.SecurityLog;
import com.vellevel.securitytoday.util.PreferenceHelper;
import com.vellevel.securitytoday.util.LoadingDialog;
import com.vellevel.securitytoday.util.FileHasher;
import com.vellevel.securitytoday.util.CommonUtils;
import com.vellevel.securitytoday.ui.widget.RippleLayout;

import java.net.URISyntaxException;
import java.net.URLEncoder;

public class NoticeDialog extends BaseActivity {

    @Bind(R.id.webview)
    WebView webView;

    @Bind(R.id.button)
    RippleLayout button;

    @Bind(R.id.check_box)
    CheckBox checkBox;

    /**
     * Empty until read from the paramNoticeUrl extra; it also feeds the preference key the
     * checkbox writes.
     */
    private String noticeUrl = "";

    private Dialog progressDialog;

    private boolean checkedState = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_notice);
        // A color of 0 is fully transparent, so only the layout's own content shows around the
        // popup.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        ButterKnife.bind(this);

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The close button only finishes the activity and leaves the stored checkbox value
                // as it is.
                finish();

            }
        });

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The key is hashed from noticeUrl when the box is toggled. By then noticeUrl
                // holds the intent's URL, so each notice address gets its own entry.
                String sha1String = FileHasher.getSha1String(noticeUrl, true);
                if (isChecked) {
                    // The stored time comes from Clock; unticking writes 0 instead of removing the
                    // key.
                    PreferenceHelper.putLong(getApplicationContext(), sha1String,
                            Clock.currentTimeMillis(getApplicationContext()));
                } else {
                    PreferenceHelper.putLong(getApplicationContext(), sha1String, 0L);
                }
            }
        });

        Intent intent = getIntent();
        // Without the extra the activity is asked to finish, but finish only schedules that and
        // the rest of onCreate still runs.
        if (intent != null && intent.hasExtra("paramNoticeUrl")) {
            noticeUrl = intent.getStringExtra("paramNoticeUrl");
        } else {
            finish();
        }

        showProgress();

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        // The cache is cleared and loads are set to bypass it, so each opening fetches the page
        // anew.
        webView.clearCache(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // webChromeClient에 alert확인창 등 띄우는 설정
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, final String message,
                    final JsResult result) {
                // Example: the message 'ERROR: expired' is shown as 'expired'. On OK the original
                // message starts with ERROR in any letter case, so the activity closes.
                String resultString = message.replace("ERROR: ", "");
                MaterialDialog msgDialog = NoticeDialog2.showMessageFlag(NoticeDialog.this, resultString,
                        new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                if (message != null && message.toUpperCase().indexOf("ERROR") == 0) {
                                    finish();

                                }
                                // confirm runs on every OK, so the page's script never stays
                                // blocked on the alert.
                                result.confirm();

                            }
                        }, false);
                msgDialog.setCancelable(false);
                msgDialog.show();
                // Returning true tells the WebView the alert was handled here, so it shows no
                // default dialog.
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, final String message,
                    final JsResult result) {
                // The two buttons map to result.confirm and result.cancel, which the page reads as
                // true or false. The dialog is not cancelable, so only these buttons close it.
                MaterialDialog conf = NoticeDialog2.showTwoButtons(NoticeDialog.this, message,
                        R.string.confirm, new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                result.confirm();
                            }
                        }, R.string.cancel, new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                result.cancel();
                            }
                        }, false);
                conf.setCancelable(false);
                conf.show();
                return true;
            }

        });


        webView.setWebViewClient(new WebViewClient() {

            public void onPageFinished(WebView view, String url) {
                SecurityLog.debug("20161011 event url : " + url);

                hideProgress();
                super.onPageFinished(view, url);
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                SecurityLog.debug("20161011 event url : " + url);

                if (url != null && url.startsWith("intent:") || url.startsWith("kakaolink:")) {
                    try {
                        Context context = view.getContext();
                        Intent intent = new Intent();
                        // URI_INTENT_SCHEME parses the whole intent: URI, including any package
                        // named in it.
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

                        // Adding BROWSABLE and clearing component and selector leaves only action,
                        // data and categories to resolve the intent, so the link cannot target a
                        // specific component.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        if (intent != null) {
                            PackageManager packageManager = context.getPackageManager();
                            String packageName = intent.getPackage();
                            // If a named package is not installed, the user is sent to its market:
                            // details page instead. Otherwise the intent starts only when some
                            // activity resolves it, and else nothing happens.
                            if (packageName != null
                                    && !PackageUtils.isPackageInstalled(getApplicationContext(),
                                    packageName)) {
                                Uri uri = Uri.parse("market://details?id=" + packageName);
                                Intent unknownAppIntent = new Intent(Intent.ACTION_VIEW);
                                unknownAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                unknownAppIntent.setData(uri);
                                NoticeDialog.this.startActivity(unknownAppIntent);
                            } else if (packageManager.resolveActivity(intent,
                                            PackageManager.MATCH_DEFAULT_ONLY) != null) {
                                context.startActivity(intent);
                            }
                        }
                    } catch (URISyntaxException e) {
                        SecurityLog.error(e.getMessage());
                    }
                } else if (url != null && (url.startsWith("sms:") || url.startsWith("mms:"))) {
                    try {
                        Context context = view.getContext();
                        Intent intent = new Intent();
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

                        // Parsed and cleared as above but without BROWSABLE; it starts only when
                        // some activity can handle it.
                        intent.setComponent(null);
                        intent.setSelector(null);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        if (intent != null) {
                            PackageManager packageManager = context.getPackageManager();
                            if (packageManager.resolveActivity(intent,
                                            PackageManager.MATCH_DEFAULT_ONLY) != null) {
                                context.startActivity(intent);
                            }
                        }
                    } catch (URISyntaxException e) {
                        SecurityLog.error(e.getMessage());
                    }
                } else if (url != null && url.startsWith("clipboard:")) {
                    try {
                        Context context = view.getContext();
                        Uri uri_ = Uri.parse(url);
                        String lastPathSegment = uri_.getLastPathSegment();

                        // Example: a URL whose last path segment is copy and whose query has
                        // msg=hello puts hello on the clipboard and shows a toast. Other segments
                        // do nothing, and any exception is logged.
                        if ("copy".equals(lastPathSegment)) {
                            String paramValue = uri_.getQueryParameter("msg");
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(
                                    CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("label", paramValue);
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(NoticeDialog.this, R.string.copy_to_clipboard,
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        SecurityLog.error(e.getMessage());
                    }
                } else if (url != null &&
                        url.startsWith("https://www.facebook.com/dialog/return/close")) {
                    // The list is a snapshot, so its current index stays fixed while goBack runs;
                    // i counts steps back from that index.
                    WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
                    if (mWebBackForwardList != null) {
                        int i = 0;
                        while (i < mWebBackForwardList.getSize()) {
                            // Steps back once for each consecutive entry, counted back from the
                            // current one, whose URL contains the host checked here. It stops at
                            // the first entry that does not, so the chain of dialog pages is left
                            // behind.
                            if (mWebBackForwardList.getItemAtIndex(
                                    mWebBackForwardList.getCurrentIndex() - i).getUrl().contains(
                                    "facebook.com")) {
                                if (webView.canGoBack()) {
                                    webView.goBack();
                                }
                            } else {
                                break;
                            }
                            i += 1;
                        }
                        return true;
                    }
                } else {
                    // Any other URL loads here with loadUrl, a GET, so the form posted at start is
                    // not sent again.
                    webView.loadUrl(url);
                }
                // Returning true keeps every URL out of the default handling, including those
                // passed to another app.
                return true;
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request,
                    WebResourceResponse errorResponse) {
                // SSL오류가 아니더라도 다양한 오류들이 존재하니 디버깅시에는 아래의 로그를 참조
                super.onReceivedHttpError(view, request, errorResponse);
                // Only logs; the page stays as the server returned it.
                SecurityLog.error(errorResponse.toString());
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                    WebResourceError error) {
                // SSL오류가 아니더라도 다양한 오류들이 존재하니 디버깅시에는 아래의 로그를 참조
                super.onReceivedError(view, request, error);
                SecurityLog.error(error.toString());
            }

        });

        if (CommonUtils.isNetworkConnected(getApplicationContext())) {
            // The default app key is the hash FileHasher gives for this installed package;
            // AppConfig's custom key replaces it when one is set.
            String appKey = FileHasher.sha1OfInstalledApp(getApplicationContext(), getPackageName(),
                    true);

            String deviceKey = DeviceKeyProvider.getInstance(getApplicationContext()).getKey();

            if (AppConfig.getInstance().hasCustomAppKey()) {
                appKey = AppConfig.getInstance().getCustomAppKey();
            }

            try {

                // The plaintext joins, with no separators, the app key, the AppConfig device key,
                // the current time in milliseconds and the package name.
                String reqAuthentication = appKey + AppConfig.getInstance().getDeviceKey() + Clock.currentTimeMillis(getApplicationContext()) + getApplicationContext().getPackageName();

                // The cipher key is the bytes of the DeviceKeyProvider key, not the AppConfig
                // device key placed in the form.
                byte[] rawtext = AesCipher.encrypt(reqAuthentication.getBytes("UTF-8"), deviceKey.getBytes("UTF-8"));

                // The cipher bytes become a String as UTF-8 and are then URL-encoded to fit one
                // form field.
                String encryptedText = URLEncoder.encode(new String(rawtext, "UTF-8"), "utf-8");

                // The field names are the form's keys, so keep them as written, reqeustMillis
                // included.
                String postData = "deviceKey=" + AppConfig.getInstance().getDeviceKey() + "&appKey=" + appKey + "&reqeustMillis=" + Clock.currentTimeMillis(getApplicationContext()) + "&reqAuthentication=" + encryptedText + "&isPopup=1";

                webView.destroyDrawingCache();
                // postUrl sends postData as the body of a POST to noticeUrl.
                webView.postUrl(noticeUrl, postData.getBytes());

                SecurityLog.debug("webView.postUr : " + noticeUrl);

            } catch (Exception e) {
                // If building or posting the form fails, the exception message appears as a toast
                // and no page load is started.
                e.printStackTrace();
                CustomToast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }

        } else {
            // With no network the error dialog opens; its OK button only dismisses it, leaving the
            // popup open.
            MaterialDialog connectErrorDialog = NoticeDialog2.showResource(this,
                    R.string.connection_error_server, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                            dialog.dismiss();

                        }
                    });
            connectErrorDialog.setCancelable(false);
            connectErrorDialog.show();
        }
    }

    /**
     * Releases the WebView
     * */
    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog's window is not left attached to the
        // finishing activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();

        if (webView != null) {
            try {
                webView.destroyDrawingCache();
                // Destroyed after super.onDestroy; any exception here is logged so teardown still
                // completes.
                webView.destroy();
            } catch (Exception e) {
                SecurityLog.error(e.getMessage());
            }
        }
    }

    @Override
    public void onBackPressed() {
        SecurityLog.debug("20160609 jdoe webView.canGoBack() : " + webView.canGoBack());
        // Back goes one step through the WebView history and closes the popup only when no earlier
        // entry exists.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /** Progress bar */
    public void showProgress() {
        // Creates the dialog once and shows the same instance on later calls.
        if (progressDialog == null) {
            progressDialog = LoadingDialog.createDialog(this, "", true, "");
            progressDialog.show();

        } else {
            progressDialog.show();
        }
    }

    /** Progress bar */
    public void hideProgress() {
        SecurityLog.debug("20160503 jdoe hideProgress dialog.isShowing() : " +
                progressDialog.isShowing());
        // Dismisses only while showing, so repeated page-finish callbacks do nothing extra.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();

        }
    }

}
