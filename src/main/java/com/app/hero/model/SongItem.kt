package com.app.hero.model

/** A song as the song list offers it (before it is queued). */
interface SongItem {
    val songId: String
    val songName: String
    val songArtist: String
    val songType: Int
    val lrcType: Int
    val ytVideoId: String
    val ytOffset: Float
    val ytBackup: Int
    val questionWebZipUrl: String?
    val questionWebZipVersion: Int
    val recommend: String?
    val showTime: Boolean
}
