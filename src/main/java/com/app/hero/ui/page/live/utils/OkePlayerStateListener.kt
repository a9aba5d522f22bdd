package com.app.hero.ui.page.live.utils

import com.mir.okelive.OkePlayerListener
import com.mir.okelive.OkePlayerState
import un.a_2

/**
 * Every callback has a logging default, so implementers override only what they need.
 */
interface OkePlayerStateListener : OkePlayerListener {

    override fun onOkePlayerStateChange(state: OkePlayerState) =
        a_2.a.f("onOkePlayerStateChange ${state}")


    override fun onStreamPlayerPlayTimeChange(time: Float) =
        a_2.a.f("onStreamPlayerPlayTimeChange ${time}")

    override fun onStreamPlayerStateChange(state: OkePlayerState, error: Float) =
        a_2.a.f("onStreamPlayerStateChange ${state} ${error}")
}
