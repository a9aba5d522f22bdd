/*
 * Finds the live room screen's five text views on a FrameLayout root right after inflation and
 * keeps them as fields for the screen to fill in.
 */
package com.app.hero.ui.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.app.hero.ui.R

/** View binding of layout/activity_live.xml (the live room screen). */
class ActivityLiveBinding private constructor(private val rootView: FrameLayout) : ViewBinding {
    /**
     * Every lookup uses !!, so a missing id makes construction fail with a NullPointerException
     * before the screen can use any field.
     */
    val roomName: TextView = rootView.findViewById<TextView>(R.id.live_room_name)!!
    val notice: TextView = rootView.findViewById<TextView>(R.id.live_notice)!!
    val audienceCount: TextView = rootView.findViewById<TextView>(R.id.live_audience_count)!!
    val users: TextView = rootView.findViewById<TextView>(R.id.live_users)!!
    val toast: TextView = rootView.findViewById<TextView>(R.id.live_toast)!!

    override fun getRoot(): View = rootView

    companion object {
        /**
         * The cast throws a ClassCastException if the layout's root element is not a FrameLayout;
         * the view is inflated unattached, with no parent.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityLiveBinding =
            ActivityLiveBinding(inflater.inflate(R.layout.activity_live, null, false) as FrameLayout)
    }
}
