/*
 * Builds a MicSeat for a live room: each call returns a new BgMusicPlayerImpl, given the room id,
 * DAO, scope, SDK and repository as passed.
 */
package com.app.hero.ui.page.live.utils

import com.mir.okelive.OkeLive
import dao.BgMusicDao
import kotlinx.coroutines.CoroutineScope
import com.app.hero.ui.page.live.LiveRepository

object CompereFactory {

    @JvmStatic
    fun create(
        roomId: Int,
        bgMusicDao: BgMusicDao,
        scope: CoroutineScope,
        liveSdk: OkeLive,
        repository: LiveRepository
    ): MicSeat {
        return BgMusicPlayerImpl(
            roomId,
            bgMusicDao,
            scope,
            liveSdk,
            repository
        )
    }
}
