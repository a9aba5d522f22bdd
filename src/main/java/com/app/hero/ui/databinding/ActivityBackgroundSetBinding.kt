/*
 * Finds the background-setting screen's three views once, while the binding is built from a
 * freshly inflated layout, and exposes them as fields next to the root that getRoot returns.
 */
package com.app.hero.ui.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.app.hero.ui.R

/** View binding of layout/activity_background_set.xml. */
class ActivityBackgroundSetBinding private constructor(private val rootView: View) : ViewBinding {
    /**
     * Each lookup ends in !!, so a layout that lacks one of these ids makes the constructor throw
     * a NullPointerException.
     */
    val current: TextView = rootView.findViewById<TextView>(R.id.bg_current)!!
    val input: EditText = rootView.findViewById<EditText>(R.id.bg_input)!!
    val apply: Button = rootView.findViewById<Button>(R.id.bg_apply)!!

    override fun getRoot(): View = rootView

    companion object {
        /**
         * Inflates with no parent and without attaching, so the caller still has to set the root
         * as the content view.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityBackgroundSetBinding =
            ActivityBackgroundSetBinding(inflater.inflate(R.layout.activity_background_set, null, false))
    }
}
