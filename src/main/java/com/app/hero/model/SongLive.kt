package com.app.hero.model

/**
 * A queue entry as the room keeps it: the song ([songItem]), its kind ([songInfo]), whether it is
 * a chorus ([songCategory]), the queue id ([id]), lock state, extra price and times. The song's
 * own fields are read through it (RoomSong builds its entry from one).
 */
data class SongLive(
    val songItem: SongItem,
    val songCategory: SongCategory = SongCategory.Normal,
    val songInfo: SongInfo = SongInfo.Normal,
    val id: Long = 0L,
    val isLocked: Boolean = false,
    val extraPrice: Int = 0,
    val createTime: Long = 0L,
    override val showTime: Boolean = true,
    val songDuration: Float = 0f,
    val songTrackType: Int? = null,
    val speechP: String? = null,
    val isOrgSongOpen: Boolean = false,
    val specifyTip: String? = null,
) : SongItem by songItem {

    /** The song's lyric offset (seconds). */
    val timeDifferenceValue: Float get() = ytOffset

    val videoId: String get() = ytVideoId

    val backUpsSong: Int get() = ytBackup

    /** How the entry is sung: by the compere, as an AI Q&A round, as a chorus, or alone. */
    val micType: MicType
        get() = when (songInfo) {
            SongInfo.Compere -> MicType.Compere
            SongInfo.AIQA -> MicType.AIQA
            SongInfo.Normal -> if (songCategory == SongCategory.Chorus) MicType.Chorus else MicType.Normal
        }

    val singType: SingType
        get() = if (songCategory == SongCategory.Chorus) SingType.Chorus else SingType.Normal
}
