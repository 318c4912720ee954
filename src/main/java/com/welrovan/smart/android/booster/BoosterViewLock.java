/*
 * Shows the share of device memory in use as a ring with a percentage, read from
 * ActivityManager.MemoryInfo. boost runs a 1.5-second sweep of the ring down to zero and back
 * while an AsyncTask kills other packages' background processes. After that task, a further
 * 1.5-second delay passes before the free memory is read again. The gain is measured against a
 * baseline taken before the kill, and the ring is refreshed. mBoosting blocks overlapping boosts
 * until the listener has been called.
 */
package com.welrovan.smart.android.booster;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;

import com.welrovan.smart.android.R;

import java.util.List;

/**
 * A ring showing how much of the memory is in use, with the percentage inside. boost stops the
 * background processes of other apps while the ring sweeps, then reports the memory freed.
 */
public class BoosterViewLock extends View {

    public interface IBoosterListener {
        void onBoostComplated(String result);
    }

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    /**
     * A percentage from 0 to 100, either the last reading or the sweep's current frame.
     */
    private float mPercent = 0;
    private boolean mTextEnabled = true;
    private boolean mBoosting = false;

    public BoosterViewLock(Context context) {
        this(context, null);
    }

    public BoosterViewLock(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(4 * density);
        mTrackPaint.setColor(0x55FFFFFF);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(4 * density);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mArcPaint.setColor(0xFFFFFFFF);
        mTextPaint.setColor(0xFFFFFFFF);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(14 * density);
        // Takes a first reading so the ring is filled before any update call.
        update();
    }

    public void setTextDisable() {
        mTextEnabled = false;
        invalidate();
    }

    /**
     * Reads the memory in use again.
     */
    public void update() {
        mPercent = getUsedPercent();
        invalidate();
    }

    private ActivityManager.MemoryInfo getMemoryInfo() {
        ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info;
    }

    private float getUsedPercent() {
        ActivityManager.MemoryInfo info = getMemoryInfo();
        // Guards the division. With 4 GiB total and 1 GiB available the result is 75.
        if (info.totalMem <= 0) {
            return 0;
        }
        return 100f * (info.totalMem - info.availMem) / info.totalMem;
    }

    /**
     * Starts a boost; false when one is already running.
     */
    public boolean boost(final IBoosterListener listener) {
        if (mBoosting) {
            return false;
        }
        mBoosting = true;
        // Baseline free memory, compared against a new reading once the kill has finished.
        final long before = getMemoryInfo().availMem;
        final float fromPercent = getUsedPercent();

        // Keyframes from, 0, from: at 75% the ring drains to 0 and refills to 75 once over 1500
        // ms.
        ValueAnimator sweep = ValueAnimator.ofFloat(fromPercent, 0, fromPercent);
        sweep.setDuration(1500);
        sweep.addUpdateListener(animation -> {
            mPercent = (float) animation.getAnimatedValue();
            invalidate();
        });
        sweep.start();

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Runs off the main thread; only onPostExecute touches the view.
                killBackgroundProcesses();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The result waits for the sweep, so the ring always runs its course.
                postDelayed(() -> {
                    // Other apps can take memory in the meantime, so a negative difference is
                    // clamped to 0 and reported as already optimized.
                    long freed = Math.max(0, getMemoryInfo().availMem - before);
                    update();
                    // Cleared only here, so boost returns false until the delayed result has run.
                    mBoosting = false;
                    if (listener != null) {
                        // Under 1 MiB gives the optimized message. Otherwise whole MiB are shown
                        // by integer division, so 5.9 MiB shows as 5.
                        String result = freed < 1024 * 1024
                                ? getContext().getString(R.string.boost_result_optimized)
                                : getContext().getString(R.string.boost_result_freed, freed / (1024 * 1024));
                        listener.onBoostComplated(result);
                    }
                }, 1500);
            }
        }.execute();
        return true;
    }

    private void killBackgroundProcesses() {
        Context context = getContext();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes == null) {
                return;
            }
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Entries without a package list are skipped.
                if (process.pkgList == null) {
                    continue;
                }
                for (String pkg : process.pkgList) {
                    // The app's own package is skipped. The try wraps the whole loop, so the first
                    // exception ends the pass for the remaining packages.
                    if (!pkg.equals(context.getPackageName())) {
                        am.killBackgroundProcesses(pkg);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = mArcPaint.getStrokeWidth();
        // The stroke is centred on the oval's outline, so shrinking by one stroke width keeps half
        // a stroke of room on each side.
        float size = Math.min(getWidth(), getHeight()) - stroke;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        mRect.set(left, top, left + size, top + size);
        canvas.drawOval(mRect, mTrackPaint);
        // -90 degrees starts the arc at the top; 75% sweeps 270 degrees clockwise.
        canvas.drawArc(mRect, -90, 360 * mPercent / 100f, false, mArcPaint);
        if (mTextEnabled) {
            // ascent is negative and descent positive. Subtracting their mean puts the text's
            // visual middle on the ring's centre.
            float y = mRect.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
            canvas.drawText(Math.round(mPercent) + "%", mRect.centerX(), y, mTextPaint);
        }
    }
}
