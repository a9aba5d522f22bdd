package com.app.hero.model

import com.mir.mp3code.ChannelStrategy

/** Rules about how a queued song is played. */
object SongRules {
    /** A hidden song is a backup song: it is played without its video. */
    @JvmStatic
    fun isHidden(song: LiveSong): Boolean = song.backUpsSong == 1

    /** The channel strategy for the song's track type (1 = left, 2 = right, else both). */
    @JvmStatic
    fun channelStrategyOf(strategies: ChannelStrategy.Companion, trackType: Int?): ChannelStrategy =
        strategies.of(trackType)
}
