/*
 * Shows one web page inside the app, under a toolbar whose title comes from the launching intent.
 * onCreate wires the toolbar's up arrow through onBackPressed and then loads the URL.
 * onBackPressed steps back through the page history before it leaves the screen.
 */
package com.vellevel.securitytoday.base;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vellevel.securitytoday.R;
import com.vellevel.securitytoday.base.activity.BaseActivity;

/**
 * Shows the web page of extra_web_url under the toolbar title extra_toolbar_title.
 */
public class WebActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_activity_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(getIntent().getStringExtra("extra_toolbar_title"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        webView = (WebView) findViewById(R.id.webview);
        // Links open in this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        // If the URL extra is missing, nothing is loaded and the screen still opens with an empty
        // web view.
        String url = getIntent().getStringExtra("extra_web_url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * With web history, a press goes back one page; the activity closes only from the first page.
     * The toolbar arrow takes the same path.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
