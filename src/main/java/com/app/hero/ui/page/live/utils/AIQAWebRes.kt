package com.app.hero.ui.page.live.utils

import com.app.hero.model.LiveSong
import com.app.hero.repository.RemoteRepository
import okhttp3.RequestBody
import okhttp3.ResponseBody

/**
 * A web game page: where its package (a zip holding [index].html) comes from and is unpacked, and
 * the pages shown while it loads or when it can't be had.
 */
sealed interface AIQAWebRes {
    /** Cache folder (under the app's cache) the package is unpacked in. */
    val cacheDir: String

    /** URL of the package zip. */
    val resource: String

    /** Name of the package (zip file and folder name). */
    val resourceName: String

    /** Base name of the start page inside the package. */
    val index: String

    val loadingUrl: String
    val fallbackUrl: String

    /** The game of an AI Q&A room song; it is that song too (the page is told about it). */
    class Game(private val song: LiveSong) : AIQAWebRes, LiveSong by song {
        override val cacheDir: String get() = "aiqa"
        override val resource: String get() = song.questionWebZipUrl ?: ""
        override val resourceName: String get() = "game_${song.songId}_${song.questionWebZipVersion}"
        override val index: String get() = "index"
        override val loadingUrl: String get() = LOADING_URL
        override val fallbackUrl: String get() = FALLBACK_URL
    }

    companion object {
        const val LOADING_URL = "about:blank"
        const val FALLBACK_URL =
            "data:text/html;charset=utf-8,%3Chtml%3E%3Cbody%3EThe%20game%20could%20not%20be%20loaded.%3C%2Fbody%3E%3C%2Fhtml%3E"
    }
}

/**
 * The page's HTTP proxy request: POST [body] to [url] (a full URL or an API path), or GET with the
 * body as the `data` parameter. The caller reads and closes the answer.
 */
internal suspend fun RoomUserRepository.httpRequest(url: String, body: RequestBody, isPost: Boolean): Result<ResponseBody> =
    runCatching {
        val api = RemoteRepository.getInstance().apiService()
        if (isPost) api.post(url, body) else api.get(url, body)
    }
