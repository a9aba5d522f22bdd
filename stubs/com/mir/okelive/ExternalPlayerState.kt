// Stand-in for the native karaoke live SDK (com.mir.okelive): whether an external (video) player
// drives the song. None = the SDK's own player only; UnStarted = an external player will start.
package com.mir.okelive

sealed class ExternalPlayerState {
    object None : ExternalPlayerState() {
        override fun toString() = "None"
    }

    object UnStarted : ExternalPlayerState() {
        override fun toString() = "UnStarted"
    }

    object Started : ExternalPlayerState() {
        override fun toString() = "Started"
    }
}
