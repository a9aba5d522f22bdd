// Stand-in for the native audio module (com.mir.kaudio): the headset state and its listeners.
package com.mir.kaudio

import java.util.concurrent.CopyOnWriteArraySet

object KAudio {
    fun interface HeadSetStateListener {
        fun onHeadSetStateChanged(on: Boolean)
    }

    private val listeners = CopyOnWriteArraySet<HeadSetStateListener>()

    @JvmStatic
    fun isHeadSetOn(): Boolean = false

    @JvmStatic
    fun addHeadSetStateListener(listener: HeadSetStateListener) {
        listeners.add(listener)
    }

    @JvmStatic
    fun removeHeadSetStateListener(listener: HeadSetStateListener) {
        listeners.remove(listener)
    }
}
