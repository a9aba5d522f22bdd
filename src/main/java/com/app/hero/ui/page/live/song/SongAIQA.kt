package com.app.hero.ui.page.live.song

import aiqa.AiqaSwitch
import com.app.hero.model.SongItem
import config.AiqaConfig
import download.ResourceDownloader
import kotlinx.coroutines.CoroutineScope

/**
 * An AI Q&A song (song type 8): the game page the room plays in place of a song. [start] checks
 * the game may run and fetches its page package ahead of time.
 */
class SongAIQA(
    val id: String,
    override val questionWebZipUrl: String? = null,
    override val questionWebZipVersion: Int = 0,
) : SongItem {
    override val songId: String get() = id
    override val songName: String get() = ""
    override val songArtist: String get() = ""
    override val songType: Int get() = SONG_TYPE
    override val lrcType: Int get() = 0
    override val ytVideoId: String get() = ""
    override val ytOffset: Float get() = 0f
    override val ytBackup: Int get() = 0
    override val recommend: String? get() = null
    override val showTime: Boolean get() = false

    /**
     * Throws when the game can't start: games are off, the song has no id or page package, or the
     * package can't be downloaded into [AiqaConfig.cacheDir].
     */
    suspend fun start(scope: CoroutineScope, config: AiqaConfig) {
        check(config.isAiqaEnabled && AiqaSwitch.isEnabled()) { "AI Q&A games are off" }
        require(id.isNotEmpty()) { "no song id" }
        val url = questionWebZipUrl?.takeIf { it.isNotBlank() } ?: throw IllegalArgumentException("song $id has no game page")
        when (val result = ResourceDownloader.download(url, config.cacheDir)) {
            is ResourceDownloader.Result.Failure -> throw IllegalStateException("game page of song $id: ${result.error.message}", result.error)
            is ResourceDownloader.Result.Success -> Unit
        }
    }

    companion object {
        /** The song type of AI Q&A songs. */
        const val SONG_TYPE = 8
    }
}
