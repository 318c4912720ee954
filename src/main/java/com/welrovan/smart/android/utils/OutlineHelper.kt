/*
 * Forwards elevation reads for three ConstraintLayout helper classes, and outline invalidation,
 * outline provider and clip-to-outline setters for four ConstraintLayout utility widgets. There is
 * one overload per class, and @JvmStatic lets Java code call each one as a static method. Nothing
 * is cached, and each call goes straight to the view.
 */
package com.welrovan.smart.android.utils

import android.view.ViewOutlineProvider
import androidx.constraintlayout.helper.widget.Layer
import androidx.constraintlayout.utils.widget.ImageFilterButton
import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.constraintlayout.utils.widget.MotionButton
import androidx.constraintlayout.utils.widget.MotionLabel
import androidx.constraintlayout.widget.ConstraintHelper
import androidx.constraintlayout.widget.VirtualLayout

object OutlineHelper {

    @JvmStatic
    fun getElevation(helper: Layer): Float {
        return helper.elevation
    }

    /**
     * Layer and VirtualLayout both extend ConstraintHelper, so their own overloads win when the
     * argument's static type is one of them. This overload covers any other helper.
     */
    @JvmStatic
    fun getElevation(helper: ConstraintHelper): Float {
        return helper.elevation
    }

    @JvmStatic
    fun getElevation(helper: VirtualLayout): Float {
        return helper.elevation
    }

    /**
     * Makes the view ask its outline provider for a fresh outline, so the clip and the shadow
     * follow a changed shape.
     */
    @JvmStatic
    fun invalidateOutline(view: ImageFilterButton) {
        view.invalidateOutline()
    }

    @JvmStatic
    fun setOutlineProvider(view: ImageFilterButton, provider: ViewOutlineProvider?) {
        view.outlineProvider = provider
    }

    /**
     * Clipping follows the outline only when a provider is set and the outline it builds can clip.
     */
    @JvmStatic
    fun setClipToOutline(view: ImageFilterButton, clipToOutline: Boolean) {
        view.clipToOutline = clipToOutline
    }

    @JvmStatic
    fun invalidateOutline(view: ImageFilterView) {
        view.invalidateOutline()
    }

    @JvmStatic
    fun setOutlineProvider(view: ImageFilterView, provider: ViewOutlineProvider?) {
        view.outlineProvider = provider
    }

    @JvmStatic
    fun setClipToOutline(view: ImageFilterView, clipToOutline: Boolean) {
        view.clipToOutline = clipToOutline
    }

    @JvmStatic
    fun invalidateOutline(view: MotionButton) {
        view.invalidateOutline()
    }

    @JvmStatic
    fun setOutlineProvider(view: MotionButton, provider: ViewOutlineProvider?) {
        view.outlineProvider = provider
    }

    @JvmStatic
    fun setClipToOutline(view: MotionButton, clipToOutline: Boolean) {
        view.clipToOutline = clipToOutline
    }


    @JvmStatic
    fun invalidateOutline(view: MotionLabel) {
        view.invalidateOutline()
    }

    @JvmStatic
    fun setOutlineProvider(view: MotionLabel, provider: ViewOutlineProvider?) {
        view.outlineProvider = provider
    }

    @JvmStatic
    fun setClipToOutline(view: MotionLabel, clipToOutline: Boolean) {
        view.clipToOutline = clipToOutline
    }


}
