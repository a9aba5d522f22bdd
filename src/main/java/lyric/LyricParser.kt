package lyric

/**
 * Parses lyric text into [LyricLine]s. Two line forms are read, whatever the mode:
 * - LRC: `[mm:ss.xx]text`, several time tags per line allowed, `[offset:+/-ms]` honoured and
 *   other `[tag:value]` lines skipped;
 * - timed lines (modes 2, 3, 4, 5 mostly): `[startMs,durationMs]text`, with word tags such as
 *   `<0,300,0>` or `(0,300)` removed from the text.
 * Lines come out sorted by start time; a line without a length lasts until the next one starts.
 */
class LyricParser {
    private var lines: Array<LyricLine>? = null

    fun parse(text: String?, mode: Int) {
        lines = null
        if (text.isNullOrBlank()) return
        var offsetMs = 0L
        val timed = ArrayList<Triple<Long, Long, String>>()
        for (raw in text.removePrefix("\uFEFF").lineSequence()) {
            val line = raw.trim()
            if (line.isEmpty()) continue
            val timedLine = TIMED_LINE.matchEntire(line)
            if (timedLine != null) {
                val start = timedLine.groupValues[1].toLong()
                val dur = timedLine.groupValues[2].toLong()
                timed += Triple(start, dur, stripWordTags(timedLine.groupValues[3]))
            } else {
                var rest = line
                val starts = ArrayList<Long>()
                while (true) {
                    val m = LRC_TAG.find(rest) ?: break
                    if (m.range.first != 0) break
                    val min = m.groupValues[1].toLong()
                    val sec = m.groupValues[2].toLong()
                    val frac = m.groupValues[3]
                    val fracMs = when (frac.length) {
                        0 -> 0L
                        1 -> frac.toLong() * 100
                        2 -> frac.toLong() * 10
                        else -> frac.substring(0, 3).toLong()
                    }
                    starts += min * 60_000 + sec * 1000 + fracMs
                    rest = rest.substring(m.range.last + 1)
                }
                if (starts.isEmpty()) {
                    OFFSET_TAG.matchEntire(line)?.let { offsetMs = it.groupValues[1].toLong() }
                } else {
                    val words = stripWordTags(rest)
                    starts.forEach { timed += Triple(it, -1L, words) }
                }
            }
        }
        if (timed.isEmpty()) return
        timed.sortBy { it.first }
        lines = Array(timed.size) { i ->
            val (start, dur, str) = timed[i]
            val length = if (dur >= 0) dur else if (i + 1 < timed.size) timed[i + 1].first - start else 0L
            // A positive LRC offset shows the lyrics earlier.
            LyricLine((start - offsetMs).coerceAtLeast(0L), length, str)
        }
    }

    fun getLines(): Array<LyricLine>? = lines

    private fun stripWordTags(s: String): String = WORD_TAG.replace(s, "").trim()

    private companion object {
        val LRC_TAG = Regex("""\[(\d{1,3}):(\d{1,2})(?:[.:](\d{1,3}))?]""")
        val TIMED_LINE = Regex("""\[(\d+),(\d+)](.*)""")
        val OFFSET_TAG = Regex("""\[offset:\s*([+-]?\d+)\s*]""", RegexOption.IGNORE_CASE)
        val WORD_TAG = Regex("""<\d+,\d+(?:,\d+)?>|\(\d+,\d+(?:,\d+)?\)""")
    }
}
