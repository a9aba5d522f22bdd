package com.app.hero.ui.page.live.utils

import com.app.hero.model.LiveSong

/**
 * What the specify-sing setup shows: the song this user was asked to sing, an error tip (shown as
 * a plain dialog instead of the countdown) and the seconds left before the room is left.
 */
data class SpecifySingViewState(
    val liveSong: LiveSong,
    val errorTips: String? = null,
    val remainTime: Int = 0,
)
