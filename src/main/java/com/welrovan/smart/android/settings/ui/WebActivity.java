/*
 * Displays one web page in a WebView chosen by the int extra "action_". A value of 2 loads the
 * bundled license asset, 0 the privacy policy, 1 the terms of service, and any other value the
 * FAQ, each with a matching title, and the up arrow acts as Back.
 */
package com.welrovan.smart.android.settings.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.welrovan.smart.android.R;

public class WebActivity extends LocalizationActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // Set on every creation: a recreated activity has a new action bar.
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // A missing extra reads as 0, so the privacy policy page is the default.
        int actionTo = getIntent().getIntExtra("action_", 0);
        final WebView webView = (WebView) findViewById(R.id.webview);
        webView.setWebChromeClient(new WebChromeClient());
        // A plain WebViewClient keeps followed links loading inside this view instead of handing
        // them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        if (actionTo == 2) {
            getActionBar().setTitle(R.string.about_licence);
            webView.loadUrl("file:///android_asset/liecense.html");
        } else {
            getActionBar().setTitle(actionTo == 0 ? R.string.about_privacy_policy : actionTo == 1
                    ? R.string.about_terms_of_sevices : R.string.setting_title_faq);
            webView.loadUrl(actionTo == 0 ? "https://vendor.example/privacy-policy/" : actionTo == 1 ? "https://vendor.example/terms-of-service/"
                    : "https://vendor.example/launcher-faq/");
        }
    }
}
