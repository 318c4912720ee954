/*
 * Backs the theme detail screen: position 0 is a header for one selected theme, and later rows
 * list other themes from mItemList. The header shows the theme's screenshots in a ViewPager inside
 * a coverflow PagerContainer, plus the download count, the rating and one action button that opens
 * the store page, applies the theme, or sends the user to the launcher page. A Handler runnable
 * auto-scrolls the pager back and forth every two seconds. The loop ends when scrollStep is 0 or
 * the header leaves the window, and restarts when the header is attached or rebound. The adapter
 * records the selected page in itemPos so a rebind can restore it. setTheme, setPosition and
 * disable each rebind only position 0.
 */
package com.welrovan.smart.android.theme.adapter;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.welrovan.smart.android.theme.BaseThemeDetailActivity;
import com.welrovan.smart.android.theme.R;
import com.welrovan.smart.android.theme.ThemesCollectionActivity;
import com.welrovan.smart.android.theme.api.db.ThemeEntity;
import com.welrovan.smart.android.theme.image.ThemeAssetUri;
import com.welrovan.smart.android.theme.utils.AppModel;
import com.welrovan.smart.android.theme.utils.ThemeUtils;
import com.welrovan.smart.android.theme.widget.FullImageView;

import java.util.List;

import me.crosswall.lib.coverflow.core.PagerContainer;
import me.crosswall.lib.coverflow.core.Utils;

public class DetailsThemesAdapter extends BaseThemeAdapter {

    /**
     * Null until setTheme; until then the header binds nothing.
     */
    private ThemeEntity mTheme;
    private AppModel appModel;
    /**
     * disable marks that a screenshot was tapped; changed asks the next header bind to stop the
     * auto-scroll.
     */
    private boolean disable = false;
    private boolean changed = false;
    /**
     * Last selected screenshot page, written by the pager listener and setPosition and restored on
     * each header bind.
     */
    private int itemPos = 0;

    public DetailsThemesAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public int getItemViewType(int position) {
        int size = mItemList.size();
        // Position 0 is always the header, so with an empty list the single row is the header
        // itself.
        return (position == 0) ? TYPE_HEADER : (size == 0) ? TYPE_EMPTY : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        if (mItemList.size() == 0) {
            return 1;
        } else {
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
        if (viewType == TYPE_HEADER) {
                View v = inflater.inflate(R.layout.adapter_item_detail, parent, false);
                return new HeaderViewHolder(v);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (position > 0 && holder instanceof ThemeItemViewHolder) {
            ThemeItemViewHolder holderItem = (ThemeItemViewHolder) holder;
            ThemeEntity themeItem = mItemList.get(position - 1);
            holderItem.onBind(mActivity, themeItem, applied, true);
        } else if (position == 0 && holder instanceof HeaderViewHolder) {
            // The header stays blank until setTheme supplies a theme.
            if (mTheme != null) {
                HeaderViewHolder holderHeader = (HeaderViewHolder) holder;
                holderHeader.onBind(this, mTheme, appModel);
                // onBind installs a fresh PromoPager, so the saved page is set again here without
                // animation.
                holderHeader.mViewPagerTop.setCurrentItem(itemPos, false);
                // After disable(), the next header bind stops auto-scroll once by clearing
                // scrollStep; changed makes it happen only one time.
                if (disable && changed) {
                    // onBind has just set scrollStep to 1 and posted the runnable; zeroing it now
                    // makes that pending run return without reposting.
                    holderHeader.scrollStep = 0;
                    changed = false;
                }
            }
        }
    }

    /**
     * Rebinds only the header, which then shows the new theme and rebuilds its pager.
     */
    public void setTheme(ThemeEntity theme, AppModel appModel) {
        mTheme = theme;
        this.appModel = appModel;
        notifyItemChanged(0);
    }

    /**
     * Repeated calls do nothing; the first one rebinds the header so the stop takes effect.
     */
    public void disable() {
        if (disable) return;
        disable = true;
        changed = true;
        notifyItemChanged(0);
    }

    @Override
    public void updatePackages() {
        notifyDataSetChanged();
    }

    /**
     * Rebinds the header so the pager jumps to this page.
     */
    public void setPosition(int position) {
        itemPos = position;
        notifyItemChanged(0);
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        /**
         * Assigned from the container on each bind; it is null before the first bind, when the
         * runnable returns early because scrollStep is still 0.
         */
        private ViewPager mViewPagerTop;
        private final TextView tvDownload;
        private final TextView tvRating;
        ////////////////////////////////////////////_____AutoPlay Viewpager_________////////////////////
        final PagerContainer container;
        /**
         * Direction of auto-scroll: 1 forward, -1 backward, 0 stopped.
         */
        int scrollStep = 0;
        private final RatingBar ratingBar;
        private ViewPager.OnPageChangeListener pageListener;

        /**
         * Created with the thread's looper when the holder is built, so the runnable runs on that
         * thread.
         */
        private final Handler mHandler = new Handler();
        private final Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                // The runnable ends without reposting once scrollStep is 0 or the header has left
                // the window (recycled or the screen closed), so the loop stops.
                if (scrollStep == 0 || !itemView.isAttachedToWindow()) return;
                PagerAdapter adapter = mViewPagerTop.getAdapter();
                int currentItem;
                int itemCount = adapter.getCount();
                if (itemCount == 0) return;
                currentItem = mViewPagerTop.getCurrentItem();
                // Bounces at the ends: with 3 pages it goes 0, 1, 2, then the step flips to -1 for
                // 1, 0, then back to 1.
                if (currentItem >= itemCount - 1) {
                    scrollStep = -1;
                } else if (currentItem == 0) {
                    scrollStep = 1;
                }
                currentItem += scrollStep;
                mViewPagerTop.setCurrentItem(currentItem % itemCount, true);
                mHandler.postDelayed(this, 2000);
            }
        };

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            tvDownload = itemView.findViewById(R.id.item_theme_downloads);
            tvRating = itemView.findViewById(R.id.item_theme_rating);
            ratingBar = itemView.findViewById(R.id.item_theme_ratingbar);
            container = itemView.findViewById(R.id.pc_themes_detail);
            ((LayerDrawable) ratingBar.getProgressDrawable()).getDrawable(2).setColorFilter(0xFF009BD3, PorterDuff.Mode.SRC_ATOP);
            // The auto-scroll starts again when the header comes back to the window.
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // Removing first keeps a second loop from running alongside the first one and
                    // doubling the scroll speed.
                    mHandler.removeCallbacks(mRunnable);
                    mHandler.postDelayed(mRunnable, 2000);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    mHandler.removeCallbacks(mRunnable);
                }
            });
        }

        public void onBind(final DetailsThemesAdapter adapter, final ThemeEntity theme, final AppModel appModel) {

            mViewPagerTop = container.getViewPager();
            // 1.688 is taken as the default ratio; any other ratio sets the container height to
            // ratio × 160 dp, for example 2.0 gives 320 dp.
            if (theme.getRatio() != 1.688) {
                int value = (int) (theme.getRatio() * 160);
                ViewGroup.LayoutParams params = container.getLayoutParams();
                params.height = Utils.dpToPx(adapter.mActivity.getResources(), value);
            }
            // A zero download count hides the label instead of showing "0+".
            if (theme.getDownloads() == 0) tvDownload.setVisibility(View.INVISIBLE);
            else tvDownload.setText(theme.getDownloads() + "+");
            double rate = theme.getRating();
            // One decimal in the default locale, for example a rating of 4.46 shows "4.5".
            tvRating.setText(String.format("%.1f", rate));
            ratingBar.setRating((float) rate);
            // The header must be hosted by a BaseThemeDetailActivity, or this cast fails.
            BaseThemeDetailActivity context = (BaseThemeDetailActivity) itemView.getContext();
            mViewPagerTop.setAdapter(new PromoPager(context, theme));
            mViewPagerTop.setClipChildren(true);
            // Keeping every page alive means no screenshot is re-inflated or reloaded while the
            // pager auto-scrolls.
            mViewPagerTop.setOffscreenPageLimit(mViewPagerTop.getAdapter().getCount());
            // The old listener is removed first so rebinding does not stack listeners on the same
            // pager.
            if (pageListener != null) mViewPagerTop.removeOnPageChangeListener(pageListener);
            mViewPagerTop.addOnPageChangeListener(pageListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    adapter.itemPos = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // Any tap on a page of the container stops the auto-scroll through disable.
            container.setPageItemClickListener(adapter::disable);

            Button button = itemView.findViewById(R.id.item_btn);
            // True means the button opens the store page (to download, or to update when the
            // theme's version is newer than the installed one's); false means apply.
            boolean downloadState = false;
            if (theme.isInstalled()) {
                if (theme.getVersion() > ThemeUtils.get().getVersionCode(context.getApplicationContext(), theme.getPackageName())) {
                    button.setText(R.string.btn_update_theme);
                    downloadState = true;
                } else button.setText(R.string.btn_apply_theme);
            } else {
                button.setText(R.string.btn_download_now);
                downloadState = true;
            }
            final boolean finalDownloadState = downloadState;
            button.setOnClickListener(view -> {
                // Without the launcher installed, every tap goes to the launcher page regardless
                // of state.
                if (!ThemeUtils.get().isLauncherInstalled(context)) {
                    ThemeUtils.openLauncherPage(context, appModel);
                } else {
                    if (finalDownloadState) {
                        ThemeUtils.openThemePage(context, theme);
                    } else try {
                        // If applying throws, the theme's own package is launched instead; if that
                        // also throws, the tap does nothing.
                        ThemeUtils.applyTheme(context, theme.getPackageName());
                    } catch (Exception e) {
                        try {
                            context.startActivity(context.getPackageManager().getLaunchIntentForPackage(theme.getPackageName()));
                        } catch (Exception ex) { /*ignore*/ }
                    }
                }
            });
            // Starts a forward scroll two seconds after each bind, replacing any pending run.
            scrollStep = 1;
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, 2000);
        }

    }

    /**
     * One page per screenshot path in the theme's screens list.
     */
    private static class PromoPager extends PagerAdapter {

        private final BaseThemeDetailActivity activity;
        private final ThemeEntity themePojo;
        List<String> screens;
        private final LayoutInflater mInflater;

        PromoPager(BaseThemeDetailActivity activity, ThemeEntity themePojo) {
            this.activity = activity;
            this.themePojo = themePojo;
            this.screens = themePojo.getScreens();
            mInflater = activity.getLayoutInflater();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup collection, final int position) {
            View layout = mInflater.inflate(R.layout.item_pager_full_item, collection, false);
            FullImageView image = layout.findViewById(R.id.image);
            if (themePojo.getRatio() != 1.6388) image.updateRatio(themePojo.getRatio());
            // Local themes load each screenshot through a ThemeAssetUri built from the package
            // name and path; others load the path string as given.
            Glide.with(activity.getApplicationContext())
                    .load(themePojo.isLocal() ? new ThemeAssetUri(themePojo.getPackageName(), screens.get(position)) : screens.get(position))
                    .placeholder(ThemesCollectionActivity.isDark ? R.drawable.empty_screen_dark : R.drawable.empty_screen)
                    .into(image);
            // A tap passes the page index to the detail activity.
            layout.setOnClickListener(v -> activity.onItemSelected(position));
            // The page adds itself to the container and is returned as its own key, which is why
            // isViewFromObject compares identity.
            collection.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return screens.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

    }
}
