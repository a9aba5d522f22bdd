// Stand-in for the native pitch library (com.mir.vocalpitch): one note of a song's pitch line.
package com.mir.vocalpitch

data class NoteInfo(
    val startMs: Long = 0,
    val durationMs: Long = 0,
    val pitch: Int = 0,
)
