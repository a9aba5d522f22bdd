/*
 * Starts room-info collection as a child coroutine of the receiver scope and returns without
 * waiting, so collection ends when that scope is cancelled.
 */
package com.app.hero.ui.page.live.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * [LiveRoom] 部分协程
 */
internal class LaunchCoroutine(
    private val room: LiveRoom,
    private val mediator: LiveManagerMediator,
) {
    suspend operator fun CoroutineScope.invoke() {
        launch { FlowCollectCoroutine(room, mediator)() }
    }
}
