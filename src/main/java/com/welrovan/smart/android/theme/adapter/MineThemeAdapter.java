/*
 * Shows the user's installed themes in a RecyclerView, with a single empty-state row when there
 * are none. updatePackages reads the currently applied theme package and fetches the installed
 * themes through a callback. Each bound row then shows the theme's name, a rounded thumbnail, and
 * a badge if that theme is the applied one. Tapping a row goes through onApplyThemeClicked.
 * Depending on the chosen package and this app's package name, it asks to reset to the default,
 * prompts to install the launcher, sends an apply intent to the theme package, or opens the detail
 * screen.
 */
package com.welrovan.smart.android.theme.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.welrovan.smart.android.theme.BaseThemeDetailActivity;
import com.welrovan.smart.android.theme.R;
import com.welrovan.smart.android.theme.api.db.ThemeEntity;
import com.welrovan.smart.android.theme.image.ThemeAssetUri;
import com.welrovan.smart.android.theme.utils.ProUtils;
import com.welrovan.smart.android.theme.utils.ThemeUtils;

public class MineThemeAdapter
        extends BaseThemeAdapter {
    /**
     * Target item size in pixels as {width, height}. Width is the screen width divided by 2.1, and
     * height is 1.6166 times the untruncated width; on a 1080 px wide screen width is about
     * 514.29, so size becomes {514, 831}.
     */
    protected final int[] size;
    /**
     * Package name of the theme currently applied. onBindViewHolder compares each entity against
     * it, and it is refreshed only here and in updatePackages.
     */
    private String applied;

    public MineThemeAdapter(Activity activity) {
        super(activity);
        applied = ThemeUtils.get().getThemePackage(mActivity.getApplicationContext());
        float width = mActivity.getResources().getDisplayMetrics().widthPixels / 2.1f;
        size = new int[]{(int) width, (int) (width * 1.6166f)};
    }

    @Override
    public int getItemViewType(int position) {
        // An empty list still yields one row typed TYPE_EMPTY, so that row never reaches the
        // ThemeEntity lookup in onBindViewHolder.
        if (mItemList.size() == 0) {
            return TYPE_EMPTY;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        // Must agree with getItemViewType: one row when the list is empty, otherwise one row per
        // entity.
        return mItemList.size() == 0 ? 1 : mItemList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The instanceof check skips the empty-state holder, whose position has no matching entity
        // in mItemList.
        if (holder instanceof MineThemeItemViewHolder) {
            MineThemeItemViewHolder mHolder = (MineThemeItemViewHolder) holder;
            ThemeEntity themeEntity = mItemList.get(position);
            mHolder.tvName.setText(themeEntity.getName());
            // Even positions get doubled left padding and single right padding, and odd positions
            // the reverse. With initPadding 8, position 0 gets left 16 and right 8, position 1
            // gets left 8 and right 16, and top and bottom stay 8.
            boolean ltr = (position % 2) == 0;
            mHolder.itemView.setPadding((ltr ? mHolder.padding : mHolder.initPadding),
                    mHolder.initPadding, ltr ? mHolder.initPadding : mHolder.padding,
                    mHolder.initPadding);
            // Thumbnails are center-cropped and rounded with a radius of twice the layout's start
            // padding.
            RequestOptions options = new RequestOptions()
                    .transform(new CenterCrop(), new RoundedCorners(mHolder.initPadding * 2));

            // Resource-type themes take the thumbnail from the theme's own package, and local ones
            // from this app's package; other types load no image here.
            if (themeEntity.getType() == ThemeEntity.ResourceType.TYPE_RESOURCE) {
                Glide.with(mActivity.getApplicationContext())
                        .load(new ThemeAssetUri(themeEntity.getPackageName(), themeEntity.getThumb()))
                        .apply(options)
                        .into(mHolder.imImage);
            } else if (themeEntity.getType() == ThemeEntity.ResourceType.TYPE_LOCAL) {
                Glide.with(mActivity.getApplicationContext())
                        .load(new ThemeAssetUri(mActivity.getPackageName(), themeEntity.getThumb()))
                        .apply(options)
                        .into(mHolder.imImage);
            }
            // The badge uses the applied value captured at construction or at the last
            // updatePackages call, so it changes only after such a refresh.
            mHolder.imApplied.setVisibility(themeEntity.isApplied(applied) ? View.VISIBLE : View.GONE);
            mHolder.itemView.setOnClickListener(v -> {
                onApplyThemeClicked(themeEntity.getPackageName());
            });
        }
    }

    @Override
    public void updatePackages() {
        // The applied package is refreshed before the list loads, so the badges drawn after
        // notifyDataSetChanged match the current theme.
        applied = ThemeUtils.get().getThemePackage(mActivity.getApplicationContext());
        // The installed-themes lookup reports through a callback; the items are added and the
        // whole list redrawn only when the callback runs.
        ProUtils.INSTANCE.getInstalledThemes(mActivity.getApplicationContext(), list -> {
            addItems(list);
            notifyDataSetChanged();
        });
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent) {
        return new MineThemeItemViewHolder(inflater.inflate(R.layout.adapter_item_theme_local, parent, false));
    }

    private static class MineThemeItemViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvName;
        private final ImageView imImage;
        private final ImageView imApplied;
        final int initPadding;
        final int padding;

        public MineThemeItemViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_theme_name);
            imImage = itemView.findViewById(R.id.im_theme_thumb);
            imApplied = itemView.findViewById(R.id.im_theme_applied);
            // The base padding is read from the inflated layout's start padding, and its double is
            // used on the outer side of each item.
            initPadding = itemView.getPaddingStart();
            padding = initPadding * 2;
        }
    }

    /**
     * Asks for confirmation before applying the default package's theme. The negative button has
     * no listener, so it only dismisses the dialog.
     */
    private void showAlertDefault(final Activity ac) {
        new AlertDialog.Builder(ac)
                .setTitle(R.string.reset_theme_title)
                .setMessage(R.string.reset_theme_message)
                .setPositiveButton(R.string.reset_btn_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ThemeUtils.applyTheme(ac, "com.welrovan.smart.android");
                    }
                })
                .setNegativeButton(R.string.reset_btn_no, null)
                .create()
                .show();
    }

    /**
     * Offers to open the store page of the default package. It is static and public and needs only
     * the activity it is shown on.
     */
    public static void noLauncherInstalled(final Activity ac) {
        new AlertDialog.Builder(ac)
                .setTitle(R.string.launcher_name)
                .setMessage(R.string.launcher_info)
                .setPositiveButton(R.string.btn_download_now, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ThemeUtils.openMarketPackage(ac, "com.welrovan.smart.android");
                    }
                })
                .setNegativeButton(R.string.btn_install_later, null)
                .create()
                .show();
    }

    public void onApplyThemeClicked(String packageName) {
        // Choosing the default package is treated as a reset and only shows the confirmation
        // dialog.
        if (packageName.equals("com.welrovan.smart.android")) {
            showAlertDefault(mActivity);
            return;
        }

        // Builds whose package name ends with .beta or contains example go straight to the detail
        // screen; all others try to apply the theme directly.
        if (!mActivity.getPackageName().endsWith(".beta") && !mActivity.getPackageName().contains("example")) {

            // If isLauncherInstalled reports false, the download prompt is shown and nothing else
            // happens.
            if (!ThemeUtils.get().isLauncherInstalled(mActivity)) {
                noLauncherInstalled(mActivity);
                return;
            }
            try {
                // The apply action is addressed to the theme package itself; if startActivity
                // throws, the fallback below runs.
                mActivity.startActivity(new Intent("com.welrovan.smart.android.intent.action.APPLY_THEME").setPackage(packageName));
            } catch (Exception e) {
                try {
                    // The fallback opens the theme app's launch entry. Any failure here, including
                    // a null launch intent, is swallowed, so the tap has no visible effect.
                    mActivity.startActivity(mActivity.getPackageManager().getLaunchIntentForPackage(packageName));
                } catch (Exception ignored) {
                }
            }
            return;
        }
        BaseThemeDetailActivity.start(mActivity, packageName);
    }
}
