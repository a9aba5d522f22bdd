package songs

import com.app.hero.model.LiveSong
import com.app.hero.model.SongInfo

object SongChecks {
    /**
     * Songs left out of lyric dumps: those without lyrics to share (compere and AI Q&A rounds)
     * and entries without a real song id.
     */
    @JvmStatic
    fun isExcluded(song: LiveSong): Boolean =
        song.info != SongInfo.Normal || (song.songId.toLongOrNull() ?: 0L) <= 0L
}
