/*
 * Lists theme entries in a RecyclerView using the adapter_item_theme layout, with one empty-state
 * row when the list is empty. Binding is left to ThemeItemViewHolder.onBind, which receives the
 * activity, the entity and the inherited applied value. updatePackages only redraws the existing
 * items.
 */
package com.welrovan.smart.android.theme.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welrovan.smart.android.theme.R;
import com.welrovan.smart.android.theme.api.db.ThemeEntity;

public class ThemesAdapter
        extends
        BaseThemeAdapter {
    public ThemesAdapter(Activity activity) {
        super(activity);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent) {
        return new ThemeItemViewHolder(inflater.inflate(R.layout.adapter_item_theme, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        if (mItemList.size() == 0) {
            return TYPE_EMPTY;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        // Returns 1 for an empty list so the TYPE_EMPTY row from getItemViewType appears.
        return mItemList.size() == 0 ? 1 : mItemList.size();
    }

    @Override
    public void updatePackages() {
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ThemeItemViewHolder) {
            ThemeItemViewHolder mHolder = (ThemeItemViewHolder) holder;
            ThemeEntity themeEntity = mItemList.get(position);
            mHolder.onBind(mActivity, themeEntity, applied);
        }
    }

}
