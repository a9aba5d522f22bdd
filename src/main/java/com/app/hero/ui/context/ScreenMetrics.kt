package com.app.hero.ui.context

import android.content.res.Resources

/** The screen's size in pixels. */
object ScreenMetrics {
    /** Screen width in pixels. */
    val screenWidth: Int
        get() = Resources.getSystem().displayMetrics.widthPixels
}
