/*
 * Declares how a challenge is shown for a room song with a completion value; the companion's
 * create always returns a ChallengeFailNotifier.
 */
package com.app.hero.ui.page.live.utils

import android.content.res.Resources
import com.app.hero.model.LiveSong
import com.app.hero.ui.page.live.ChallengeInfo

interface LiveChallengeDispatcher {

    fun showChallenge(challenge: ChallengeInfo, roomSong: LiveSong, completion: Int)

    /**
     * 伴生工厂，负责创建具体实现。
     */
    companion object ChallengeDispatcherFactory {
        fun create(resources: Resources): LiveChallengeDispatcher =
            ChallengeFailNotifier(resources)
    }
}
