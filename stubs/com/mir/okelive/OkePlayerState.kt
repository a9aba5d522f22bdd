// Stand-in for the native karaoke live SDK (com.mir.okelive): the states of its song player.
package com.mir.okelive

enum class OkePlayerState {
    Idle,
    Preparing,
    Playing,
    Paused,
    Stopped,
    Error,
}
