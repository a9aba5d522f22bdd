package model

/**
 * What LyricManager needs to load or accept a song's lyrics.
 * - [keyId]: the song's key id (its queue entry id); shared lyrics carry it first.
 * - [userId]: the singer's user id; shared lyrics carry it last.
 * - [lyricType]: 0, 1 and 6 are GB2312 text, 2, 3, 4 and 5 UTF-8.
 * - [lyricKey]: the lyric's key: a file path for disk lyrics, the key in the cache or LyricStore.
 * - [sourceType]: 2 reads the resource cache, 3 LyricStore, anything else the disk.
 * - [lyricData]: converted data stored for type-3 and store lyrics.
 */
class LyricInfo @JvmOverloads constructor(
    var keyId: Long = 0L,
    var userId: String = "0",
    var lyricType: Int = 0,
    var lyricKey: String? = null,
    var sourceType: Int = 0,
    var lyricData: String? = null,
) {
    override fun toString(): String =
        "LyricInfo(keyId=$keyId, userId=$userId, lyricType=$lyricType, lyricKey=$lyricKey, sourceType=$sourceType)"
}
