package com.app.hero.ui.page.live

import com.app.hero.model.ChallengeType

/**
 * A singer's challenge for a song: [type], the time limit in seconds [time], and the gift
 * [count] (a percent for GiftPercent).
 */
data class ChallengeInfo(
    val type: ChallengeType = ChallengeType.Time,
    val time: Int = 0,
    val count: Int = 0,
)
