/*
 * Shared base for the theme lists. It holds the host Activity, an inflater, the package name of
 * the applied theme (read once when constructed) and the ThemeEntity rows. onCreateViewHolder maps
 * view types to holders and leaves item holders to subclasses through onCreateItemViewHolder. The
 * header and empty types both get a plain holder over the empty layout unless a subclass overrides
 * this. ThemeItemViewHolder binds one theme: padding by column parity, name, rounded thumbnail,
 * installed icon, downloads, applied and premium badges, and a click that opens the details
 * according to the host activity.
 */
package com.welrovan.smart.android.theme.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.welrovan.smart.android.theme.BaseThemeDetailActivity;
import com.welrovan.smart.android.theme.R;
import com.welrovan.smart.android.theme.SearchThemeActivity;
import com.welrovan.smart.android.theme.ThemesCollectionActivity;
import com.welrovan.smart.android.theme.api.db.ThemeEntity;
import com.welrovan.smart.android.theme.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_ITEM = 0;

    /**
     * Package name of the applied theme, passed to ThemeEntity.isApplied for each row. It is never
     * reassigned in this class, so rebinding reuses the value read at construction.
     */
    protected String applied;
    protected final Activity mActivity;
    protected final LayoutInflater inflater;
    protected static final int TYPE_EMPTY = 1;
    protected static final int TYPE_HEADER = 2;
    protected final List<ThemeEntity> mItemList = new ArrayList<>();

    public BaseThemeAdapter(Activity activity) {
        mActivity = activity;
        inflater = LayoutInflater.from(activity);
        applied = ThemeUtils.get().getThemePackage(activity);
    }

    /**
     * Replaces the list rather than appending to it, and notifies nothing, so callers must trigger
     * a rebind themselves afterwards.
     */
    public void addItems(List<ThemeEntity> itemList) {
        mItemList.clear();
        mItemList.addAll(itemList);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The header and empty types both inflate the empty layout here; subclasses that show a
        // real header override onCreateViewHolder for TYPE_HEADER.
        if (viewType == TYPE_HEADER) {
            View v = inflater.inflate(R.layout.adapter_item_empty, parent, false);
            return new HeaderViewHolder(v);
        } else if (viewType == TYPE_EMPTY) {
            View v = inflater.inflate(R.layout.adapter_item_empty, parent, false);
            return new HeaderViewHolder(v);
        } else if (viewType == TYPE_ITEM) {
            return onCreateItemViewHolder(parent);
        } else {
            // Any other value from a subclass's getItemViewType fails when the row is created.
            throw new RuntimeException("Invalid view type " + viewType);
        }
    }

    /**
     * Rounds dp times the screen density, for example 8 dp at density 2.75 gives 22 px.
     */
    public static int dpToPx(Context c, int dp) {
        float d = c.getResources().getDisplayMetrics().density;
        return Math.round(dp * d);
    }

    protected abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent);

    public abstract void updatePackages();

    public static class ThemeItemViewHolder extends RecyclerView.ViewHolder {

        public final TextView tvName;
        public final ImageView imImage;
        public final ImageView imApplied;
        public final ImageView imPro;
        public final TextView tvDownloads;
        /**
         * Taken from the layout's start padding; padding is double that and goes on one side of
         * each row, chosen by parity.
         */
        final int initPadding;
        final int padding;

        public ThemeItemViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_theme_name);
            imImage = itemView.findViewById(R.id.im_theme_thumb);
            imApplied = itemView.findViewById(R.id.im_theme_dl);
            imPro = itemView.findViewById(R.id.im_theme_pro);
            tvDownloads = itemView.findViewById(R.id.theme_downloads);
            initPadding = itemView.getPaddingStart();
            padding = initPadding * 2;
        }

        public void onBind(final Activity activity, final ThemeEntity model, final String applied) {
            onBind(activity, model, applied, false);
        }

        public void onBind(final Activity activity, final ThemeEntity model, final String applied, boolean hasHeader) {
            // Without a header even positions count as second; with one, odd positions do. With
            // hasHeader, position 1 gets left padding doubled and right single, and position 2
            // gets the reverse.
            boolean second = (getBindingAdapterPosition() % 2 == (hasHeader ? 1 : 0));
            itemView.setPadding(second ? padding : initPadding, initPadding, second ? initPadding : padding, initPadding);

            tvName.setText(model.getName());
            // The corner radius is tied to the layout padding (twice initPadding, in pixels), so
            // it scales with the layout's dimensions.
            RequestOptions options = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(initPadding * 2));

            // Requests go through the application context, so they follow the app's lifecycle
            // rather than the activity's; the placeholder and error images follow the static
            // dark-mode flag.
            Glide.with(itemView.getContext().getApplicationContext())
                    .load(model.getThumb())
                    .thumbnail(0.4f)
                    .apply(options)
                    .placeholder(ThemesCollectionActivity.isDark ? R.drawable.empty_cover_dark : R.drawable.empty_cover)
                    .error(ThemesCollectionActivity.isDark ? R.drawable.empty_cover_dark : R.drawable.empty_cover)
                    .into(imImage);

            // Some item layouts lack this view, hence the null check.
            ImageView dl = itemView.findViewById(R.id.im_play_store);
            if (dl != null) {
                dl.setImageResource(model.isInstalled() ? R.drawable.ic_download_done : R.drawable.ic_theme_google_play);
            }
            tvDownloads.setText(model.getDownloads() + "+");
            // INVISIBLE keeps the badge's space, so row layout does not shift between applied and
            // unapplied themes.
            imApplied.setVisibility(model.isApplied(applied) ? View.VISIBLE : View.INVISIBLE);
            // The pro badge shows only for premium themes that are not applied, and never inside a
            // detail activity.
            imPro.setVisibility((model.isPremium() && !model.isApplied(applied)) ? ((activity instanceof BaseThemeDetailActivity) ? View.GONE : View.VISIBLE) : View.GONE);
            // Clearing with resource 0 keeps a recycled holder from showing the previous row's
            // animated badge.
            if (model.isPremium() && !model.isApplied(applied)) {
                Glide.with(imPro).asGif().load(R.drawable.ic_pro_anim).into(imPro);
            } else imPro.setImageResource(0);

            // Order matters: a detail activity opens the theme page directly and the collection
            // and search activities handle the detail themselves; any other host starts the detail
            // screen for result (request code 36) with the theme as JSON under "THEME".
            itemView.setOnClickListener(v -> {
                if (activity instanceof BaseThemeDetailActivity) {
                    ThemeUtils.openThemePage(activity, model);
                } else if (activity instanceof ThemesCollectionActivity) {
                    ((ThemesCollectionActivity) activity).openThemeDetail(model);
                } else if (activity instanceof SearchThemeActivity) {
                    ((SearchThemeActivity) activity).openThemeDetail(model);
                } else activity.startActivityForResult(BaseThemeDetailActivity.getLaunchIntent(activity)
                        .putExtra("THEME", model.toJSonString()), 36);
            });

        }

    }

    /**
     * Holds no views and binds nothing; used for the placeholder header and empty rows.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
        }

    }
}
