/*
 * Shows a web page inside an in-app WebView screen, and offers static helpers that send a URL
 * either to a Custom Tab or to this activity when a tab can't open. Callers pass the page through
 * two intent extras, a title and a URL. onCreate reads them, sets up the action bar and loads the
 * URL, while the WebChromeClient drives the progress bar and may swap an empty title for the
 * page's own title. openGameZop(String, Activity) holds launches behind a notice dialog whose
 * acceptance is kept in private preferences. That dialog's read-more link opens a bundled asset
 * page in this same activity.
 */
package com.welrovan.smart.android.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import androidx.browser.customtabs.CustomTabsIntent;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.welrovan.smart.android.theme.utils.CustomTabActivityHelper;

import org.chromium.customtabsclient.shared.CustomTabsHelper;

public class FullNewsActivity extends LocalizationActivity {

    /**
     * Intent extra keys shared by the static launch helpers and onCreate; if one side changes
     * without the other, onCreate reads a null title or URL.
     */
    private static final String EXTRA_TITLE = "news_title";
    private static final String EXTRA_URL = "news_url";

    private AdvancedWebView mView;
    private ProgressBar mProgress;

    /**
     * Returns true as soon as CustomTabActivityHelper finds a Custom Tabs provider package; only
     * when none is found does it fall back to CustomTabsHelper.isChromeInstalled.
     */
    public static boolean hasChrome(Context context) {
        String customTabsPackage = CustomTabActivityHelper.getCustomTabsPackage(context);
        if (customTabsPackage == null) {
            return CustomTabsHelper.isChromeInstalled(context);
        }
        return true;
    }

    public static void openGameZop(String uri, Activity launcher) {
        SharedPreferences prefs = launcher.getSharedPreferences("GameZop", Activity.MODE_PRIVATE);
        // Any URI not starting with "http" is dropped without feedback; "https" addresses pass
        // because they share the prefix.
        if (!uri.startsWith("http")) return;
        // Once the stored flag is true, the dialog is skipped and the URI opens straight away.
        if (prefs.getBoolean("eula_accepted", false)) {
            open(launcher, uri);
        } else {
            View view = launcher.getLayoutInflater().inflate(R.layout.dialog_notice, null);
            final CheckBox check = view.findViewById(R.id.check);
            view.findViewById(R.id.readmore).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDisclaimer(launcher);
                }
            });
            // The dialog is built before the button listeners so they can capture and dismiss it;
            // it appears only at the final show call.
            final AlertDialog dialog = new AlertDialog.Builder(launcher)
                    .setView(view)
                    .setTitle(R.string.game_title).create();
            view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            view.findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The stored flag takes the checkbox state, so agreeing without ticking opens
                    // the URI this time but brings the dialog back on the next call.
                    prefs.edit().putBoolean("eula_accepted", check.isChecked()).apply();
                    open(launcher, uri);
                }
            });
            dialog.show();
        }
    }

    /**
     * Builds a Custom Tab with URL-bar hiding, no title and a fixed toolbar colour; if
     * canChromeTabOpen refuses, the page opens in this activity titled "GameZop" through the
     * private openGameZop overload.
     */
    private static void open(Activity activity, String uri) {
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                .enableUrlBarHiding()
                .setShowTitle(false)
                .setToolbarColor(0xFF303F9F).build();
        if (CustomTabActivityHelper.canChromeTabOpen(activity, customTabsIntent, uri)) {
            Uri u = Uri.parse(uri);
            // setPackage limits the launch to the package chosen by getPackageNameToUse.
            customTabsIntent.intent.setPackage(CustomTabsHelper.getPackageNameToUse(activity));
            customTabsIntent.launchUrl(activity, u);
        } else {
            openGameZop(activity, uri);
        }
    }

    /**
     * Behaves exactly like open, including the "GameZop" fallback title.
     */
    private static void launchQureka(Activity activity, String uri) {
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                .enableUrlBarHiding()
                .setShowTitle(false)
                .setToolbarColor(0xFF303F9F).build();
        if (CustomTabActivityHelper.canChromeTabOpen(activity, customTabsIntent, uri)) {
            Uri u = Uri.parse(uri);
            customTabsIntent.intent.setPackage(CustomTabsHelper.getPackageNameToUse(activity));
            customTabsIntent.launchUrl(activity, u);
        } else {
            openGameZop(activity, uri);
        }
    }

    /**
     * Uses default Custom Tab styling; the fallback passes an empty title, so the page's own title
     * fills the action bar once the WebView receives it.
     */
    public static void openTaboola(Activity activity, String uri) {
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
        if (CustomTabActivityHelper.canChromeTabOpen(activity, customTabsIntent, uri)) {
            Uri u = Uri.parse(uri);
            customTabsIntent.intent.setPackage(CustomTabsHelper.getPackageNameToUse(activity));
            customTabsIntent.launchUrl(activity, u);
        } else {
            Intent in = new Intent(activity, FullNewsActivity.class);
            in.putExtra(FullNewsActivity.EXTRA_TITLE, "");
            in.putExtra(FullNewsActivity.EXTRA_URL, uri);
            activity.startActivity(in);
        }
    }

    /**
     * Told apart from the public openGameZop only by argument order (Activity, String versus
     * String, Activity), so a swapped call goes straight to the WebView with no notice dialog.
     */
    private static void openGameZop(Activity activity, String mWeb) {
        Intent in = new Intent(activity, FullNewsActivity.class);
        in.putExtra(FullNewsActivity.EXTRA_TITLE, "GameZop");
        in.putExtra(FullNewsActivity.EXTRA_URL, mWeb);
        activity.startActivity(in);
    }

    private static void openDisclaimer(Activity activity) {
        Intent in = new Intent(activity, FullNewsActivity.class);
        in.putExtra(FullNewsActivity.EXTRA_TITLE, activity.getString(R.string.read_title));
        // Points the WebView at eula.html in the app's bundled assets.
        in.putExtra(FullNewsActivity.EXTRA_URL, "file:///android_asset/" + "eula.html");
        activity.startActivity(in);
    }

    /**
     * Title and URL both come from the launching intent and are null if it lacks the extras.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_news);

        mProgress = findViewById(R.id.progress_news);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        String url = getIntent().getStringExtra(EXTRA_URL);

        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setTitle(title);
            // Pages whose URL contains "gamezop" or "qureka" run with the action bar hidden,
            // though the title is still set first.
            if (url != null && (url.contains("gamezop") || url.contains("qureka")))
                getActionBar().hide();
        }

        // initView has to run before loadUrl because it is what assigns mView.
        initView(title);
        mView.loadUrl(url);
    }

    private void initView(String appTitle) {
        mView = findViewById(R.id.newswebview);
        mView.setHapticFeedbackEnabled(true);
        mView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                mProgress.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page title is used only when the caller passed an empty title; appTitle must
                // be non-null here, since isEmpty is called on it directly.
                if (appTitle.isEmpty() && getActionBar() != null && title != null)
                    getActionBar().setTitle(title);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow finishes this activity rather than going to a parent screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // The WebView is paused before the activity's own pause and resumed after the activity's
        // resume, so it is never active while the activity isn't.
        if (mView != null) mView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mView != null) mView.onResume();
    }

    @Override
    protected void onDestroy() {
        if (mView != null) mView.destroy();
        // Runs after the WebView is destroyed and removes the app database named webviewCache.db.
        deleteDatabase("webviewCache.db");
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView history first; the activity closes only when no earlier
        // page is left.
        if (mView.canGoBack()) {
            mView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
