// Stand-in for the native decoder's channel choice (com.mir.mp3code): which channel of a song file
// is played (both, the left accompaniment or the right original vocal track).
package com.mir.mp3code

enum class ChannelStrategy {
    Stereo,
    Left,
    Right;

    companion object {
        /** Track type as the server sends it: 1 = left, 2 = right, anything else = both. */
        fun of(trackType: Int?): ChannelStrategy = when (trackType) {
            1 -> Left
            2 -> Right
            else -> Stereo
        }
    }
}
