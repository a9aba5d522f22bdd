// Stand-in for the native karaoke live SDK (com.mir.okelive): callbacks of its song player.
package com.mir.okelive

interface OkePlayerListener {
    fun onOkePlayerStateChange(state: OkePlayerState)

    fun onStreamPlayerPlayTimeChange(time: Float)

    fun onStreamPlayerStateChange(state: OkePlayerState, error: Float)
}
