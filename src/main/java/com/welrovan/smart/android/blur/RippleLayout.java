/*
 * Shows a ripple effect below Android 13 by drawing a snapshot bitmap through a 20 × 20 mesh whose
 * vertices are displaced around a growing ring. getBitmap builds the snapshot from the wallpaper
 * with a drawing-cache copy of the launcher view drawn on top; initLayer or the first showRipple
 * caches it. showRipple resets the mesh with initData and starts a CountDownTimer whose 10 ms
 * ticks enlarge rippleRadius and call warp. warp moves vertices near the ring and invalidates, so
 * dispatchDraw draws the mesh. When the timer finishes the view is hidden. On Android 13 and later
 * showRipple and initLayer return at once and drawing falls through to the superclass.
 */
package com.welrovan.smart.android.blur;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.welrovan.smart.android.R;

import java.lang.ref.WeakReference;

public class RippleLayout extends View {
    /**
     * The mesh is 20 by 20 cells, so VERTS_COUNT is 21 × 21 = 441 vertices and each vertex array
     * holds 882 floats as x,y pairs.
     */
    private final int MESH_WIDTH = 20;
    private final int MESH_HEIGHT = 20;
    private final int VERTS_COUNT = (MESH_WIDTH + 1) * (MESH_HEIGHT + 1);
    /**
     * staticVerts keeps each vertex's rest position on the bitmap; targetVerts holds the displaced
     * positions that dispatchDraw passes to drawBitmapMesh.
     */
    private final float[] staticVerts = new float[VERTS_COUNT * 2];
    private final float[] targetVerts = new float[VERTS_COUNT * 2];

    /**
     * rippleWidth is the half-thickness of the distorted band around the ring, and rippleSpeed is
     * how many pixels the radius grows per 10 ms tick.
     */
    private final float rippleWidth = 100f;
    private final float rippleSpeed = 15f;
    private float rippleRadius;
    /**
     * Set for the length of one timer run; it makes showRipple ignore new requests and makes
     * dispatchDraw draw the mesh.
     */
    private boolean isRippling;
    /**
     * Snapshot of wallpaper and launcher content; once loaded it is reused by later ripples until
     * initLayer fetches a new one.
     */
    private Bitmap bitmap;

    /**
     * Held weakly so this view does not keep the Activity's content view alive.
     */
    private WeakReference<View> mActivityView;

    public RippleLayout(Context context) {
        super(context);
    }

    public RippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RippleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            super.dispatchDraw(canvas);
            return;
        }
        if (isRippling && bitmap != null) {
            canvas.drawBitmapMesh(bitmap, MESH_WIDTH, MESH_HEIGHT, targetVerts, 0, null, 0, null);
        } else {
            super.dispatchDraw(canvas);
        }
    }

    /**
     * Uses the given view's top-left corner in screen coordinates as the ripple centre.
     */
    public void showRipple(final View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        showRipple(location[0], location[1]);
    }

    public void showRipple(final float x, final float y) {
        if (isRippling) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return;
        }
        setVisibility(View.VISIBLE);

        initData();

        if (bitmap == null) {
            return;
        }

        isRippling = true;
        // The bitmap diagonal is the farthest any vertex can be from a centre inside it. For a
        // 1080 × 1920 bitmap bottom is 2202, count = (2202 + 100) / 15 = 153 ticks, and the timer
        // runs 1530 ms.
        final int bottom = (int) getLength(bitmap.getWidth(), bitmap.getHeight());
        final int count = (int) ((bottom + 100) / rippleSpeed);

        CountDownTimer timer = new CountDownTimer(10 * count, 10) {

            @Override
            public void onTick(long lagTime) {
                // lagTime is the time left, so the radius grows by rippleSpeed per elapsed 10 ms:
                // with 1000 ms left, radius = (153 − 100) × 15 = 795.
                rippleRadius = (count - (float) lagTime / 10) * rippleSpeed;
                warp(x, y);
            }

            @Override
            public void onFinish() {
                // The view stays hidden until the next showRipple makes it visible again.
                isRippling = false;
                setVisibility(View.GONE);
            }
        };

        timer.start();
    }

    /**
     * Refreshes the cached snapshot ahead of time, so the next ripple does not have to capture it.
     */
    public void initLayer() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return;
        }
        bitmap = getBitmap();
    }

    /**
     * Resets both vertex arrays to an even grid over the bitmap, which also clears any warp left
     * from the previous ripple. For a width of 1080 the columns are 54 px apart.
     */
    private void initData() {
        if (bitmap == null) {
            bitmap = getBitmap();
        }
        if (bitmap == null) {
            return;
        }
        final float bitmapWidth = bitmap.getWidth();
        final float bitmapHeight = bitmap.getHeight();

        int index = 0;
        for (int y = 0; y <= MESH_HEIGHT; y++) {
            float fy = bitmapHeight * y / MESH_HEIGHT;
            for (int x = 0; x <= MESH_WIDTH; x++) {
                float fx = bitmapWidth * x / MESH_WIDTH;

                staticVerts[index * 2 + 0] = targetVerts[index * 2 + 0] = fx;
                staticVerts[index * 2 + 1] = targetVerts[index * 2 + 1] = fy;

                index++;
            }
        }
    }

    // Displaces only the mesh vertices lying within rippleWidth of the current ripple ring
    private void warp(float x, float y) {
        for (int i = 0; i < VERTS_COUNT * 2; i += 2) {
            float sx = staticVerts[i];
            float sy = staticVerts[i + 1];

            float length = getLength(sx - x, sy - y);

            // Vertices outside the band are restored to rest so the ring leaves no trail behind
            // it.
            if (length > rippleRadius - rippleWidth && length < rippleRadius + rippleWidth) {
                PointF rp = getRipplePoint(x, y, sx, sy);
                targetVerts[i] = rp.x;
                targetVerts[i + 1] = rp.y;
            } else {
                targetVerts[i] = staticVerts[i];
                targetVerts[i + 1] = staticVerts[i + 1];
            }
        }

        invalidate();
    }

    /**
     * Computes a displaced position for vertex (tx, ty) relative to centre (ox, oy). atan of the
     * absolute slope gives an angle in 0..π/2, and the sign comparisons below restore the
     * quadrant; a vertex straight above or below the centre (zero dx) gets π/2 and moves only
     * vertically.
     */
    private PointF getRipplePoint(float ox, float oy, float tx, float ty) {
        float x = 0;
        float y = 0;
        float detalX = tx - ox;
        float detalY = ty - oy;
        float length = getLength(detalX, detalY);
        double arc = Math.atan(Math.abs(detalY / detalX));
        // The shift is at most 10 px: 10 on the ring itself and about 5.4 at 100 px from it, since
        // cos(1) ≈ 0.54.
        float offset = (float) (10 * Math.cos((length - rippleRadius) / 100));
        float ofx = (float) (offset * Math.cos(arc));
        float ofy = (float) (offset * Math.sin(arc));

        // Vertices within 100 px outside the ring are pushed away from the centre; all others
        // reaching this point are pulled toward it.
        if (length < rippleRadius + 100 && length > rippleRadius) {
            x = tx > ox ? tx + ofx : tx - ofx;
            y = ty > oy ? ty + ofy : ty - ofy;
        } else {
            x = tx > ox ? tx - ofx : tx + ofx;
            y = ty > oy ? ty - ofy : ty + ofy;
        }

        return new PointF(x, y);
    }

    private float getLength(float x, float y) {
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Copies the drawing cache with createBitmap so the copy stays usable after the cache is
     * turned off; returns null when the view produced no cache.
     */
    private Bitmap getCacheBitmapFromView(View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        Bitmap drawingCache = view.getDrawingCache();
        Bitmap bitmap = null;
        if (drawingCache != null) {
            bitmap = Bitmap.createBitmap(drawingCache);
            view.setDrawingCacheEnabled(false);
        }
        return bitmap;
    }

    /**
     * Pre-Lollipop path of getBitmap. The context must be an Activity to reach its display. A
     * NullPointerException from getFullScreenWallpaper signals an unsupported case and becomes
     * null, with alpha restored to 1 on both paths.
     */
    Bitmap getFullScreenBitmap(Bitmap cacheBitmap) {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        Display mDisplay = ((Activity) context).getWindowManager().getDefaultDisplay();
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        mDisplay.getMetrics(mDisplayMetrics);
        int width = mDisplayMetrics.widthPixels;
        int height = mDisplayMetrics.heightPixels;
        setAlpha(0.0f);
        try {
            Bitmap currentWallpaper = getFullScreenWallpaper(width, height, cacheBitmap);
            setAlpha(1.0f);
            return currentWallpaper;
        } catch (NullPointerException ex) {
            setAlpha(1.0f);
            return null;
        }
    }


    /**
     * The output takes the snapshot's size, or the display size when there is no snapshot. The
     * wallpaper is center-cropped to the given size, drawn at the origin, and the launcher
     * snapshot is drawn over it. Android 13+ or a missing storage permission is signalled by
     * throwing NullPointerException.
     */
    private Bitmap getFullScreenWallpaper(int wallpaperWidth, int wallpaperHeight, Bitmap cacheBitmap) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            throw new NullPointerException();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            throw new NullPointerException();
        }
        int cacheBitmapWidth = 0;
        int cacheBitmapHeight = 0;
        if (cacheBitmap != null) {
            cacheBitmapWidth = cacheBitmap.getWidth();
            cacheBitmapHeight = cacheBitmap.getHeight();
        }
        int width = cacheBitmapWidth == 0 ? getResources().getDisplayMetrics().widthPixels : cacheBitmapWidth;
        int height = cacheBitmapHeight == 0 ? getResources().getDisplayMetrics().heightPixels : cacheBitmapHeight;

        Bitmap wallpaperBitmap = drawableToBitmap(WallpaperManager.getInstance(getContext()).getDrawable());
        wallpaperBitmap = ThumbnailUtils.extractThumbnail(wallpaperBitmap, wallpaperWidth, wallpaperHeight);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(bitmap);

        final float translateX = 0;
        final float translateY = 0;

        Matrix matrix = new Matrix();
        matrix.postTranslate(translateX, translateY);
        canvas.drawBitmap(wallpaperBitmap, matrix, null);

        if (cacheBitmap != null) {
            canvas.drawBitmap(cacheBitmap, 0, 0, null);
        }

        return bitmap;
    }

    /**
     * Stretches the saved wallpaper, without keeping its aspect ratio and without filtering, to
     * the snapshot size (or display size), then draws the launcher snapshot on top.
     */
    private Bitmap getScaledWallpaper(final Bitmap wallpaperBitmap, final Bitmap cacheBitmap) {
        int cacheBitmapWidth = 0;
        int cacheBitmapHeight = 0;
        if (cacheBitmap != null) {
            cacheBitmapWidth = cacheBitmap.getWidth();
            cacheBitmapHeight = cacheBitmap.getHeight();
        }
        int width = cacheBitmapWidth == 0 ? getResources().getDisplayMetrics().widthPixels : cacheBitmapWidth;
        int height = cacheBitmapHeight == 0 ? getResources().getDisplayMetrics().heightPixels : cacheBitmapHeight;

        Bitmap bitmap = Bitmap.createScaledBitmap(wallpaperBitmap, width, height, false);
        Bitmap tempBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(tempBitmap);
        canvas.drawBitmap(bitmap, 0, 0, null);

        if (cacheBitmap != null) {
            canvas.drawBitmap(cacheBitmap, 0, 0, null);
        }

        return tempBitmap;
    }

    /**
     * Returns null when there is no context, a live wallpaper is set, or no Activity content view
     * is found. Otherwise it snapshots the launcher view and composes it over, in order of
     * preference, the wallpaper from ImageUtils, the full-screen wallpaper before Android 5, or a
     * crop of the system wallpaper around this view.
     */
    private Bitmap getBitmap() {
        Context context = getContext();
        if (context == null) {
            return null;
        }

        WallpaperInfo wallpaperInfo = WallpaperManager.getInstance(getContext()).getWallpaperInfo();
        if (wallpaperInfo != null && wallpaperInfo.getPackageName() != null) {
            return null;
        }

        if (mActivityView == null || mActivityView.get() == null) {
            mActivityView = new WeakReference<>(getActivityView());
            if (mActivityView.get() == null) {
                return null;
            }
        }
        Bitmap cacheBitmap = getCacheBitmapFromView(mActivityView.get().findViewById(R.id.launcher));

        Bitmap wallpaperBitmap = ImageUtils.getWallpaperBitmap(getContext());

        if (wallpaperBitmap != null) {
            return getScaledWallpaper(wallpaperBitmap, cacheBitmap);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return getFullScreenBitmap(cacheBitmap);
        }
        final Point position = getPositionInScreen();

        setAlpha(0.0f);
        int parentViewWidth = mActivityView.get().getWidth();
        int parentViewHeight = mActivityView.get().getHeight();

        final float scale = 1;

        // The crop extends one eighth of this view's width and height beyond each side. Example:
        // an 800 × 1200 view at (100, 200) in a 1080 × 1920 parent gives margins of 100 and 150,
        // none clamped, and the rect (0, 50)–(1100, 1700).
        final int expandSize = 8;
        final int height = (int) (getHeight() * scale);
        int x = (int) (position.x * scale);
        int y = (int) (position.y * scale);

        int viewWidth = getWidth() / expandSize;
        int viewHeight = getHeight() / expandSize;

        int minusX = -viewWidth;
        // Near the left or top edge the leading margin is dropped instead of going negative; past
        // the right edge the trailing margin shrinks to the space left, and past the bottom it is
        // removed.
        if (x + minusX < 0) {
            minusX = 0;
        }
        if (getWidth() + x + viewWidth > parentViewWidth) {
            viewWidth = parentViewWidth - getWidth() - x;
        }
        int minusY = -viewHeight;
        if (y + minusY < 0) {
            minusY = 0;
        }
        if (y + height + viewHeight > parentViewHeight) {
            viewHeight = 0;
        }
        try {
            Bitmap currentWallpaper = getCurrentWallpaper(new Rect(
                    position.x + minusX,
                    position.y + minusY,
                    position.x + getWidth() + Math.abs(minusX) + viewWidth,
                    position.y + getHeight() + Math.abs(minusY) + viewHeight), cacheBitmap);
            setAlpha(1.0f);
            return currentWallpaper;
        } catch (NullPointerException ex) {
            setAlpha(1.0f);
            return null;
        }
    }

    /**
     * Returns the content frame of the hosting Activity, or null when the context is not an
     * Activity.
     */
    private View getActivityView() {
        Activity activity;
        try {
            activity = (Activity) getContext();
        } catch (ClassCastException e) {
            return null;
        }
        return activity.getWindow().getDecorView().findViewById(android.R.id.content);
    }

    private Point getPositionInScreen() {
        return getPositionInScreen(this);
    }

    /**
     * Adds the item's x and y, which include any translation, to its parent's position, climbing
     * until the parent is null or not a ViewGroup, where the failed cast yields the origin. A view
     * at (10, 20) inside a parent at (0, 100) that sits under the root view ends at (10, 120),
     * since the root's own offset is not counted. A detached RippleLayout always gets (0, 0).
     */
    private Point getPositionInScreen(View item) {
        if (getParent() == null) {
            return new Point();
        }
        ViewGroup parent;
        try {
            parent = (ViewGroup) item.getParent();
        } catch (Exception ex) {
            return new Point();
        }
        if (parent == null) {
            return new Point();
        }

        Point position = getPositionInScreen(parent);
        position.offset((int) item.getX(), (int) item.getY());
        return position;
    }

    /**
     * A BitmapDrawable's own bitmap is returned directly; any other drawable is drawn at its
     * intrinsic size into a new ARGB_8888 bitmap.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        final Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Crops the system wallpaper to screenRect by shifting it left and up by the rect's origin,
     * then draws the launcher snapshot at the crop's top-left. It returns null for a landscape
     * wallpaper and throws NullPointerException on Android 13+, without storage permission, or for
     * an empty rect. ARGB_4444 uses 2 bytes per pixel instead of 4.
     */
    private Bitmap getCurrentWallpaper(Rect screenRect, Bitmap cacheBitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            throw new NullPointerException();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            throw new NullPointerException();
        }
        Bitmap wallpaperBitmap = drawableToBitmap(WallpaperManager.getInstance(getContext()).getDrawable());
        float scale = 1;
        int width = (int) (screenRect.width() * scale);
        int height = (int) (screenRect.height() * scale);
        if (width > 0 && height > 0) {

            if (wallpaperBitmap.getWidth() > wallpaperBitmap.getHeight()) {
                return null;
            }

            float translateX = 0;
            float translateY = 0;
            translateX = -screenRect.left * scale;
            translateY = -screenRect.top * scale;

            Bitmap canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            final Canvas canvas = new Canvas(canvasBitmap);
            Matrix matrix = new Matrix();
            matrix.preScale(scale, scale);
            matrix.postTranslate(translateX, translateY);
            canvas.drawBitmap(wallpaperBitmap, matrix, null);

            if (cacheBitmap != null) {
                canvas.drawBitmap(cacheBitmap, 0, 0, null);
            }
            return canvasBitmap;
        }
        throw new NullPointerException();
    }

    /**
     * Renders the whole root view into a bitmap covering screenRect at the given scale: a 400 ×
     * 600 rect at scale 0.25 gives 100 × 150 pixels. The matrix scales first and then shifts, so
     * the rect's top-left lands at the origin. Throws NullPointerException when the root view or
     * the result has no size.
     */
    Bitmap getDownscaledBitmapForView(View view, Rect screenRect, float scale) throws NullPointerException {
        View screenView = view.getRootView();
        int width = (int) (screenRect.width() * scale);
        int height = (int) (screenRect.height() * scale);
        if (screenView.getWidth() > 0 && screenView.getHeight() > 0 && width > 0 && height > 0) {
            float translateX = -screenRect.left * scale;
            float translateY = -screenRect.top * scale;

            Bitmap canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            final Canvas canvas = new Canvas(canvasBitmap);

            Matrix matrix = new Matrix();
            matrix.preScale(scale, scale);
            matrix.postTranslate(translateX, translateY);
            canvas.setMatrix(matrix);
            screenView.draw(canvas);
            return canvasBitmap;
        }
        throw new NullPointerException();
    }
}
