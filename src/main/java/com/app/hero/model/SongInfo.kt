package com.app.hero.model

/** Kind of a queued song. */
enum class SongInfo {
    Normal,
    /** Sung by the compere (host). */
    Compere,
    /** An AI question-and-answer game round. */
    AIQA,
}
