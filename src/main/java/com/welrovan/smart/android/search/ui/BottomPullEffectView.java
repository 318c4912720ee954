package com.welrovan.smart.android.search.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EdgeEffect;

/**
 * The glow drawn at the bottom of the result list while it is pulled up past its end.
 */
public class BottomPullEffectView extends View {
    private final EdgeEffect mEdgeEffect;

    public BottomPullEffectView(Context context) {
        this(context, null);
    }

    public BottomPullEffectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomPullEffectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mEdgeEffect = new EdgeEffect(context);
    }

    /**
     * @param distance how far the finger moved up since the last call, in pixels
     */
    public void setPull(float distance) {
        if (getHeight() > 0) {
            mEdgeEffect.onPull(distance / getHeight());
            invalidate();
        }
    }

    public void releasePull() {
        mEdgeEffect.onRelease();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mEdgeEffect.setSize(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mEdgeEffect.isFinished()) {
            return;
        }
        // EdgeEffect draws at the top edge: turn it upside down to glow from the bottom.
        int restore = canvas.save();
        canvas.rotate(180, getWidth() / 2f, getHeight() / 2f);
        if (mEdgeEffect.draw(canvas)) {
            invalidate();
        }
        canvas.restoreToCount(restore);
    }
}
