/*
 * Shows the portal's notice page in a WebView inside an activity with a toolbar and a loading
 * dialog. onCreate binds the views and sets up the toolbar. It shows the loading dialog and, when
 * the network is up, loads the portal index page with the current language as a query; a finished
 * page or a clicked link hides the dialog again. The back key and the toolbar arrow both walk the
 * WebView history, but close the activity once the previous entry is the portal index itself.
 */
package com.vellevel.securitytoday.notice;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.base.activity.BaseActivity;
import com.vellevel.securitytoday.ui.util.NoticeDialog2;
import com.vellevel.securitytoday.util.SecurityLog;
import com.vellevel.securitytoday.util.LanguagePack;
import com.vellevel.securitytoday.util.LoadingDialog;
import com.vellevel.securitytoday.util.CommonUtils;

/**
 * 공지사항 webview <br>
 * 
 */

public class Notice extends BaseActivity {

    /**
     * Filled by the binder during ButterKnife.bind; it is null before that and after unbind.
     */
    @Bind(R.id.notice_webview)
    WebView webView;

    @Bind(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Created on the first showProgress call and reused by every later show and hide.
     */
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice);
        // Must run after setContentView so the ids resolve, and before toolbar or webView is used
        // below.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar); // Setting toolbar as the ActionBar
                                      // with setSupportActionBar() call
        setTitle(R.string.side_notification);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Drops cached content, disk files included, so the notice is fetched fresh each time.
        webView.clearCache(true);
        // Sends the toolbar arrow through onBackPressed, so it follows the same history rules as
        // the device back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.sunny_01));
        }

        showProgress();

        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {

            public void onPageFinished(WebView view, String url) {
                SecurityLog.debug("20160609 notice url : " + url);

                hideProgress();
                super.onPageFinished(view, url);
            }

            // Every clicked link loads in this same WebView, and returning true keeps it from
            // being handed to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                SecurityLog.debug("20160609 notice url : " + url);

                view.loadUrl(url);
                hideProgress();
                return true;
            }

        });

        if (CommonUtils.isNetworkConnected(getApplicationContext())) {
            // Only the language code is used: an English locale gives locale=en, which is appended
            // after '?' to the index page address.
            String query = "locale=" + LanguagePack.getCurrentLocale().getLanguage();

            String visibleNoticeUrl = String.format("%s/%s", "https://portal.example",
                    "VaccinePortal/index.html");
            String noticeUrl = visibleNoticeUrl + '?' + query;

            webView.loadUrl(noticeUrl);
        } else {
            // With no network no page will finish, so the dialog is hidden here; OK on the error
            // dialog only dismisses it and leaves the activity open.
            hideProgress();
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

    @Override
    public void onBackPressed() {
        String backUrl;
        SecurityLog.debug("20160609 notice webView.canGoBack() : " + webView.canGoBack());
        if (webView.canGoBack()) {
            WebBackForwardList webBackForwardList = webView.copyBackForwardList();
            // Example: history [index?locale=en, A#this, B] at current index 2 gives backUrl
            // A#this. It lacks the portal prefix and contains '#this', so goBack runs twice and
            // lands on index 0.
            backUrl = webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex() - 1)
                    .getUrl();
            SecurityLog.debug("20160609 notice backUrl : " + backUrl);
            String visible = String.format("%s/%s", "https://portal.example",
                    "VaccinePortal/index.html");

            // The loaded index URL carries a query but still starts with this prefix, so stepping
            // back onto it closes the activity instead.
            if (!backUrl.startsWith(visible)) {
                if (backUrl.lastIndexOf("#this") != -1) {
                    webView.goBack();
                    webView.goBack();
                } else {
                    webView.goBack();
                }
            } else {
                finish();
            }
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
        // Dismisses only while showing, so repeated page-finish callbacks do nothing extra.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();

        }
    }

}
