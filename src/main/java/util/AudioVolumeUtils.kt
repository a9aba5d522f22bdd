package util

import android.media.AudioManager
import kotlin.math.roundToInt

/** Stream volumes as 0..1 fractions, and the accompaniment volume applied while recording. */
object AudioVolumeUtils {

    @JvmStatic
    fun getVolume(audioManager: AudioManager, streamType: Int): Float {
        val max = audioManager.getStreamMaxVolume(streamType)
        if (max <= 0) return 0f
        return audioManager.getStreamVolume(streamType).toFloat() / max
    }

    @JvmStatic
    fun setVolume(audioManager: AudioManager, volume: Float, streamType: Int) {
        val max = audioManager.getStreamMaxVolume(streamType)
        audioManager.setStreamVolume(streamType, (volume.coerceIn(0f, 1f) * max).roundToInt(), 0)
    }

    /** The room's accompaniment volume clamped to 0..1, for the opened recording. */
    @JvmStatic
    fun applyVolume(volume: Float): Float = volume.coerceIn(0f, 1f)
}
