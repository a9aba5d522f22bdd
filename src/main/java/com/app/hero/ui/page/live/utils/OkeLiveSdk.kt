package com.app.hero.ui.page.live.utils

import aiqa.AiqaSwitch
import com.app.hero.model.SongInfo
import com.app.hero.model.SongRules
import com.mir.kaudio.KAudio
import com.mir.mp3code.ChannelStrategy
import com.mir.okelive.ExternalPlayerState
import com.mir.okelive.QueueSong
import com.mir.okelive.startOkePlayer
import kotlinx.coroutines.flow.update
import lrc.OkeLrcTime
import session.LiveMusicPredicates
import scoring.ScoreCalculator

internal suspend fun OkeLiveSdk.prepareRoomSong(queueSong: QueueSong, roomSong: RoomSong) {
    // With a limit of zero or less no message service is set; null user lists become empty.
    if (queueSong.maxLmCount > 0) {
        val liveMessageService = LiveMessageService.Factory.create(
            song = roomSong,
            maxLmCount = queueSong.maxLmCount,
            lmSwitch = queueSong.lmSwitch,
            lmUsers = queueSong.lmUsers?.map { lmId -> userRepository.fetchSongInfoFor(lmId) } ?: emptyList(),
            reqLmUsers = queueSong.reqLmUsers?.map { lmId -> userRepository.fetchSongInfoFor(lmId) } ?: emptyList(),
            messenger = messenger
        )
        setMessageService(liveMessageService)
    }

        if (LiveMusicPredicates.usesOkePlayer(roomSong)) {
            // Looping is on only for an AIQA song while the switch is enabled, and off for every
            // other oke-player song.
            liveSdk.setLooping(SongInfo.AIQA == roomSong.micType && AiqaSwitch.isEnabled())
            liveSdk.set16kBufOut(true)
        }

        if (SongInfo.AIQA == roomSong.micType && AiqaSwitch.isEnabled()) {
            val game = AIQAWebRes.Game(roomSong)
            val liveSdkCallbacks = LiveSdkCallbacks.load(game)
            setCallbacks(liveSdkCallbacks)
        }

        var lrcType = roomSong.lrcType
        var lyrics: List<OkeLrcTime> = emptyList()

        if (LiveMusicPredicates.usesOkePlayer(roomSong)) {
            // Compere songs never get a local path; others get one only when the song has no video
            // or is hidden, otherwise the player starts with a null path.
            val oldKmgData =
                if (roomSong.micType == SongInfo.Compere) null else roomSong
                    .takeIf { !it.hasVideo() || SongRules.isHidden(it) }
            val oldMusicPath = oldKmgData?.resolveSongPath()

            // Both listeners are registered before startOkePlayer, so events raised while starting
            // reach this object.
            KAudio.addHeadSetStateListener(this)
            liveSdk.setOkePlayerListener(this)

            val channelStrategy =
                SongRules
                    .channelStrategyOf(
                        ChannelStrategy.Companion, roomSong.songChannelType
                    )

            val externalPlayerState =
                if (roomSong.hasVideo()) ExternalPlayerState.UnStarted else ExternalPlayerState.None

            liveSdk.startOkePlayer(
                oldMusicPath,
                channelStrategy,
                externalPlayerState,
                startOffset = roomSong.takeIf { it.micType == SongInfo.AIQA }?.startOffset ?: 0f
            )

            // If no lyric loads, the room's own lrcType is kept and lyrics stay empty.
            val kli = LyricHelper.loadLyric(roomSong, liveSdk)
            if (kli != null) {
                lrcType = kli.first
                lyrics = kli.second
            }

            if (roomSong.micType == SongInfo.Compere) {
//                compere
                val compere = CompereFactory.create(
                    roomId, bgMusicDao, repository, liveSdk, liveRepository
                )
                setCompere(compere)
            }

            if (sessionController.hasCompere()) {
//                gift
                val giftHandler =
                    GiftHandler(repository, sessionController, liveDao, messenger, this::onSongStateChanged)
                setGiftHandler(giftHandler)
            }
        }

        if (!roomSong.hasVideo()) {
            if (roomSong.checkSongMode()) {
                // Scoring runs only for songs without video that pass checkSongMode.
                setScoreCalculator(ScoreCalculator())
                scoreCalculator?.start(
                    song_id = roomSong.songId,
                    iid = roomSong.iid,
                    // the room's song type 0 maps to 1 and 2 stays 2; anything else becomes 0
                    song_type = when (roomSong.songType) {
                        0 -> 1
                        2 -> 2
                        else -> 0
                    },
                    startSingTime = liveSdk.startSingTime
                )
            }
        } else {
            val youTubeManager =
               if (LiveMusicPredicates.usesOkePlayer(roomSong)) {
                    createYouTubeManager(roomSong)
                } else {
                   // Without the oke player, a hidden song or a session that is not ready stores a
                   // null manager.
                   if (SongRules.isHidden(roomSong) || !sessionController.isReady()) null
                   else createYouTubeManager(roomSong)
                }
            setYouTubeManager(youTubeManager)
        }

        currentSongFlow.update {
            RoomCurrentSong(
                song = roomSong,
                userInfo = userRepository.fetchUserInfo(roomSong.uid),
                lrcType = lrcType,
                lyrics = lyrics,
                webPlayerView = externalPlayer?.webPlayer ?: youTubeManager?.webPlayer
            )
        }
}
