package com.app.hero.ui.page.live.utils

import com.app.hero.model.LiveSong
import com.app.hero.model.MicRole
import lyric.LyricLine

/**
 * The room's current song as the page shows it: the queued song with its singer's stage data,
 * its lyric lines, the player surface (video songs) and the current user's role in it.
 */
interface LiveCurrentSong : LiveSong {
    val lyric: List<LyricLine>

    val webPlayer: PlayerSurface?

    /** The current user's role in this song. */
    val role: MicRole

    /** The singer's stage background animation; the compere's when the host sings. */
    val stageBgAnimId: Int
    val compereStageBgAnimId: Int
}
