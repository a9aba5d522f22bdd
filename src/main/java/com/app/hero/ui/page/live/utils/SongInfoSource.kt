package com.app.hero.ui.page.live.utils

/**
 * Text fields are non-null. Every numeric field and extra may be null when unknown.
 */
sealed interface SongInfoSource {
    val songId: String
    val songName: String
    val artist: String
    val lyric: String
    val cover: String
    val extra: RoomExtra?

    val bpm: Int?
    val totalDuration: Int?
    val sampleRate: Int?
    val channelCount: Int?
    val fileSize: Int?
    val version: Int?

    val status: Int?
    val startOffset: Int?
    val playCount: Int?
    val pitch: Int?
}
