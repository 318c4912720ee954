/*
 * Blurs a Glide-loaded bitmap by shrinking it to 40% of each side and running the RenderScript
 * intrinsic blur on that small copy, then returns the blurred small bitmap. The RenderScript
 * context is created once per instance and reused by every transform call, while the blur script
 * and its allocations are created and destroyed within each call. Equality and hash code treat
 * every instance as the same transformation.
 */
package com.welrovan.smart.android.theme.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class BlurBitmapTransform extends BitmapTransformation {

    private static final float BITMAP_SCALE = 0.4f;

    private final RenderScript rs;

    public BlurBitmapTransform(Context context) {
        rs = RenderScript.create(context);
    }

    @Override
    public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // The scaled size is rounded: a 1000x500 source becomes 400x200, so the radius of 20
        // covers a wider area relative to the original image.
        int scaledWidth = Math.round(width * BITMAP_SCALE);
        int scaledHeight = Math.round(height * BITMAP_SCALE);
        // The copy is forced to ARGB_8888 because the intrinsic is created with the four-byte U8_4
        // element, and the bitmap allocations have to match that layout.
        Bitmap inputBitmap = toTransform.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap outputBitmap = Bitmap.createScaledBitmap(inputBitmap, scaledWidth, scaledHeight, false);
        Bitmap outputBitmapRender = Bitmap.createBitmap(outputBitmap);
        final ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, outputBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmapRender);
        // The radius applies in pixels of the scaled bitmap, not of the source.
        theIntrinsic.setRadius(20);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(outputBitmapRender);
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        // Only the intermediate scaled bitmap is recycled here; the returned bitmap is the one the
        // output allocation was copied into.
        outputBitmap.recycle();
        return outputBitmapRender;
    }


    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
    }

    @Override
    public boolean equals(Object obj) {
        // Any two instances compare equal, which stays consistent with hashCode because that
        // depends only on the constant id.
        return obj instanceof BlurBitmapTransform;
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    public String getId() {
        return "blur";
    }
}
