/*
 * Opens web pages either through a Custom Tab helper or in this activity's own WebView screen, and
 * also hosts that screen. Each static entry point builds a URL and passes it to
 * CustomTabActivityHelper.openCustomTab. When that call returns true, the entry point starts this
 * activity with the URL and a title as intent extras. onCreate reads those extras, sets up the
 * WebView and progress bar, and loads the URL. One entry point first shows a consent dialog and
 * keeps the answer in the "AppGameConfig" preferences.
 */
package com.welrovan.smart.android.theme;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import androidx.browser.customtabs.CustomTabsIntent;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.welrovan.smart.android.theme.api.RequestServiceImpl;
import com.welrovan.smart.android.theme.utils.CustomTabActivityHelper;

public class BrowserActivity extends LocalizationActivity {

    /**
     * Assigned in initView, so it is null until onCreate runs; the pause, resume and destroy
     * handlers check for null before using it.
     */
    private WebView mView;
    private ProgressBar mProgress;

    /**
     * Intent extra keys that every static launcher writes and onCreate reads back.
     */
    public static String EXTRA_URL = "news_url";
    public static String EXTRA_TITLE = "news_title";

    /**
     * Returns false when no network is reported or when any exception is thrown. Otherwise it
     * sends the beacon and returns true, even if the helper returned false and no activity was
     * started.
     */
    public static boolean openKeyword(Activity ac, String keyword) {
        if (!RequestServiceImpl.isNetworkAvailable(ac.getApplicationContext()))
            return false;
        try {
            String newURL = "http://yssads.ddc.com/yhs.php?c=YOUR_PARTNER_ID&surl=https://launcher.example&kw=";
            CustomTabsIntent intent = new CustomTabsIntent.Builder().build();
            // The keyword is URI-encoded before it is appended as the kw value, so spaces and
            // reserved characters cannot break the query; for example "red car" becomes
            // "red%20car".
            String url = newURL + Uri.encode(keyword);
            if (CustomTabActivityHelper.openCustomTab(ac, intent, Uri.parse(url))) {
                Intent in = new Intent(ac, BrowserActivity.class);
                in.putExtra(BrowserActivity.EXTRA_TITLE, keyword);
                in.putExtra(BrowserActivity.EXTRA_URL, url);
                ac.startActivity(in);
            }
            RequestServiceImpl.launchBeacon(ac.getApplicationContext());
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Unlike openKeyword, there is no network check and no catch, so any exception from the helper
     * or from startActivity reaches the caller.
     */
    public static void openNews(Activity ac, String url, String title) {
        CustomTabsIntent intent = new CustomTabsIntent.Builder().build();
        if (CustomTabActivityHelper.openCustomTab(ac, intent, Uri.parse(url))) {
            Intent in = new Intent(ac, BrowserActivity.class);
            in.putExtra(BrowserActivity.EXTRA_TITLE, title);
            in.putExtra(BrowserActivity.EXTRA_URL, url);
            ac.startActivity(in);
        }
    }

    /**
     * Returns true only when the stored flag is already set and the page opens at once. Otherwise
     * it shows the dialog and returns false right away, before the user has answered.
     */
    public static boolean openGameZop(final Activity launcher) {
        SharedPreferences preference = launcher.getSharedPreferences("AppGameConfig", MODE_PRIVATE);
        if (preference.getBoolean("eula_accepted", false)) {
            open(launcher);
            return true;
        }

        final View dialogView = launcher.getLayoutInflater().inflate(R.layout.dialog_notice, null);
        final CheckBox check = dialogView.findViewById(R.id.check);
        dialogView.findViewById(R.id.readmore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDisclaimer(launcher);
            }
        });
        final AlertDialog dialog = new AlertDialog.Builder(launcher, R.style.ConsentDialogTheme)
                .setView(dialogView)
                .setTitle(R.string.game_title)
                .create();
        dialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Stores the checkbox state rather than true. Agreeing with the box unchecked
                // still opens the page, but the dialog appears again on the next call.
                preference.edit().putBoolean("eula_accepted", check.isChecked()).apply();
                open(launcher);
            }
        });
        dialog.show();
        return false;
    }

    /**
     * Builds a Custom Tab whose URL bar can hide on scroll, with no title and a fully opaque
     * toolbar colour (alpha 0xFF).
     */
    private static void open(Activity launcher) {
        CustomTabsIntent intent = new CustomTabsIntent.Builder()
                .enableUrlBarHiding()
                .setShowTitle(false)
                .setToolbarColor(0xFF303F9F)
                .build();
        String GAME_URL = "https://www.gamezop.com/?id=YOUR_GAMEZOP_ID";
        if (CustomTabActivityHelper.openCustomTab(launcher, intent, Uri.parse(GAME_URL))) {
            // The private two-argument overload starts this activity with the fixed title
            // "AppGameConfig" and the game URL.
            openGameZop(launcher, GAME_URL);
        }
    }

    /**
     * Passes an empty title, which lets onReceivedTitle replace the action bar title with the
     * page's own title.
     */
    public static void openTaboola(Activity launcher, String url) {
        CustomTabsIntent intent = new CustomTabsIntent.Builder().build();
        if (CustomTabActivityHelper.openCustomTab(launcher, intent, Uri.parse(url))) {
            Intent in = new Intent(launcher, BrowserActivity.class);
            in.putExtra(BrowserActivity.EXTRA_TITLE, "");
            in.putExtra(BrowserActivity.EXTRA_URL, url);
            launcher.startActivity(in);
        }
    }

    private static void openGameZop(Activity launcher, String url) {
        Intent in = new Intent(launcher, BrowserActivity.class);
        in.putExtra(BrowserActivity.EXTRA_TITLE, "AppGameConfig");
        in.putExtra(BrowserActivity.EXTRA_URL, url);
        launcher.startActivity(in);
    }

    private static void openDisclaimer(Activity launcher) {
        Intent in = new Intent(launcher, BrowserActivity.class);
        in.putExtra(BrowserActivity.EXTRA_TITLE, launcher.getString(R.string.read_title));
        in.putExtra(BrowserActivity.EXTRA_URL, "file:///android_asset/eula.html");
        launcher.startActivity(in);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web2);
        mProgress = findViewById(R.id.progress_web);

        final String TITLE = getIntent().getStringExtra(EXTRA_TITLE);
        String url = getIntent().getStringExtra(EXTRA_URL);

        // getActionBar returns the framework action bar, which can be null depending on the theme;
        // in that case all title setup is skipped.
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setTitle(TITLE);
            // Hides the bar when the URL contains the substring found in the game URL built in
            // open(), so the game fills the screen.
            if (url.contains("gamezop"))
                getActionBar().hide();
        }
        initView(TITLE);
        // initView has to run first, because it assigns mView.
        mView.loadUrl(url);
    }

    private void initView(final String TITLE) {
        mView = findViewById(R.id.webview);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        mView.setWebViewClient(new WebViewClient());
        mView.getSettings().setJavaScriptEnabled(true);
        mView.setHapticFeedbackEnabled(true);

        mView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Copies the WebView's 0 to 100 progress value straight onto the bar.
                mProgress.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page title takes over only when the launch title is empty; a non-empty title
                // from the intent stays.
                if (TITLE.isEmpty()
                        && getActionBar() != null) {
                    if (title != null)
                        getActionBar().setTitle(title);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow enabled in onCreate closes the activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // The WebView is paused before super.onPause and resumed after super.onResume, matching
        // the order of the activity lifecycle.
        if (mView != null) {
            mView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mView != null) {
            mView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        if (mView != null) {
            mView.destroy();
        }
        // Removes the app database with this name after the WebView is destroyed; if it does not
        // exist, deleteDatabase returns false and the result is ignored.
        deleteDatabase("webviewCache.db");
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView history first and closes the activity only when there is
        // no earlier page.
        if (mView.canGoBack()) {
            mView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
