package manager

import java.util.concurrent.ConcurrentHashMap

/**
 * Lyrics kept in memory by key (source type 3, and the lyrics a singer saves for the room), with
 * the converted form LyricManager stores on LyricInfo.
 */
class LyricStore private constructor() {
    private val lyrics = ConcurrentHashMap<String, String>()
    private val data = ConcurrentHashMap<String, String>()

    fun put(key: String, text: String) {
        lyrics[key] = text
        data[key] = convert(text) ?: text
    }

    fun getLyric(key: String?): String? = key?.let { lyrics[it] }

    fun getLyricData(key: String?): String? = key?.let { data[it] }

    /** Normalizes lyric text: no byte-order mark, "\n" line ends, no trailing blanks per line. */
    fun convert(text: String?): String? = text
        ?.removePrefix("\uFEFF")
        ?.replace("\r\n", "\n")
        ?.replace('\r', '\n')
        ?.lineSequence()
        ?.joinToString("\n") { it.trimEnd() }

    fun remove(key: String) {
        lyrics.remove(key)
        data.remove(key)
    }

    fun clear() {
        lyrics.clear()
        data.clear()
    }

    companion object {
        private val instance = LyricStore()

        @JvmStatic
        fun getInstance(): LyricStore = instance
    }
}
