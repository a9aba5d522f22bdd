// Stand-in for the native audio module (com.mir.kaudio): the headset state and its listeners.
// setHeadSetOn() is where a plug/unplug (or a test) changes the state; listeners hear every change.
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
