/*
 * Each function takes a launcher view, the launcher activity or the notification listener service
 * as its first argument, and either reads or writes one framework property or calls one framework
 * method on it, returning any result unchanged. The two floating action button classes get the
 * same set of elevation, state-list animator, outline provider and clip-to-outline overloads, so
 * the class is chosen by the argument's static type at compile time. @JvmStatic lets Java code
 * call every function as a static method. No state is kept between calls.
 */
package com.welrovan.smart.android.utils

import android.animation.StateListAnimator
import android.content.Context
import android.content.pm.PackageManager
import android.service.notification.StatusBarNotification
import android.view.ViewOutlineProvider
import com.welrovan.smart.android.Launcher
import com.welrovan.smart.android.news.FloatingActionButton
import com.welrovan.smart.android.screenlock.NLService

/**
 * Static forwarders for launcher views and the notification listener service, grouped by the
 * argument's class.
 */
object FrameworkForwarders {

    @JvmStatic
    fun getElevation(fab: FloatingActionButton): Float {
        return fab.elevation
    }

    /**
     * Same read as the overload above, bound when the argument's static type is the theme
     * package's button.
     */
    @JvmStatic
    fun getElevation(fab: com.welrovan.smart.android.theme.view.FloatingActionButton): Float {
        return fab.elevation
    }

    @JvmStatic
    fun getAppContext(nlService: NLService): Context {
        return nlService.applicationContext
    }

    @JvmStatic
    fun getPackageManager(nlService: NLService): PackageManager {
        return nlService.packageManager
    }

    @JvmStatic
    fun getPackageName(nlService: NLService): String {
        return nlService.packageName
    }


    /**
     * The !! throws NullPointerException when perm is null, before any request is made, while the
     * array's elements themselves may still be null.
     */
    @JvmStatic
    fun requestPermissions(launcher: Launcher, perm: Array<String?>?, code: Int) {
        launcher.requestPermissions(perm!!, code)
    }

    @JvmStatic
    fun setElevation(fab: FloatingActionButton, elevation: Float) {
        fab.elevation = elevation
    }

    @JvmStatic
    fun setStateListAnimator(fab: FloatingActionButton, stateListAnim: StateListAnimator?) {
        fab.stateListAnimator = stateListAnim
    }

    @JvmStatic
    fun setOutlineProvider(fab: FloatingActionButton, provider: ViewOutlineProvider?) {
        fab.outlineProvider = provider
    }

    @JvmStatic
    fun setClipToOutline(fab: FloatingActionButton, clipToOutline: Boolean) {
        fab.clipToOutline = clipToOutline
    }

    @JvmStatic
    fun cancelAllNotifications(nlService: NLService) {
        nlService.cancelAllNotifications()
    }

    @JvmStatic
    fun cancelNotification(nlService: NLService, pkg: String?) {
        // The single string goes to the one-argument cancelNotification, which in
        // NotificationListenerService picks a notification by its key.
        nlService.cancelNotification(pkg)
    }

    @JvmStatic
    fun cancelNotificationWithTag(nlService: NLService, pkg: String?, tag: String?, id: Int) {
        // Package, tag and id together select one notification posted by that package.
        nlService.cancelNotification(pkg, tag, id)
    }

    @JvmStatic
    fun setElevation(fab: com.welrovan.smart.android.theme.view.FloatingActionButton, elevation: Float) {
        fab.elevation = elevation
    }

    @JvmStatic
    fun setStateListAnimator(fab: com.welrovan.smart.android.theme.view.FloatingActionButton, stateListAnim: StateListAnimator?) {
        fab.stateListAnimator = stateListAnim
    }

    @JvmStatic
    fun setOutlineProvider(fab: com.welrovan.smart.android.theme.view.FloatingActionButton, provider: ViewOutlineProvider?) {
        fab.outlineProvider = provider
    }

    @JvmStatic
    fun setClipToOutline(fab: com.welrovan.smart.android.theme.view.FloatingActionButton, clipToOutline: Boolean) {
        fab.clipToOutline = clipToOutline
    }

    /**
     * Null while the listener is not connected. Entries are typed nullable, so callers must check
     * each one before use.
     */
    @JvmStatic
    fun getActiveNotifications(nlService: NLService): Array<StatusBarNotification?>? {
        return nlService.activeNotifications
    }

}
