/*
 * Shows a seek bar for the icon size modifier, with a preview of the app's own icon resized as the
 * thumb moves. The percentage and the preview update on every change, but the modifier is stored
 * in AppSettings only when the user lets go.
 */
package com.welrovan.smart.android.settings.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.settings.AppSettings;

/**
 * Sets the icon size modifier, from half to one and a half times the base icon size, with a
 * preview icon drawn at the chosen size.
 */
public class IconSizeFragment extends BaseSettingFragment {
    /**
     * Percent range of the modifier. The seek bar runs from 0 to MAX_PERCENT - MIN_PERCENT, and
     * its progress is added to MIN_PERCENT.
     */
    private static final int MIN_PERCENT = 50;
    private static final int MAX_PERCENT = 150;

    private ImageView mPreview;
    private TextView mValue;
    private int mBaseSize;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_icon_size, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPreview = (ImageView) view.findViewById(R.id.iv_icon_size_preview);
        mValue = (TextView) view.findViewById(R.id.tv_icon_size);
        mBaseSize = getResources().getDimensionPixelSize(R.dimen.icon_size_preview);
        mPreview.setImageDrawable(getActivity().getApplicationInfo().loadIcon(getActivity().getPackageManager()));

        SeekBar seekBar = (SeekBar) view.findViewById(R.id.sb_icon_size);
        seekBar.setMax(MAX_PERCENT - MIN_PERCENT);
        int percent = Math.round(AppSettings.get().getIconSizeModifier() * 100);
        // Stored modifiers outside the range are clamped. For example, 1.2 gives 120 and progress
        // 70, while 2.0 gives 200, is clamped to progress 100 and is shown as 150%.
        seekBar.setProgress(Math.max(0, Math.min(MAX_PERCENT - MIN_PERCENT, percent - MIN_PERCENT)));
        // The listener is attached only afterwards, so the first size is shown here directly.
        showSize(MIN_PERCENT + seekBar.getProgress());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showSize(MIN_PERCENT + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Stored only on release, so dragging does not write a setting at every step; 75%
                // is stored as 0.75.
                AppSettings.get().setIconSizeModifier((MIN_PERCENT + seekBar.getProgress()) / 100f);
            }
        });
    }

    private void showSize(int percent) {
        mValue.setText(getString(R.string.icon_size_percent, percent));
        ViewGroup.LayoutParams lp = mPreview.getLayoutParams();
        // Width and height both follow the percentage using integer maths: a base of 48 px at 75%
        // gives 36 px.
        lp.width = lp.height = mBaseSize * percent / 100;
        mPreview.setLayoutParams(lp);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) getActivity().setTitle(R.string.setting_title_iconsize);
    }
}
