// Stand-in for the outside animation-file player's loaded animation (see VideoPlayer.kt).
package player

import android.graphics.Bitmap
import android.graphics.BitmapFactory

/**
 * One loaded animation: its [key], the file's bytes, a [frame] picture when the file is a picture,
 * and how long one play lasts ([durationMs] = [frames] / [fps]).
 */
class VideoItem(
    val key: String,
    val data: ByteArray,
    val frame: Bitmap?,
    val frames: Int = DEFAULT_FRAMES,
    val fps: Int = DEFAULT_FPS,
) {
    val durationMs: Long get() = frames * 1000L / fps.coerceAtLeast(1)

    /** The frame's size, or 0 when the file is not a picture. */
    val width: Int get() = frame?.width ?: 0
    val height: Int get() = frame?.height ?: 0

    companion object {
        const val DEFAULT_FRAMES = 48
        const val DEFAULT_FPS = 24

        /** The animation in [data]; a picture file gives its picture as the frame. */
        fun decode(key: String, data: ByteArray): VideoItem {
            val frame = runCatching { BitmapFactory.decodeByteArray(data, 0, data.size) }.getOrNull()
            return VideoItem(key, data, frame)
        }
    }
}
