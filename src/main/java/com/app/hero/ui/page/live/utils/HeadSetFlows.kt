/*
 * Exposes the headset state as a cold Flow: each collector gets the current state first, then
 * every change the listener reports, until it stops collecting.
 */
package com.app.hero.ui.page.live.utils

import com.mir.kaudio.KAudio
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.channels.onFailure
import timber.log.Timber

object HeadSetFlows {

    @JvmStatic
    fun headSetStateFlow(): Flow<Boolean> = callbackFlow {

        // trySend doesn't suspend; if the channel is full or closed, the failure is only logged
        // and that value is dropped.
        val send = { isOn:Boolean ->
            trySend(isOn).onFailure { Timber.e(it) }
        }

        send(KAudio.isHeadSetOn())

        val listener = KAudio.HeadSetStateListener {
            send(it)
        }

        KAudio.addHeadSetStateListener(listener)

        awaitClose {
            KAudio.removeHeadSetStateListener(listener)
        }
    }
}
