/*
 * Extends the SDK player listener with default methods that only log each callback at debug level,
 * so implementers override just the events they need.
 */
package com.app.hero.ui.page.live.utils

import com.mir.okelive.OkePlayerListener
import com.mir.okelive.OkePlayerState
import timber.log.Timber

interface OkePlayerStateListener : OkePlayerListener {

    override fun onOkePlayerStateChange(state: OkePlayerState) =
        Timber.d("onOkePlayerStateChange ${state}")


    override fun onStreamPlayerPlayTimeChange(time: Float) =
        Timber.d("onStreamPlayerPlayTimeChange ${time}")

    override fun onStreamPlayerStateChange(state: OkePlayerState, error: Float) =
        Timber.d("onStreamPlayerStateChange ${state} ${error}")
}
