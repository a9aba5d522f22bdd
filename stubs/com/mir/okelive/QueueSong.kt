// Stand-in for the native karaoke live SDK (com.mir.okelive): one entry of the room's song queue
// (key, singer, song data as JSON) with its link-mic (chorus) settings.
package com.mir.okelive

class QueueSong(
    var iid: Long = 0,
    var userId: Long = 0,
    var songId: String = "",
    /** The song's data as the app handed it (JSON). */
    var songData: String? = null,
    var maxLmCount: Byte = 0,
    var lmSwitch: Boolean = false,
    var lmUsers: LongArray? = null,
    var reqLmUsers: LongArray? = null,
) {
    override fun toString() = "QueueSong(iid=$iid, userId=$userId, songId=$songId)"
}
