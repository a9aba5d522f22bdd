package com.app.hero.ui.page.live

import com.app.hero.ui.page.live.song.SongAIQA
import request.SongRequest

object SongAiqaProvider {
    /** The AI Q&A game of the requested song. */
    @JvmStatic
    fun obtain(request: SongRequest): SongAIQA =
        SongAIQA(request.songId, request.questionWebZipUrl, request.questionWebZipVersion)
}
