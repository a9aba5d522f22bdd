package com.app.hero.ui.page.live.utils

import com.app.hero.ui.page.live.SongAiqaProvider
import com.app.hero.ui.page.live.song.SongAIQA
import config.AiqaConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import request.SongRequest

internal class SongAiqaCoroutine(
    private val onResult: (Boolean) -> Unit,
    private val request: SongRequest,
    private val config: AiqaConfig,
) {
    /**
     * runCatching also catches CancellationException, so a cancelled start reports false instead
     * of rethrowing.
     */
    suspend fun run() = coroutineScope { invoke() }

    suspend operator fun CoroutineScope.invoke() {
        // reports whether the start completed without throwing
        runCatching {
            val songAiqa: SongAIQA = SongAiqaProvider.obtain(request)
            // Work songAiqa launches here ends with the caller's scope.
            songAiqa.start(this@invoke, config)
        }.let { onResult(it.isSuccess) }
    }
}
