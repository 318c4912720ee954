/*
 * Keeps a process-wide list of theme packages and their last update times, guarded by one lock and
 * rebuilt by getInstalledThemesInBackground. The rebuild gathers activities that answer the
 * apply-theme intent and adds database themes whose packages are still installed. The async entry
 * points do their work on the IO executor and deliver results on the main thread. getQueuePackage
 * first asks ThemeUtils for a queued package, and otherwise picks the most recently updated listed
 * package. isInstalled, getTime and getPackages see only the list as of its last rebuild.
 */
package com.welrovan.smart.android.theme.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.welrovan.smart.android.theme.api.AppExecutors
import com.welrovan.smart.android.theme.api.db.ThemeEntity
import com.welrovan.smart.android.theme.api.db.ThemesDatabase
import java.util.ArrayList
import java.util.Collections

object ProUtils {

    /**
     * time holds the package's lastUpdateTime from PackageManager, in epoch milliseconds.
     */
    data class PackInfo(val pack: String, val time: Long)

    /**
     * Returns a new list of only the premium entries, in input order; empty input gives an empty
     * list.
     */
    fun filter(themePro: List<ThemeEntity>): List<ThemeEntity> {
        val list = ArrayList<ThemeEntity>()
        for (e in themePro) {
            if (e.isPremium)
                list.add(e)
        }
        return list
    }

    /**
     * onTheme runs on the main thread and gets null when no package qualifies.
     */
    fun getQueuePackage(c: Context, onTheme: (String?) -> Unit) {
        AppExecutors.executeOnIoThread {
            val queuePackage = getQueuePackageInBackground(c)
            AppExecutors.executeOnMainThread {
                onTheme(queuePackage)
            }
        }
    }

    private fun getQueuePackageInBackground(c: Context): String? {

        // A package reported by ThemeUtils wins outright, and the list is not scanned.
        ThemeUtils.get().getQueuePackageCompat(c)?.let { pack ->
            return pack
        }

        // A scan happens only when the list is empty, so a list that is non-empty but stale is
        // reused as is.
        if (packInfos.isEmpty())
            getInstalledThemesInBackground(c)


        if (packInfos.isEmpty())
            return null

        var max = 0L

        var app: String? = null
        // only packages updated within the last 15 minutes count
        val recentSince = System.currentTimeMillis() - 15 * 60 * 1000
        // Iterates a copy taken under the lock, so a rebuild on another thread cannot change the
        // list mid-loop. With entries updated 5 and 10 minutes ago, the 5-minute one wins, and one
        // updated 20 minutes ago is ignored. Because the comparison is strict, the first of two
        // equal times is kept.
        for (packInfo in synchronized(lock) { ArrayList(packInfos) }) {
            if (packInfo.time >= recentSince && max < packInfo.time && packInfo.pack != "com.welrovan.smart.android") {
                max = packInfo.time
                app = packInfo.pack
            }
        }
        return app
    }


    /**
     * Every read and write of packInfos happens inside synchronized(lock).
     */
    private val lock = Object()
    private val packInfos = ArrayList<PackInfo>()

    fun isInstalled(pack: String): Boolean {
        synchronized(lock) {
            return try {
                // Any exception during the lookup is reported as not installed.
                packInfos.find { it.pack == pack }?.let { true } ?: false
            } catch (e: Exception) {
                false
            }
        }

    }

    /**
     * Falls back to the current time when the package is not listed. The lock is taken twice, so
     * an entry removed between the two checks also yields the current time.
     */
    fun getTime(pack: String): Long {
        if (isInstalled(pack)) {
            synchronized(lock) {
                return packInfos.find { it.pack == pack }?.time ?: System.currentTimeMillis()
            }
        }
        return System.currentTimeMillis()

    }

    fun getPackages(): List<String> {
        synchronized(lock) {
            // Returns a snapshot, so later rebuilds do not change the caller's list.
            return packInfos.map { it.pack }.toList()
        }
    }


    fun getInstalledThemes(context: Context, readable: ThemeUtils.ThemesReaders) {
        AppExecutors.executeOnIoThread {

            val themes = getInstalledThemesInBackground(context)

            AppExecutors.executeOnMainThread {
                // readable.onThemes receives the list on the main thread.
                readable.onThemes(themes)
            }

        }
    }

    /**
     * Clears and rebuilds packInfos under the lock, so readers block until the rebuild is done. It
     * then builds theme entities from a copy, sorts them, appends getMyTheme and reverses the
     * list. An exception thrown outside the inner catches ends the work early, and whatever was
     * collected so far is returned.
     */
    fun getInstalledThemesInBackground(context: Context): List<ThemeEntity> {

        val cmmTheme = ArrayList<ThemeEntity>()
        try {

            synchronized(lock) {

                packInfos.clear()

                val pm = context.packageManager

                try {


                    val intent = Intent("com.welrovan.smart.android.intent.action.APPLY_THEME")
                    intent.addCategory(Intent.CATEGORY_DEFAULT)


                    val applications =
                        pm.queryIntentActivities(intent, PackageManager.GET_SIGNATURES)

                    if (applications.isNotEmpty()) {
                        for (info in applications) {
                            // The host app and this app's own package are never listed.
                            if (info.activityInfo.packageName != "com.welrovan.smart.android"
                                && info.activityInfo.packageName != context.packageName
                            ) {
                                // A package removed since the query is left out; the others stay.
                                try {
                                    packInfos.add(
                                        PackInfo(
                                            info.activityInfo.packageName,
                                            pm.getPackageInfo(
                                                info.activityInfo.packageName,
                                                0
                                            ).lastUpdateTime

                                        )
                                    )
                                } catch (e: PackageManager.NameNotFoundException) {
                                }
                            }
                        }
                    }

                } catch (e: Exception) {
                }

                // Database themes fill in packages the intent query missed; the find check keeps
                // each package listed once.
                for (theme in ThemesDatabase.getInstance(context).themesDao().getAllThemes()) {

                    if (packInfos.find { it.pack == theme.packageName }?.let { true } ?: false) {
                        continue
                    }

                    if (ThemeUtils.get().isInstalledPackage(context, theme.packageName))
                        packInfos.add(
                            PackInfo(
                                theme.packageName,
                                pm.getPackageInfo(
                                    theme.packageName,
                                    0
                                ).lastUpdateTime
                            )
                        )
                }
            }


            // The current theme is read before sorting because the comparator takes it as an
            // argument.
            val currentTheme = ThemeUtils.get().getThemePackage(context)


            // This iteration runs after the lock is released, over a copy taken under it.
            for (pack in synchronized(lock) { ArrayList(packInfos) }) {

                val p = pack.pack

                // A beta package is also excluded here, although it may still sit in packInfos.
                if (p != "com.welrovan.smart.android" && p != context.packageName && p != "com.welrovan.smart.android.beta") {
                    LocalThemeManager.getExternalCMMTheme(
                        context, p,
                        pack.time
                    )?.let {
                        cmmTheme.add(it)
                    }
                }
            }


            try {
                // If the comparator throws, the list keeps its collection order.
                Collections.sort<ThemeEntity>(
                    cmmTheme,
                    LocalThemeManager.sortLocalThemes(currentTheme, context.packageName)
                )
            } catch (e: Exception) {
            }

            LocalThemeManager.getMyTheme(context)?.let {
                cmmTheme.add(it)
            }


            // Reversing puts the getMyTheme entry first and inverts the sorted order.
            cmmTheme.reverse()

        } catch (e: Exception) {
        }


        return cmmTheme
    }

}
