package com.app.hero.ui.page.live.utils

/** How the host's background music goes on when a track ends. */
enum class LoopMode {
    /** Play the playlist in order, from the start again after the last one. */
    List,
    /** Repeat the current track. */
    Single,
    /** Play a random other track. */
    Random,
}
