/*
 * Shows a progress screen while a theme or icon-pack package is applied, then sends the user back
 * to the home screen. onCreate takes the package from the "package" extra or, when that is missing
 * or empty, from the queue callback in ProUtils, and then calls startApplying. startApplying saves
 * the pack and starts two AsyncTasks, a timed progress animation and the theme work, and each one
 * calls onFinished when done. The shared counter lets returnToHome run only after both tasks have
 * reported.
 */
package com.welrovan.smart.android;

import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.welrovan.smart.android.booster.WaveDrawable;
import com.welrovan.smart.android.diy.ThemeHelper;
import com.welrovan.smart.android.search.utils.DataHandler;
import com.welrovan.smart.android.settings.AppSettings;
import com.welrovan.smart.android.theme.utils.ProUtils;
import com.welrovan.smart.android.theme.utils.ThemeUtils;
import com.welrovan.smart.android.utils.Log;
import com.welrovan.smart.android.wizard.DialogUtils;

public class ApplyThemeActivity extends LocalizationActivity {

    private ProgressBar mProgress;
    private String packageName;
    private ImageView imgIcon;
    /**
     * Number of finished tasks; startApplying resets it to 0 and onFinished leaves once it reaches
     * 2.
     */
    private int counter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LauncherAppState.setApplicationContext(this);
        setContentView(R.layout.activity_applytheme);
        mProgress = findViewById(R.id.progress_applying);
        imgIcon = findViewById(R.id.im_theme_icon);

        if (getIntent().hasExtra("package")) {
            packageName = getIntent().getStringExtra("package");
        }

        if (packageName == null || packageName.length() == 0) {
            ProUtils.INSTANCE.getQueuePackage(getApplicationContext(), packageName -> {
                this.packageName = packageName;
                // The queue can also give back nothing, so this app's own package is used as the
                // fallback.
                if (this.packageName == null || this.packageName.length() == 0) {
                    this.packageName = this.getPackageName();
                }
                // Set before applying starts; Applying clears it only after the wallpaper call
                // returns without an exception.
                Launcher.mShouldChangeWallpaper = true;
                startApplying();
                return null;
            });
        } else {
            Launcher.mShouldChangeWallpaper = true;
            startApplying();
        }
    }

    private void startApplying() {
        WaveDrawable d = new WaveDrawable(
                ContextCompat.getDrawable(this, R.drawable.animation_logo_67));
        imgIcon.setImageDrawable(d);

        // Initiate infinite animation
        ValueAnimator a = ValueAnimator.ofFloat(0f, 1f);
        a.setInterpolator(new DecelerateInterpolator());
        a.setDuration(7000);
        d.setIndeterminateAnimator(a);
        d.setIndeterminate(true);

        AppSettings.get().setIconPack(packageName);
        Launcher.mShouldRestart = true;
        DialogUtils.launchTheme(this, packageName);

        Log.v("ApplyThemeActivity", "onThemeApply", packageName + "");
        // Reset so that each run needs both tasks to report before onFinished goes on.
        counter = 0;
        // Both tasks go through AsyncTask.execute, which uses the default serial executor, so the
        // theme work starts only after the animation loop has ended.
        new ApplyingAnimation().execute();
        new Applying().execute(packageName);
    }

    private void onFinished() {
        // For example, the animation finishes first and the counter becomes 1, so the method
        // returns; the theme task then makes it 2 and the flow goes on, whichever task ends first.
        counter++;
        if (counter < 2)
            return;

        DataHandler.get(getApplicationContext()).disconnectAll();
        returnToHome();
    }

    private void returnToHome() {
        Intent i = new Intent(Intent.ACTION_MAIN);
        try {
            i.addCategory(Intent.CATEGORY_HOME);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // Cleared just before leaving, since startApplying set it to true.
            Launcher.mShouldRestart = false;
            i.setPackage("com.welrovan.smart.android");
            startActivity(i);
        } catch (Exception e) {
            // If the launch limited to this package throws, the same intent and flags are sent
            // again, aimed at the Launcher class directly.
            i.setComponent(new ComponentName(getApplicationContext(), Launcher.class));
            startActivity(i);
        } finally {
            // Runs after either start attempt, so this screen and its task stack close in both
            // cases, with finish as the fallback.
            try {
                finishAffinity();
            } catch (Exception e) {
                finish();
            }
        }
    }

    @Override
    protected void onUserLeaveHint() {
        // Pressing home mid-apply skips returnToHome, so a local broadcast limited to this package
        // reports that a restart is needed.
        Intent intent = new Intent("com.welrovan.smart.android.action.THEME_LOADED_NEED_RESTART");
        LocalBroadcastManager.getInstance(getApplicationContext())
                .sendBroadcast(intent.setPackage(getPackageName()));
        super.onUserLeaveHint();
    }

    @Override
    public void onBackPressed() {
        // Nothing
    }

    private class Applying extends AsyncTask<String, Integer, Void> {

        @Override
        protected Void doInBackground(String... strings) {
            // Any failure is swallowed, and the wallpaper flag then stays true; onPostExecute
            // still runs, so onFinished is still counted.
            try {
                ThemeUtils.get().addToQueueData(getApplicationContext(), "");
                ThemeHelper.resetAndInit(getApplicationContext());
                ThemeHelper.setWallpaper(ApplyThemeActivity.this, packageName);
                Launcher.mShouldChangeWallpaper = false;
            } catch (Exception e) {
                // Exception when changing the theme
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread once the new theme is loaded, so the reload draws its icons;
            // the caches are flushed only when the app state already has a context.
            LauncherAppState app = LauncherAppState.getInstance();
            if (app.getContext() != null) {
                app.getIconCache().flush();
                app.recreateWidgetPreviewDb();
                app.getModel().forceReload();
            }
            // The first launch only clears the flag; every later apply also sends THEME_CHANGED to
            // this package.
            if (AppSettings.get().isAppFirstLaunch()) {
                AppSettings.get().setAppFirstLaunch(false);
            } else {
                sendBroadcast(new Intent("com.welrovan.smart.android.intent.action.THEME_CHANGED")
                        .setPackage(ApplyThemeActivity.this.getPackageName()));
            }

            onFinished();
        }
    }

    private class ApplyingAnimation extends AsyncTask<String, Integer, Void> {

        @Override
        protected Void doInBackground(String... strings) {
            // 100 steps of 50 ms take about 5 seconds and publish progress values 1 to 100, which
            // sets how long the screen stays up at least.
            for (int i = 0; i < 100; i++) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                publishProgress(i + 1);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            mProgress.setProgress(values[0]);
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Counts as one of the two reports that onFinished waits for.
            onFinished();
        }
    }

}
