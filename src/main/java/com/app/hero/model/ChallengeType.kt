package com.app.hero.model

/** What a song challenge measures. */
enum class ChallengeType {
    /** Sing for at least a time. */
    Time,
    /** Collect a share (percent) of the listeners' gifts. */
    GiftPercent,
    /** Collect a number of gifts. */
    GiftCount,
}
