/*
 * Basic player commands: load a path, ask whether it is playing, and toggle mute and pause.
 */
package com.app.hero.ui.page.live.utils

interface PlayerControls {
    fun load(path: String)
    fun isPlaying(): Boolean
    fun setMuted(muted: Boolean)
    fun setPaused(paused: Boolean)
}
