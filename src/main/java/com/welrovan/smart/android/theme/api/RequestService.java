/*
 * Declares the theme catalogue requests and the nested listener interfaces each one reports back
 * through, since every method returns void. The requests cover full loads, per-tag loads, a single
 * theme by id and two kinds of search. Each call takes an Android Context alongside its listener.
 */
package com.welrovan.smart.android.theme.api;

import android.content.Context;

import com.welrovan.smart.android.theme.api.db.ThemeEntity;
import com.welrovan.smart.android.theme.utils.AppModel;
import com.welrovan.smart.android.theme.utils.CatItem;

import java.util.ArrayList;
import java.util.List;

public interface RequestService {

    interface IThemesLoadListener {
        void onResult(List<ThemeEntity> themeEntities);
    }

    interface IThemeSyncListener {
        void setResult(final AppModel result, ArrayList<CatItem> catItems, boolean finish);
        /**
         * The error path still hands over a list of themes alongside the message.
         */
        void onError(String error,List<ThemeEntity> installedThemes);
    }

    interface ThemeLoader {
        void onThemeLoaded(List<ThemeEntity> themeEntities);
    }

    interface IOnResponseListener {
        void onLoadingFinish(boolean ok);
    }

    interface ITagsLoadListener {
        void onResult(List<String> tagsList, List<String> screensList);
    }


    void loadThemes(final Context context, final IOnResponseListener listener);

    void loadTags(final Context context, final ITagsLoadListener listener);

    void loadTheme(final Context context, final int themeId, final IThemesLoadListener listener);

    void loadThemesOfTag(final Context context,final String tag, final IThemesLoadListener listener);

    /**
     * Differs from the other loadThemes only in listener type, so passing a bare null listener
     * will not compile without a cast.
     */
    void loadThemes(final Context context, IThemeSyncListener listener);

    void searchTheme(Context context, String query, IThemesLoadListener listener);

    void searchThemeByName(Context context, String name, IThemesLoadListener listener);
}
