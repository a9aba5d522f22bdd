package source

/** Where a song's lyrics are read from; [code] is LyricInfo.sourceType. */
enum class LyricsSource(val code: Int) {
    /** A lyric file on disk (the default). */
    Disk(0),

    /** Fetched for this song and kept in the resource cache. */
    Cache(2),

    /** Held in LyricStore by key. */
    Store(3);

    companion object {
        fun of(code: Int): LyricsSource = entries.firstOrNull { it.code == code } ?: Disk
    }
}
