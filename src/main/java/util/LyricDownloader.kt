package util

import java.io.File

/** Lyric files: where they are kept, and reading them back. */
class LyricDownloader {
    /**
     * Reads stored lyrics as raw text: every byte becomes one char (ISO-8859-1), so the caller
     * decodes it with the lyric's own charset (AppUtils.decode).
     */
    object Storage {
        /** The lyric file at path [key], or null when it is missing or unreadable. */
        fun readFromDisk(key: String?): String? {
            if (key.isNullOrEmpty()) return null
            val file = File(key)
            if (!file.isFile) return null
            return runCatching { String(file.readBytes(), Charsets.ISO_8859_1) }.getOrNull()
        }

        /** The lyric held in the resource cache under [key]. */
        fun readFromCache(key: String?): String? =
            ResourceCache.getInstance().get(key)?.let { String(it, Charsets.ISO_8859_1) }
    }
}
