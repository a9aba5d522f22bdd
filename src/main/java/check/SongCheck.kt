package check

import com.app.hero.model.LiveSong
import request.SongRequest

/** A song to check before it is sung: can its AI Q&A game start? */
data class SongCheck(
    override val songId: String,
    override val questionWebZipUrl: String? = null,
    override val questionWebZipVersion: Int = 0,
) : SongRequest {
    constructor(song: LiveSong) : this(song.songId, song.questionWebZipUrl, song.questionWebZipVersion)
}
