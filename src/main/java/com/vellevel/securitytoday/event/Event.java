/*
 * Shows an event page in a WebView. On create it sets up the toolbar and status bar, shows a
 * loading dialog, turns off caching and POSTs a request authenticated with an encrypted value
 * built from app key, device key, request time and package name. Link taps are intercepted:
 * intent, kakaolink, sms/mms and clipboard links go to other apps or the clipboard, a Facebook
 * dialog-close link rewinds history, and others load in place. JavaScript alert and confirm become
 * modal dialogs. Back walks web history before closing the screen.
 */
package com.vellevel.securitytoday.event;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.vellevel.sdk.config.AppConfig;
import com.vellevel.securitytoday.util.FileHasher;
import com.vellevel.engine.core.DeviceKeyProvider;
import com.vellevel.engine.clock.Clock;
import com.vellevel.framework.cmd.Cmd;
import com.vellevel.framework.cmd.Request;
import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.base.activity.BaseActivity;
import com.vellevel.securitytoday.ui.util.NoticeDialog2;
import com.vellevel.securitytoday.util.AesCipher;
import com.vellevel.securitytoday.util.CommonUtils;
import com.vellevel.securitytoday.util.LoadingDialog;
import com.vellevel.securitytoday.util.PackageUtils;
import com.vellevel.securitytoday.util.SecurityLog;

import java.net.URISyntaxException;
import java.net.URLEncoder;

public class Event extends BaseActivity {

    private Context                 appContext;
    /**
     * Package-private so the generated Event$$ViewBinder can assign them; both are null until
     * ButterKnife.bind runs in onCreate.
     */
    @Bind(R.id.toolbar)             Toolbar toolbar;
    @Bind(R.id.notice_webview)      WebView webView;
    /**
     * Created on the first showProgressDialog call and reused afterwards.
     */
    private Dialog                  progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice);
        // Must follow setContentView, since binding looks the views up in the inflated layout.
        ButterKnife.bind(this);

        appContext = getApplicationContext();
        setSupportActionBar(toolbar);
        setTitle(R.string.side_event);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // setStatusBarColor exists only from Lollipop on; older versions keep the theme's status
        // bar.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ){
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.sunny_01));
        }

        // Hidden again in onPageFinished, after any intercepted link, or at once in the offline
        // branch.
        showProgressDialog();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        // The cache is cleared and LOAD_NO_CACHE set so each visit fetches the event page from the
        // network.
        webView.clearCache(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                SecurityLog.debug("20161011 event url : "+url);
                hideProgressDialog();
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                SecurityLog.debug("20161011 event url : "+url);

                if( url != null && url.startsWith("intent:") || url.startsWith("kakaolink:") ) {
                    try {
                        Context context = view.getContext();
                        Intent intent = new Intent();
                        intent = Intent.parseUri(url , Intent.URI_INTENT_SCHEME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Clearing component and selector and adding the browsable category limits
                        // the parsed intent to activities that accept browser links, rather than a
                        // component named in the link.
                        intent.setComponent(null);
                        intent.setSelector(null);

                        if( intent != null ){
                            PackageManager packageManager = context.getPackageManager();
                            String packageName            = intent.getPackage();
                            // 대상 앱이 설치되어 있지 않으면 마켓으로 이동
                            if( packageName != null && !PackageUtils.isPackageInstalled(getApplicationContext(), packageName) ){
                                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                                marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                marketIntent.setData(Uri.parse("market://details?id=" + packageName));
                                startActivity(marketIntent);
                                return true;
                            }

                            // MATCH_DEFAULT_ONLY matches only activities startActivity can launch
                            // by default; when nothing resolves, the link is dropped instead of
                            // throwing ActivityNotFoundException.
                            ResolveInfo resolvedApp = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                            if( resolvedApp != null ) {
                                context.startActivity(intent);
                            }
                        }
                    }catch(URISyntaxException e) {
                        SecurityLog.error(e.getMessage());
                    }
                }else if( url != null && (url.startsWith("sms:") || url.startsWith("mms:") ) ){
                    try {
                        Context context = view.getContext();
                        Intent intent = new Intent();
                        // Parsed with the intent-scheme parser as well; this branch adds no
                        // browsable category and has no market fallback.
                        intent = Intent.parseUri(url , Intent.URI_INTENT_SCHEME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setComponent(null);
                        intent.setSelector(null);

                        if( intent != null ){
                            PackageManager packageManager = context.getPackageManager();
                            ResolveInfo resolvedApp = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                            if( resolvedApp != null ){
                                context.startActivity(intent);
                            }
                        }

                    }catch (URISyntaxException e){
                        SecurityLog.error(e.getMessage());
                    }

                }else if( url != null && url.startsWith("clipboard:") ){
                    try{
                        Context context = view.getContext();
                        Uri uri = Uri.parse(url);
                        // Only a link whose last path segment is copy acts: its msg query
                        // parameter is copied as plain text and a toast confirms it.
                        if("copy".equals(uri.getLastPathSegment())){
                            String copyValue = uri.getQueryParameter("msg");
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("label", copyValue);
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(Event.this, R.string.copy_to_clipboard, Toast.LENGTH_SHORT).show();
                        }

                    }catch (Exception e){
                        SecurityLog.error(e.getMessage());
                    }
                }else if( url != null && url.startsWith("https://www.facebook.com/dialog/return/close") ){
                    // facebook 페이지가 아닌 항목이 나올 때까지 뒤로 이동
                    WebBackForwardList webBackForwardList = webView.copyBackForwardList();
                    if( webBackForwardList != null ) {
                        // Walks back through a snapshot of history from the current entry; while
                        // the entry i steps back is still on facebook.com the view goes back one
                        // page, and the first other entry ends the loop.
                        for ( int i=0; i<webBackForwardList.getSize(); i++ ) {
                            int index = webBackForwardList.getCurrentIndex();
                            WebHistoryItem item = webBackForwardList.getItemAtIndex( index - i );
                            if( !item.getUrl().contains("facebook.com") ){
                                break;
                            }
                            if( webView.canGoBack() ){
                                webView.goBack();
                            }
                        }
                    }
                }else{
                    // Every other URL loads inside this same web view, not an external browser.
                    webView.loadUrl(url);
                }
                hideProgressDialog();
                // Returning true for every URL means the web view never navigates by itself; the
                // dialog is hidden first because links handed to other apps never reach
                // onPageFinished.
                return true;
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // Load errors are only logged; the loading dialog is left to onPageFinished.
                super.onReceivedHttpError(view, request, errorResponse);
                SecurityLog.error(errorResponse.toString());

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                SecurityLog.error(error.toString());

            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, final String message, final JsResult result ) {
                // A leading "ERROR: " marker is stripped for display, e.g. "ERROR: expired" is
                // shown as "expired".
                String resultMsg = message.replace("ERROR: ","");
                MaterialDialog dialog = NoticeDialog2.showMessageFlag(Event.this,resultMsg, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {

                        // A message starting with ERROR in any letter case closes the screen once
                        // the user taps; confirm() still runs so the page's alert call returns.
                        if (message != null && (message.toUpperCase().indexOf("ERROR") == 0)) {
                            finish();
                        }
                        result.confirm();
                    }
                },false);
                // Not cancelable, so the button is the only way out and the JsResult is always
                // answered.
                dialog.setCancelable(false);
                dialog.show();

                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

                // The first button confirms and the second cancels, which the page's confirm()
                // call sees as true or false.
                MaterialDialog dialog = NoticeDialog2.showTwoButtons(Event.this, message, R.string.confirm, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        result.confirm();
                    }
                }, R.string.cancel, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        result.cancel();
                    }
                },false);
                dialog.setCancelable(false);
                dialog.show();
                return true;
            }
        });

        // Offline, no request is sent: the loading dialog is hidden and an error notice shown
        // instead.
        if( CommonUtils.isNetworkConnected(getApplicationContext()) ) {
            final String postURL       = String.format("https://event.service.example/%s/%s", "agentApi", Cmd.G56C001);
            // Defaults to a SHA-1 of the installed app, replaced below when the configuration
            // holds a custom app key.
            String appKey              = FileHasher.sha1OfInstalledApp( appContext, appContext.getPackageName(), true);
            final String key           = DeviceKeyProvider.getInstance(getApplicationContext()).getSecretKey();
            if( AppConfig.getInstance().hasCustomAppKey() ) {
                appKey = AppConfig.getInstance().getCustomAppKey();
            }

            try {
                new Request(Cmd.G56C001);

                // appKey + deviceKey + 요청 시각 + 패키지명을 암호화하여 요청 인증값 생성
                final String sendMessage = appKey + AppConfig.getInstance().getDeviceKey() + Clock.getRequestMillis(appContext) + getApplicationContext().getPackageName();
                // The encryption key is the device secret from DeviceKeyProvider; the encrypted
                // bytes are read back as a UTF-8 string and URL-encoded so they fit in a form
                // field.
                byte[] encrypt = AesCipher.encrypt(sendMessage.getBytes("UTF-8"), key.getBytes("UTF-8"));
                String reqAuthentication = URLEncoder.encode(new String(encrypt, "UTF-8"), "utf-8");

                // Form body for postUrl; only reqAuthentication is URL-encoded, the other values
                // are appended as they are.
                String postData = "deviceKey=" + AppConfig.getInstance().getDeviceKey() + "&" +
                                  "appKey=" + appKey + "&" +
                                  "reqeustMillis=" + Clock.getRequestMillis(appContext) + "&" +
                                  "reqAuthentication=" + reqAuthentication;
                webView.postUrl(postURL, postData.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }else{
            hideProgressDialog();
            NoticeDialog2.showResource(Event.this, R.string.connection_error_server, new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                    materialDialog.dismiss();
                }
            }).show();
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Destroy errors are logged so activity teardown continues.
        if( webView != null ){
            try {
                webView.destroyDrawingCache();
                webView.destroy();
            } catch (Exception e) {
                SecurityLog.error(e.getMessage());
            }
        }
    }

    @Override
    public void onBackPressed(){
        SecurityLog.debug("20160609 hanbit webView.canGoBack() : "+webView.canGoBack());
        // The toolbar's up arrow also lands here, so both step back through web pages before
        // closing the activity.
        if( webView.canGoBack() ) {
            webView.goBack();
        }else{
            finish();
        }
    }
    public void showProgressDialog(){
        // One dialog is built on the first call and reused, so repeated calls don't stack dialogs.
        if(progressDialog == null){
            progressDialog = LoadingDialog.createDialog(this, "", true, "");
            progressDialog.show();
        }else{
            progressDialog.show();
        }
    }
    public void hideProgressDialog(){
        SecurityLog.debug("20160503 hanbit hideProgress dialog.isShowing() : "+progressDialog.isShowing());
        // Dismisses only a showing dialog, so later calls for the same load have no effect.
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }
}
