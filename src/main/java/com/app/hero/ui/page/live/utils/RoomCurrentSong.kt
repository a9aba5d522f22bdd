/*
 * Presents the song on a room's stage, together with its user, as one LiveCurrentSong by
 * delegating LiveSong and LiveUser to the wrapped objects. The getters below choose, field by
 * field, which source wins. Identity and song details come from the song, and profile and stage
 * details come from the user. Avatar, name and name styling fall back from the user to the song.
 * The role getter compares the song owner and chorusUids against ServerClock's current user.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.LiveSong
import com.app.hero.model.LiveUser
import account.ServerClock
import com.app.hero.model.MicRole
import com.app.hero.model.SongCategory
import com.app.hero.model.SongInfo
import com.mir.vocalpitch.NoteInfo
import lyric.LyricLine
import source.LyricsSource

/**
 * As a data class, its equality, hashing and copy include the private song and user, plus the
 * lyrics, notes, player and chorusUids. Two instances with the same song but different chorus sets
 * are therefore unequal.
 */
data class RoomCurrentSong(
    private val song: LiveSong,
    private val user: LiveUser,
    private val _lrcType: Int = song.lrcType,
    override val lyric: List<LyricLine> = emptyList(),
    val noteInfo: List<NoteInfo> = emptyList(),
    override val webPlayer: PlayerSurface? = null,
    /** User ids singing along (link-mic chorus) with the singer. */
    val chorusUids: Set<Long> = emptySet(),
) : LiveCurrentSong, LiveSong by song, LiveUser by user {


    /**
     * Accepts a nullable user and substitutes toLiveUser(song), so the user is never null;
     * noteInfo stays empty with this constructor.
     */
    constructor(
        song: LiveSong,
        user: LiveUser?,
        lrcType: Int,
        lyric: List<LyricLine>,
        webPlayer: PlayerSurface?
    ) : this(
        song = song,
        user = user ?: song.toLiveUser(),
        _lrcType = lrcType,
        lyric = lyric,
        webPlayer = webPlayer
    )

    /**
     * A blank user avatar falls back to the song's, so an avatar of " " yields song.userAvatar.
     * userName works the same way.
     */
    override val userAvatar: String
        get() = user.userAvatar.takeIf { it.isNotBlank() } ?: song.userAvatar

    override val userName: String
        get() = user.userName.takeIf { it.isNotBlank() } ?: song.userName

    /**
     * uid, userId and userGender always come from the song, even when a separate user was given.
     */
    override val uid: Long
        get() = song.uid

    override val userId: String
        get() = song.userId

    override val userGender: Int
        get() = song.userGender

    override val userLevel: Int
        get() = user.userLevel

    /**
     * Only null falls back to the song here, so an empty colour string from the user is kept.
     */
    override val nameColor: String?
        get() = user.nameColor ?: song.nameColor

    override val nameBackground: String?
        get() = user.nameBackground ?: song.nameBackground

    override val stageBgAnimId: Int
        get() = user.stageBgAnimId

    /** The host's own mic stage animation, used while the compere sings. */
    override val compereStageBgAnimId: Int
        get() = user.hostMicStageBgAnimId

    /** The current user sings this song, sings along (link-mic chorus), hosts it, or listens. */
    override val role: MicRole
        get() = when {
            // The order of these checks matters. A user who is neither the owner nor in chorusUids
            // is Audience even for a compere song. A chorus member of a compere song gets Compere,
            // not Chorus.
            !ServerClock.isCurrentUser(song.uid) && !chorusUids.contains(ServerClock.uid) -> MicRole.Audience
            song.info == SongInfo.Compere -> MicRole.Compere
            ServerClock.isCurrentUser(song.uid) -> MicRole.Singer
            else -> MicRole.Chorus
        }

    override val songRating: Int?
        get() = song.songRating

    override val songVersion: Int
        get() = song.songVersion

    override val songPitch: Int
        get() = song.songPitch

    override val songCover: String
        get() = song.songCover

    override val songLanguage: String
        get() = song.songLanguage

    override val songLabel: String
        get() = song.songLabel

    override val songTag: String
        get() = song.songTag

    override val songType: Int
        get() = song.songType

    override val songName: String
        get() = song.songName

    override val songKey: String
        get() = song.songKey

    override val songCategory: SongCategory?
        get() = song.songCategory

    override val songUrl: String
        get() = song.songUrl

    override val songLyricsSource: LyricsSource
        get() = song.songLyricsSource

    override val singerName: String
        get() = song.singerName

    override val isInstrumental: Boolean
        get() = song.isInstrumental

    override val songAlbum: String
        get() = song.songAlbum

    /**
     * Comes from _lrcType, which defaults to song.lrcType but can be set separately through either
     * constructor.
     */
    override val lrcType: Int
        get() = _lrcType

    override val songFavorite: Boolean?
        get() = song.songFavorite

    override val scoreRatio: Float
        get() = song.scoreRatio

    override val songGenre: String
        get() = song.songGenre

    override val isSongPaid: Boolean
        get() = song.isSongPaid

    override val isSongLocked: Boolean
        get() = song.isSongLocked

    override val songStatus: Int
        get() = song.songStatus

    /**
     * Title, badge and the other profile fields below read only from the user, with no song
     * fallback.
     */
    override val userTitle: String?
        get() = user.userTitle

    override val userBadge: String?
        get() = user.userBadge

    override val userNickname: String?
        get() = user.userNickname

    override val isUserVip: Boolean
        get() = user.isUserVip

    override val userLevelScore: Int
        get() = user.userLevelScore

    override val userScore: Int
        get() = user.userScore

    override val userCode: String?
        get() = user.userCode

    override val userRegion: String?
        get() = user.userRegion

    override val userBio: String?
        get() = user.userBio

    override val userAge: Int?
        get() = user.userAge

    override val userRank: Int
        get() = user.userRank

    /**
     * Scoring values such as accuracy and scoreRatio come from the song.
     */
    override val accuracy: Float
        get() = song.accuracy

}
