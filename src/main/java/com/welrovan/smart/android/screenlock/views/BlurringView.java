package com.welrovan.smart.android.screenlock.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a blurred copy of the lock wallpaper over the screen, cropped to fill the view like the
 * wallpaper image below it. The blur comes from shrinking the bitmap and drawing it back enlarged
 * with filtering.
 */
public class BlurringView extends View {

    private static final int DOWNSAMPLE = 12;

    private Bitmap mBlurred;
    private boolean mBlurEnabled = false;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect mSrc = new Rect();
    private final Rect mDst = new Rect();

    public BlurringView(Context context) {
        super(context);
    }

    public BlurringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurringView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBlurredView(Bitmap source) {
        if (source == null) {
            mBlurred = null;
            return;
        }
        int w = Math.max(1, source.getWidth() / DOWNSAMPLE);
        int h = Math.max(1, source.getHeight() / DOWNSAMPLE);
        // Two filtered reductions smooth more than one.
        Bitmap half = Bitmap.createScaledBitmap(source, Math.max(1, source.getWidth() / 3), Math.max(1, source.getHeight() / 3), true);
        mBlurred = Bitmap.createScaledBitmap(half, w, h, true);
        invalidate();
    }

    public void setBlurEnabled(boolean enabled) {
        mBlurEnabled = enabled;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mBlurEnabled || mBlurred == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int bw = mBlurred.getWidth();
        int bh = mBlurred.getHeight();
        // Centre crop: the part of the bitmap with the view's aspect ratio.
        float viewRatio = getWidth() / (float) getHeight();
        if (bw / (float) bh > viewRatio) {
            int cw = Math.max(1, Math.round(bh * viewRatio));
            mSrc.set((bw - cw) / 2, 0, (bw + cw) / 2, bh);
        } else {
            int ch = Math.max(1, Math.round(bw / viewRatio));
            mSrc.set(0, (bh - ch) / 2, bw, (bh + ch) / 2);
        }
        mDst.set(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(mBlurred, mSrc, mDst, mPaint);
        canvas.drawColor(0x33000000);
    }
}
