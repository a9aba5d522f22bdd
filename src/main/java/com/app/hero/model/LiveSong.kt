package com.app.hero.model

import source.LyricsSource

/**
 * A song in the room's queue together with the user who sings it.
 *
 * Implemented by RoomSong (the queue entry parsed from the server/SDK) and the merged
 * RoomCurrentSong. Members that not every source carries have defaults.
 */
interface LiveSong {
    /** Queue entry id (unique per queued song). */
    val iid: Long

    /** The singer's numeric user id. */
    val uid: Long

    /** The singer's user id in string form. */
    val userId: String
        get() = uid.toString()

    val songId: String
    val songName: String
    val songArtist: String

    val userGender: Int
    val userName: String
    val userAvatar: String
    val userLevel: Int

    val lrcType: Int
    val micType: MicType
    val singType: SingType
    val songTime: Float
    val songType: Int

    val fashionShowImageUrl: String?
    val fashionShowBgUrl: String?
    val fashionShowBgPlayId: Int?
    val fashionShowBgIsCoverShow: Boolean?

    val speechP: String?
    val isOrgSongOpen: Boolean
    val questionWebZipUrl: String?
    val questionWebZipVersion: Int
    val specifyTip: String?
    val recommend: String?
    val showTime: Boolean

    val timeDifferenceValue: Float
    val videoId: String
    val backUpsSong: Int

    // Catalogue details of a song; a queue entry carries none of them.
    val songRating: Int? get() = null
    val songVersion: Int get() = 0
    val songPitch: Int get() = 0
    val songCover: String get() = ""
    val songLanguage: String get() = ""
    val songLabel: String get() = ""
    val songTag: String get() = ""
    val songKey: String get() = ""
    val songCategory: SongCategory? get() = category
    val songUrl: String get() = ""
    val songLyricsSource: LyricsSource get() = LyricsSource.Disk
    val singerName: String get() = songArtist
    val isInstrumental: Boolean get() = false
    val songAlbum: String get() = ""
    val songFavorite: Boolean? get() = null
    val scoreRatio: Float get() = 0f
    val songGenre: String get() = ""
    val isSongPaid: Boolean get() = false
    val isSongLocked: Boolean get() = false
    val songStatus: Int get() = 0
    val accuracy: Float get() = 0f

    /** Kind of song: normal, compere (host) or AI Q&A. */
    val info: SongInfo
        get() = SongInfo.Normal

    /** Normal or chorus (link-mic) song. */
    val category: SongCategory
        get() = SongCategory.Normal

    /** Queue id the SDK uses for this entry. */
    val queueId: Long
        get() = iid

    /** Lyric offset in seconds. */
    val offset: Float
        get() = timeDifferenceValue

    val extraInfo: String?
        get() = null

    val showSingTime: Boolean
        get() = showTime

    /** Name colour and background of the singer, when known. */
    val nameColor: String?
        get() = null
    val nameBackground: String?
        get() = null

    /** Extra data and room id handed to the AI Q&A page. */
    val otherData: String?
        get() = null
    val liveId: String?
        get() = null

    fun hasVideo(): Boolean = videoId.isNotEmpty()

    /** Compere and AI Q&A songs have no lyrics to share. */
    fun isLyricShareSkipped(): Boolean = info != SongInfo.Normal

    /** The text the AI Q&A song shows in place of the room details. */
    fun aiQaText(): String? = recommend ?: specifyTip
}
