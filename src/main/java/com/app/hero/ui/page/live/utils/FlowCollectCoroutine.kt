/*
 * Passes each room.observeInfo() value to a LiveStateCollector that wraps the mediator; a newer
 * value cancels unfinished handling of the previous one.
 */
package com.app.hero.ui.page.live.utils

import kotlinx.coroutines.flow.collectLatest

internal class FlowCollectCoroutine(
    private val room: LiveRoom,
    private val mediator: LiveManagerMediator,
) {
    suspend operator fun invoke() {
        room.observeInfo().collectLatest(LiveStateCollector(mediator))
    }
}
