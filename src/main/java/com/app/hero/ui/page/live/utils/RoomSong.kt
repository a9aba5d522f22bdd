/*
 * Models a song in a live room's queue, either read from JSON through Gson field names or built
 * from a queued item and the user singing it. The secondary constructor copies fields from a
 * LiveUser, a SongLive and an optional FigureShow. Nullable private fields are exposed through
 * getters that substitute defaults. Identity rests on iid alone, and a folder shared through the
 * companion lets any instance find its downloaded file.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.LiveSong
import com.app.hero.model.SongLive
import com.app.hero.model.LiveUser
import com.app.hero.model.MicType
import com.app.hero.model.SingType
import com.app.hero.model.SongCategory
import com.app.hero.model.SongInfo
import java.io.File
import com.google.gson.annotations.SerializedName
import figure.FigureShow

data class RoomSong(
    @Transient override val iid: Long = 0,
    @Transient override val uid: Long = 0,

    @SerializedName("song_id")
    override val songId: String = "0",
    @SerializedName("songName")
    override val songName: String = "",
    @SerializedName("singer")
    override val songArtist: String = "",
    @SerializedName("liveUserSex")
    override val userGender: Int = 0,
    @SerializedName("liveUserName")
    override val userName: String = "",
    @SerializedName("liveUserIcon")
    override val userAvatar: String = "",
    @SerializedName("liveUserklv")
    override val userLevel: Int = 1,
    @SerializedName("songLrcType")
    override val lrcType: Int = 4,
    @SerializedName("queueSingType")
    override val micType: MicType = MicType.Normal,
    @SerializedName("songSingType")
    override val singType: SingType = SingType.Normal,
    @SerializedName("songTime")
    override val songTime: Float = 0f,
    @SerializedName("songSourceType")
    override val songType: Int = 0,
    private val timeDifference: Float? = null,
    private val videoIdStr: String? = null,
    private val isBackUpsSong: Int? = null,
    @SerializedName("songTrackType")
    val songChannelType: Int? = null,

    override val fashionShowImageUrl: String? = null,
    override val fashionShowBgUrl: String? = null,
    override val fashionShowBgPlayId: Int? = null,
    override val fashionShowBgIsCoverShow: Boolean? = null,

    @SerializedName("m")
    val songMode: Int? = null,
    val song: String? = null,
    val isLmSong: Int? = null,
    val live: Int? = null,

    override val speechP: String? = null,
    override val isOrgSongOpen: Boolean = false,
    override val questionWebZipUrl: String? = null,
    override val questionWebZipVersion: Int = 0,
    override val specifyTip: String? = null,
    override val recommend: String? = null, // 推荐内容
    override val showTime: Boolean = true,
) : LiveSong {

    // Sets songMode to 0, so songs built here never report isSongModeActive.
    // fashionShowBgIsCoverShow is true only when figureShow is present and its bgShowType is 2.
    // When figureShow is null the value is false, not null.
    constructor(
        user: LiveUser,
        item: SongLive,
        figureShow: FigureShow?,
    ) : this(
        songId = item.songId,
        songName = item.songName,
        songArtist = item.songArtist,
        userGender = user.userGender,
        userName = user.userName,
        userAvatar = user.userAvatar,
        userLevel = user.userLevel,
        lrcType = item.lrcType,
        micType = item.micType,
        singType = item.singType,
        songTime = item.songDuration,
        songType = item.songType,
        timeDifference = item.timeDifferenceValue,
        videoIdStr = item.videoId,
        isBackUpsSong = item.backUpsSong,
        songChannelType = item.songTrackType,

        fashionShowImageUrl = figureShow?.imageUrl,
        fashionShowBgUrl = figureShow?.bgUrl,
        fashionShowBgPlayId = figureShow?.bgPlayId,
        fashionShowBgIsCoverShow = (figureShow?.bgShowType == 2),
        songMode = 0,

        speechP = item.speechP,
        isOrgSongOpen = item.isOrgSongOpen,
        questionWebZipUrl = item.questionWebZipUrl,
        questionWebZipVersion = item.questionWebZipVersion,
        specifyTip = item.specifyTip,
        recommend = item.recommend,
        showTime = item.showTime,
    )

    // Missing server values are replaced here: timeDifference becomes 0f, and below videoId
    // becomes an empty string and backUpsSong becomes 0, so callers never see null.
    override val timeDifferenceValue: Float
        get() = timeDifference ?: 0f

    override val videoId: String
        get() = videoIdStr ?: ""

    override val backUpsSong: Int
        get() = isBackUpsSong ?: 0

    override fun equals(other: Any?): Boolean {
        return if (other == null) {
            false
        } else {
            // Two RoomSongs with the same iid are equal even when every other field differs. Any
            // other object falls through to the inherited check.
            val isEqual = other is RoomSong && this.iid == other.iid
            if (isEqual) {
                true
            } else {
                super.equals(other)
            }
        }
    }

    override fun hashCode(): Int {
        // Hashes iid alone to stay consistent with equals, so songs that share an iid always
        // produce the same hash.
        return iid.hashCode()
    }


    // A null videoIdStr maps to an empty videoId, so such a song has no video even when the
    // inherited check passes.
    override fun hasVideo() = super.hasVideo() && videoId.isNotEmpty()

    // Scoring mode: the server marks scored songs with mode 1.
    fun isSongModeActive(): Boolean {
        // A null songMode counts as inactive, the same as 0.
        return songMode == 1
    }

    /** The kind of song follows the queue's sing type. */
    override val info: SongInfo
        get() = micType.songInfo

    /** A chorus song is one queued with the chorus sing type. */
    override val category: SongCategory
        get() = if (micType == MicType.Chorus) SongCategory.Chorus else SongCategory.Normal

    /** Where an AI Q&A round starts playing, in seconds (its time difference). */
    val startOffset: Float
        get() = timeDifferenceValue

    /** The local file of the song, when it has been downloaded into [songDir]; null otherwise. */
    fun resolveSongPath(): String? =
        songDir?.let { File(it, "$songId.kmg") }?.takeIf { it.isFile }?.absolutePath

    // songDir is shared by all instances and marked volatile, so a folder set on one thread is
    // seen by lookups on others. Until it is set, resolveSongPath returns null. For songId "42"
    // the lookup is "42.kmg" inside that folder, and the path is returned only if that entry
    // exists as a file.
    companion object {
        /** The folder downloaded song files are kept in (set by the live session). */
        @Volatile
        @JvmStatic
        var songDir: File? = null
    }
}
