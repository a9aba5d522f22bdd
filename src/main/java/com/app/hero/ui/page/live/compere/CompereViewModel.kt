/*
 * Routes compere-screen intents to the shared LiveRoom and mirrors its song queue into screen
 * state. The view model keeps no queue data of its own, so every change goes through LiveRoom and
 * returns via songQueue. Most actions run inside launch, while compere selection and queue
 * clearing call LiveRoom directly.
 */
package com.app.hero.ui.page.live.compere

import com.app.hero.ui.page.live.utils.LiveRoom
import compere.CompereIntent
import compere.CompereState
import kotlinx.coroutines.flow.MutableStateFlow
import viewmodel.BaseViewModel
import viewmodel.launch
import repository.AntRepository

class CompereViewModel(private val okeLive: LiveRoom) :
    BaseViewModel<CompereState, CompereIntent>() {
    /**
     * Seeded from the queue's current value so state exists before the init collector runs.
     */
    override val uiState = MutableStateFlow(CompereState(okeLive.songQueue.value))

    init {
        // Later queue changes (track, play/pause) reach the screen too.
        launch { okeLive.songQueue.collect { uiState.value = CompereState(it) } }
    }

    fun handleIntent(intent: CompereIntent) {
        when (intent) {
            CompereIntent.RefreshAll -> refreshAll()
            is CompereIntent.SelectCompere -> selectCompere(intent.id)
            is CompereIntent.SelectAnt -> selectAnt(intent.antId)
            CompereIntent.LoadInitialData -> loadInitialData()
            CompereIntent.ResumeSong -> resumeSong()
            CompereIntent.ClearQueue -> clearQueue()
            CompereIntent.PauseSong -> pauseSong()
        }
    }

    /**
     * Called directly, so it runs synchronously within handleIntent.
     */
    private fun selectCompere(compereId: String) {
        okeLive.comperePlayBGM(compereId)
    }

    private fun loadInitialData() {
        launch {
            okeLive.resetQueue()
        }
    }

    private fun resumeSong() {
        launch {
            okeLive.restartSong()
        }
    }

    private fun pauseSong() {
        launch {
            okeLive.pauseSong()
        }
    }

    private fun clearQueue() {
        okeLive.clearQueue()
    }

    private fun refreshAll() {
        launch {
            okeLive.refresh()
        }
    }

    private fun selectAnt(antId: Int) {
        // The selected ant is stored before removeSongById runs, and both calls use the same id.
        launch {
            // 同步到全局选中状态
            AntRepository.getInstance().setSelectedAnt(antId)

            okeLive.removeSongById(antId)
        }
    }

}
