package entity

/** A song that became the room's current song (table live_song_history). */
data class LiveSongHistory(
    val id: Long = 0,
    val roomId: Int,
    val songId: String,
    val iid: Long,
    val uid: Long,
    val songName: String,
    val playedAt: Long = System.currentTimeMillis(),
)
