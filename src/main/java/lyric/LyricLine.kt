package lyric

/**
 * One lyric line: when it starts and how long it lasts (milliseconds) and its text ([str]).
 */
data class LyricLine(
    @JvmField val startMs: Long,
    @JvmField val durationMs: Long,
    @JvmField val str: String,
)
