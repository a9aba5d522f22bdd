/*
 * Builds a system chat message announcing that a live-room challenge failed and hands it to the
 * inherited sendMessage. The template and its arguments depend on the challenge type, and the
 * message carries the singer's name and uid plus colors from resolveUsers.
 */
package com.app.hero.ui.page.live.utils

import android.content.res.Resources
import com.app.hero.model.ChallengeType
import com.app.hero.model.ChatMessage
import com.app.hero.model.LiveSong
import com.app.hero.model.MessageType
import com.app.hero.ui.R
import com.app.hero.ui.page.live.ChallengeInfo

internal class ChallengeFailNotifier(
    resources: Resources,
) : LiveViewBase(resources), LiveChallengeDispatcher {

    override fun showChallenge(challenge: ChallengeInfo, roomSong: LiveSong, completion: Int) {
        // names, colors and uids are all built from this one user, so their entries
        // stay index-aligned.
        val userIds = listOf(roomSong.userId)
        val text = when (challenge.type) {
            // The number shown is the larger of completion and challenge.time, so completion 40
            // with time 60 prints 60.
            ChallengeType.Time -> {
                format(
                    R.string.live_challenge_fail_no_time,
                    roomSong.userName,
                    maxOf(completion, challenge.time).toString()
                )
            }

            ChallengeType.GiftPercent, ChallengeType.GiftCount -> {
                // The amount gets a percent sign for GiftPercent or the single string otherwise,
                // so count 5 as GiftPercent becomes 5%.
                format(
                    R.string.live_challenge_fail,
                    challenge.time,
                    roomSong.userName,
                    "${challenge.count}${if (challenge.type == ChallengeType.GiftPercent) "%" else getString(R.string.single)}"
                )
            }
        }

        sendMessage(
            ChatMessage(
                type = MessageType.SYSTEM,
                content = text,
                names = listOf(roomSong.userName),
                colors = resolveUsers(userIds),
                uids = userIds,
            )
        )
    }
}
