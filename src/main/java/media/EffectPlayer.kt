/*
 * Keeps at most one MediaPlayer; play and stop share one lock.
 */
package media

import android.media.MediaPlayer
import logging.Logger

/** Plays one sound effect at a time; a new effect replaces the one playing. */
object EffectPlayer {
    private var current: MediaPlayer? = null

    @JvmStatic
    @Synchronized
    fun play(path: String) {
        // Releases the previous player first, so two effects never overlap.
        stop()
        current = try {
            MediaPlayer().apply {
                setDataSource(path)
                // prepare() blocks the calling thread while the file loads.
                prepare()
                start()
            }
        } catch (e: Exception) {
            Logger.error(e, "EffectPlayer.play $path")
            // On failure current stays null, so isPlaying() reports false.
            null
        }
    }

    /**
     * True while a player is held, even after its sound has finished.
     */
    @JvmStatic
    @Synchronized
    fun isPlaying(): Boolean = current != null

    @JvmStatic
    @Synchronized
    fun stop() {
        val player = current ?: return
        current = null
        try {
            player.stop()
        } catch (_: IllegalStateException) {
        }
        player.release()
    }
}
