/*
 * Feeds a RecyclerView with a header row at position 0 and then one row per theme in mItemList, or
 * with a single empty row when that list is empty. The header binds a search bar and four category
 * images loaded with Glide. Tapping the search bar opens the search screen. Tapping a category
 * image opens it with that category's tag. setCategories fills the category list and rebinds only
 * the header, while updatePackages rebinds every row. Theme rows reuse the base
 * ThemeItemViewHolder with hasHeader set, so their left/right padding parity accounts for the
 * header's slot.
 */
package com.welrovan.smart.android.theme.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.welrovan.smart.android.theme.R;
import com.welrovan.smart.android.theme.SearchThemeActivity;
import com.welrovan.smart.android.theme.ThemesCollectionActivity;
import com.welrovan.smart.android.theme.api.db.ThemeEntity;
import com.welrovan.smart.android.theme.utils.CatItem;

import java.util.ArrayList;

public class AllThemesAdapter extends BaseThemeAdapter {

    /**
     * Stays null until setCategories runs; after that it holds either exactly four categories or
     * none.
     */
    private ArrayList<CatItem> cItems;

    public AllThemesAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public int getItemViewType(int position) {
        // With no themes only one row exists, and it gets TYPE_EMPTY rather than TYPE_HEADER, so
        // the search header is not shown at all in that case.
        if (mItemList.size() == 0) {
            return TYPE_EMPTY;
        } else if (position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        if (mItemList.size() == 0) {
            return 1;
        } else {
            // One extra slot for the header: 10 themes give 11 rows, with theme i shown at
            // position i + 1.
            return mItemList.size() + 1;
        }
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent) {
        return new ThemeItemViewHolder(inflater.inflate(R.layout.adapter_item_theme, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the header gets the discover layout here; the empty and item types fall through to
        // the base class.
        if (viewType == TYPE_HEADER) {
                View v = inflater.inflate(R.layout.adapter_item_discover, parent, false);
                return new HeaderViewHolder(v);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (position > 0 && holder instanceof ThemeItemViewHolder) {
            ThemeItemViewHolder holderItem = (ThemeItemViewHolder) holder;
            // position - 1 skips the header, so position 1 binds mItemList.get(0).
            ThemeEntity themeItem = mItemList.get(position - 1);
            // hasHeader true shifts the parity used for padding, because the first theme sits at
            // odd position 1.
            holderItem.onBind(mActivity, themeItem, applied, true);
        } else if (position == 0 && holder instanceof HeaderViewHolder) {
            // The header needs exactly four categories to fill its four image slots; with fewer,
            // the category strip is hidden, and shown again once they arrive.
            if (cItems != null && cItems.size() >= 4) {
                holder.itemView.findViewById(R.id.hr_list).setVisibility(View.VISIBLE);
                ((HeaderViewHolder) holder).onBind(mActivity, cItems);
            } else holder.itemView.findViewById(R.id.hr_list).setVisibility(View.GONE);
        }
    }

    /**
     * list must not be null. A list shorter than four leaves cItems empty, which hides the strip
     * on the next header bind; a longer list is cut to its first four.
     */
    public void setCategories(ArrayList<CatItem> list) {
        cItems = new ArrayList<>();
        if (list.size() >= 4) {
            for (int i = 0; i < 4; i++) {
                cItems.add(list.get(i));
            }
        }
        notifyItemChanged(0);
    }

    @Override
    public void updatePackages() {
        notifyDataSetChanged();
    }

    /**
     * Within this adapter this nested class hides the base HeaderViewHolder, so the instanceof
     * check in onBindViewHolder never matches the empty row.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        private final View searchBar;
        /**
         * Image slots in order; the i-th category goes into ids[i], so onBind must get at most
         * four items.
         */
        private final int[] ids = new int[]{
                R.id.category_1, R.id.category_2, R.id.category_3, R.id.category_4
        };

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            searchBar = itemView.findViewById(R.id.adapter_search);
            // These names must match the pairs passed to makeSceneTransitionAnimation in the
            // search bar click; they are only set where shared element transitions exist (Lollipop
            // and later).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                searchBar.setTransitionName("search_bar");
                itemView.findViewById(R.id.im_search).setTransitionName("search_icon");
                itemView.findViewById(R.id.tv_search).setTransitionName("text");
            }
        }

        public void onBind(Activity activity, ArrayList<CatItem> items) {
            ((TextView) itemView.findViewById(R.id.tv_search)).setText(activity.getString(R.string.setting_title_search)
                    + " " + activity.getString(R.string.setting_title_theme));

            int i = 0;
            for (CatItem item : items) {
                ImageView img = itemView.findViewById(ids[i++]);
                // The corner radius of 16 is in pixels, and thumbnail(0.4f) first shows a copy at
                // 40% size.
                RequestOptions options = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(16));
                Glide.with(itemView.getContext()).load(item.getUrl()).apply(options).thumbnail(0.4f).into(img);
                // The tag goes in the "TAG" extra; no shared element transition is used for
                // category taps.
                img.setOnClickListener(v -> activity.startActivity(getSearchIntent(activity).putExtra("TAG", item.getTag())));
            }

            searchBar.setOnClickListener(v -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    activity.startActivity(getSearchIntent(activity),
                            ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                                    new Pair<>(v, "search_bar"),
                                    new Pair<>(itemView.findViewById(R.id.im_search), "search_icon"),
                                    new Pair<>(itemView.findViewById(R.id.tv_search), "text")).toBundle());
                } else activity.startActivity(getSearchIntent(activity));
            });
        }

    }

    /**
     * Lets ThemesCollectionActivity supply its own search intent; any other host gets a plain
     * intent for SearchThemeActivity.
     */
    static Intent getSearchIntent(Activity activity) {
        if (activity instanceof ThemesCollectionActivity)
            return ((ThemesCollectionActivity) activity).getSearchIntent();
        return new Intent(activity, SearchThemeActivity.class);
    }

}
