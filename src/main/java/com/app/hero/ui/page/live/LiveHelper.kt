package com.app.hero.ui.page.live

import com.app.hero.model.LiveSong
import util.FilePaths
import java.io.File

object LiveHelper {
    /** Path of [song]'s lyric file: `<files>/lyric/<songId>.lrc`. */
    @JvmStatic
    fun lyricPath(song: LiveSong): String = File(FilePaths.lyricDir, "${song.songId}.lrc").path
}
