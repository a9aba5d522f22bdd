// Stand-in for the native audio module (com.mir.kaudio): the headset state and its listeners.
package com.mir.kaudio

import java.util.concurrent.CopyOnWriteArraySet

object KAudio {
    fun interface HeadSetStateListener {
        fun onHeadSetStateChanged(on: Boolean)
    }

    private val listeners = CopyOnWriteArraySet<HeadSetStateListener>()

    @Volatile
    private var headSetOn = false

    @JvmStatic
    fun isHeadSetOn(): Boolean = headSetOn

    /** A headset is plugged in ([on]) or out, as the device reports it: a change reaches the listeners. */
    @JvmStatic
    fun setHeadSetOn(on: Boolean) {
        if (headSetOn == on) return
        headSetOn = on
        listeners.forEach { it.onHeadSetStateChanged(on) }
    }

    @JvmStatic
    fun addHeadSetStateListener(listener: HeadSetStateListener) {
        listeners.add(listener)
    }

    @JvmStatic
    fun removeHeadSetStateListener(listener: HeadSetStateListener) {
        listeners.remove(listener)
    }
}
