package com.app.hero.ui.page.live.gift

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import base.AppSession
import com.app.hero.ui.page.live.utils.LiveMessage
import com.app.hero.ui.page.live.utils.LiveRoom
import com.app.hero.ui.page.live.utils.SongInfoSource
import com.app.hero.ui.page.live.utils.SoundEffectPlayer
import gift.LiveGiftRepository
import gift.SoundRequest
import giftpanel.GiftState
import giftpanel.LiveGiftIntent
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import logging.Logger

/**
 * The live room's gifts: the gift messages the room receives, for the banner and the animations,
 * the room's gift panel by id, and the gift sounds. The banner ([uiState]) and the animations ([giftStateFlow]) read the same
 * state and so the same gifts.
 */
class LiveGiftViewModel @JvmOverloads constructor(
    private val liveRoom: LiveRoom,
    private val giftRepository: LiveGiftRepository = LiveGiftRepository(),
    private val soundPlayer: SoundEffectPlayer = SoundEffectPlayer(),
) : ViewModel() {

    /** The room's gift messages; only gifts the signed-in user may see. */
    private val gifts: Flow<SongInfoSource> =
        liveRoom.observeStatus()
            .filter { it.giftIndex != null }
            .filter { (it as? LiveMessage)?.isVisibleTo(AppSession.userId) != false }

    private val state = MutableStateFlow(GiftState(giftFlow = gifts))

    init {
        // Sounds report their loads to this scope; without it every sound load would time out.
        soundPlayer.setLoadListener(viewModelScope)
        loadPanel()
    }

    /** The gift state, read by the banner. */
    fun uiState(): StateFlow<GiftState> = state.asStateFlow()

    /** The gift state, read by the animations. */
    fun giftStateFlow(): StateFlow<GiftState> = state.asStateFlow()

    fun sendIntent(intent: LiveGiftIntent) {
        when (intent) {
            is LiveGiftIntent.GiftSelectedIntent -> playSound(intent.soundUrl, intent.soundVersion)
        }
    }

    private fun playSound(url: String?, version: Int?) {
        if (url.isNullOrEmpty()) return
        viewModelScope.launch {
            try {
                soundPlayer.playResource(SoundRequest(url, version ?: 0))
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Logger.d(e, "playSound $url")
            }
        }
    }

    private fun loadPanel() {
        viewModelScope.launch {
            try {
                // The room sets AppSession.roomId when it is entered.
                liveRoom.roomState.first { it.entered }
                val panel = giftRepository.panel(AppSession.roomId)
                state.update { it.copy(gifts = panel.associateBy { gift -> gift.id }) }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Logger.d(e, "loadPanel")
            }
        }
    }

    override fun onCleared() {
        soundPlayer.release()
        super.onCleared()
    }
}
