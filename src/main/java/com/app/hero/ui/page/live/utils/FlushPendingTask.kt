/*
 * Waits delayMillis, then sends all pending sdk messages as one batch and empties the queue, all
 * while holding the queue's lock.
 */
package com.app.hero.ui.page.live.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class FlushPendingTask(
    private val delayMillis: Long,
    private val sdk: OkeLiveSdk
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(delayMillis)
        synchronized(OkeLiveSdk.getPendingMessages(sdk)) {
            if (OkeLiveSdk.getPendingMessages(sdk).isNotEmpty()) {
                // A snapshot is sent, so the later clear cannot empty the list that sendAll
                // received.
                OkeLiveSdk.sendAll(sdk, OkeLiveSdk.getPendingMessages(sdk).toList())
                OkeLiveSdk.getPendingMessages(sdk).clear()
            }
        }
    }
}
