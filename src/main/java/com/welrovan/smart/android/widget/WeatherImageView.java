package com.welrovan.smart.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welrovan.smart.android.diy.ThemeHelper;

/**
 * Shows the weather picture named by a tag (WeatherIconMap.getOpenWatherTag): the current theme's
 * picture of that name, or else the launcher's own drawable of that name.
 */
public class WeatherImageView extends ImageView {

    public WeatherImageView(Context context) {
        super(context);
    }

    public WeatherImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeatherImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void loadData(String tag) {
        Bitmap bitmap = ThemeHelper.get().getTheme().loadWeather(tag);
        if (bitmap != null) {
            setImageBitmap(bitmap);
        } else {
            setImageResource(getResources().getIdentifier(tag, "drawable", getContext().getPackageName()));
        }
    }
}
