package com.app.hero.ui.page.live.utils

import androidx.lifecycle.r_2

interface PlaybackSource : r_2{
    val currentTime: Float?
    val surface: PlayerSurface
}
