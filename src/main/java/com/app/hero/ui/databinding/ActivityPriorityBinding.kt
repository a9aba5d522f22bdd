/*
 * Finds the priority screen's title and list container in a freshly inflated layout and keeps them
 * as fields beside the root.
 */
package com.app.hero.ui.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.app.hero.ui.R

/** View binding of layout/activity_priority.xml. */
class ActivityPriorityBinding private constructor(private val rootView: View) : ViewBinding {
    /**
     * The !! makes a missing id fail here, at construction, rather than later on first use.
     */
    val title: TextView = rootView.findViewById<TextView>(R.id.priority_title)!!
    val list: LinearLayout = rootView.findViewById<LinearLayout>(R.id.priority_list)!!

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityPriorityBinding =
            ActivityPriorityBinding(inflater.inflate(R.layout.activity_priority, null, false))
    }
}
