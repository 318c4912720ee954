/*
 * Lets the user crop the image named by the intent's data URI into a square avatar. loadBitmap
 * decodes a downsampled copy, and CropView fits it into the view with a draggable square covering
 * the picture's full shorter side. On done, getCroppedBitmap maps the square back to bitmap pixels
 * and scales it to AVATAR_SIZE. saveAvatar then writes it as a PNG. The result starts as canceled
 * and becomes OK only if that write succeeds.
 */
package com.welrovan.smart.android.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.welrovan.smart.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Crops the picked image (the intent's data) to a square for the lock-screen avatar. The square
 * is dragged over the picture; done writes it as files/_avatar.png and ends with RESULT_OK.
 */
public class ProfileCropActivity extends LocalizationActivity {

    private static final int MAX_SOURCE_SIZE = 1024;
    private static final int AVATAR_SIZE = 256;

    private CropView mCropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so every other way out (load failure, the cancel button, back) reports
        // RESULT_CANCELED. Only done replaces it.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.activity_profile_crop);

        // A null data URI, or any decode failure, comes back as null here, so the activity shows
        // the toast and closes.
        Bitmap bitmap = loadBitmap(getIntent().getData());
        if (bitmap == null) {
            Toast.makeText(this, R.string.crop_load_failed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mCropView = new CropView(this, bitmap);
        ((FrameLayout) findViewById(R.id.crop_container)).addView(mCropView, new FrameLayout.LayoutParams(-1, -1));

        findViewById(R.id.btn_crop_cancel).setOnClickListener(v -> finish());
        findViewById(R.id.btn_crop_done).setOnClickListener(v -> {
            // The activity finishes whether or not the save worked; only a true from compress
            // turns the result into RESULT_OK.
            if (saveAvatar(mCropView.getCroppedBitmap())) {
                setResult(RESULT_OK);
            }
            finish();
        });
    }

    /**
     * Decodes the image at most MAX_SOURCE_SIZE on its longer side.
     */
    private Bitmap loadBitmap(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions into options, so no pixel memory is
            // allocated yet.
            options.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            // Halves the size until the longer side fits. For 4000x3000: 4000/1 and 4000/2 exceed
            // 1024, but 4000/4 = 1000 does not, so sample is 4 and the decode is about 1000x750. A
            // failed bounds read leaves outWidth at -1, so sample stays 1.
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SOURCE_SIZE) {
                sample *= 2;
            }
            // A fresh Options clears inJustDecodeBounds so this pass returns real pixels.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            // The stream is reopened because the first pass has already consumed the previous one.
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            // Any failure, such as a missing file or a refused permission, ends as null and the
            // load-failed toast.
            e.printStackTrace();
            return null;
        }
    }

    private boolean saveAvatar(Bitmap avatar) {
        // Each save overwrites the same file in the app's private files directory.
        File file = new File(getFilesDir(), "_avatar.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect. The boolean from compress
            // becomes the save result.
            return avatar.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The picture fitted into the view with a movable square over it; outside the square it is
     * darkened.
     */
    static class CropView extends View {
        private final Bitmap mBitmap;
        private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final Paint mShadePaint = new Paint();
        private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Where the bitmap is drawn, in view coordinates, after fitting.
         */
        private final RectF mImageRect = new RectF();
        /**
         * The crop square in view coordinates. Touch clamping keeps it inside mImageRect.
         */
        private final RectF mCropRect = new RectF();
        /**
         * Previous pointer position, used to turn each move event into a delta.
         */
        private float mLastX, mLastY;

        CropView(Context context, Bitmap bitmap) {
            super(context);
            mBitmap = bitmap;
            mShadePaint.setColor(0x99000000);
            mFramePaint.setStyle(Paint.Style.STROKE);
            mFramePaint.setColor(0xFFFFFFFF);
            mFramePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // The smaller ratio fits the whole picture and leaves bars on the other axis. For a
            // 1080x1920 view and a 1000x750 bitmap, the ratios are 1.08 and 2.56. The scale is
            // 1.08, giving 1080x810 centred at top 555.
            float scale = Math.min(w / (float) mBitmap.getWidth(), h / (float) mBitmap.getHeight());
            float iw = mBitmap.getWidth() * scale;
            float ih = mBitmap.getHeight() * scale;
            mImageRect.set((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
            // The side equals the shorter fitted side, so the square fills that axis completely.
            // Along it the clamp range is zero and the square can only slide along the other axis.
            float side = Math.min(iw, ih);
            mCropRect.set(mImageRect.centerX() - side / 2, mImageRect.centerY() - side / 2,
                    mImageRect.centerX() + side / 2, mImageRect.centerY() + side / 2);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mLastX = event.getX();
                    mLastY = event.getY();
                    // Returning true on ACTION_DOWN is what makes the view receive the following
                    // ACTION_MOVE events.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getX() - mLastX;
                    float dy = event.getY() - mLastY;
                    // The square stays on the picture.
                    dx = Math.max(mImageRect.left - mCropRect.left, Math.min(mImageRect.right - mCropRect.right, dx));
                    dy = Math.max(mImageRect.top - mCropRect.top, Math.min(mImageRect.bottom - mCropRect.bottom, dy));
                    mCropRect.offset(dx, dy);
                    // The raw pointer position is stored even when the move was clamped, so
                    // dragging back moves the square at once.
                    mLastX = event.getX();
                    mLastY = event.getY();
                    invalidate();
                    return true;
            }
            return super.onTouchEvent(event);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // A null source rectangle draws the whole bitmap, scaled into mImageRect.
            canvas.drawBitmap(mBitmap, null, mImageRect, mPaint);
            // The top and bottom bands span the full image width. The left and right bands span
            // only the square's height, so no area is darkened twice.
            canvas.drawRect(mImageRect.left, mImageRect.top, mImageRect.right, mCropRect.top, mShadePaint);
            canvas.drawRect(mImageRect.left, mCropRect.bottom, mImageRect.right, mImageRect.bottom, mShadePaint);
            canvas.drawRect(mImageRect.left, mCropRect.top, mCropRect.left, mCropRect.bottom, mShadePaint);
            canvas.drawRect(mCropRect.right, mCropRect.top, mImageRect.right, mCropRect.bottom, mShadePaint);
            canvas.drawRect(mCropRect, mFramePaint);
        }

        Bitmap getCroppedBitmap() {
            // One factor serves both axes because the fit keeps the aspect ratio. A 1000 px bitmap
            // shown 1080 px wide gives about 0.926, so an 810 px square maps to 750 bitmap pixels.
            float scale = mBitmap.getWidth() / mImageRect.width();
            Rect src = new Rect(
                    Math.round((mCropRect.left - mImageRect.left) * scale),
                    Math.round((mCropRect.top - mImageRect.top) * scale),
                    Math.round((mCropRect.right - mImageRect.left) * scale),
                    Math.round((mCropRect.bottom - mImageRect.top) * scale));
            // The output is always AVATAR_SIZE square whatever the crop size; the filtering paint
            // smooths the downscale.
            Bitmap avatar = Bitmap.createBitmap(AVATAR_SIZE, AVATAR_SIZE, Bitmap.Config.ARGB_8888);
            new Canvas(avatar).drawBitmap(mBitmap, src, new Rect(0, 0, AVATAR_SIZE, AVATAR_SIZE), mPaint);
            return avatar;
        }
    }
}
