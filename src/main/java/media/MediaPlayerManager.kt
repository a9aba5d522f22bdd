package media

import android.media.MediaPlayer
import logging.Logger
import java.util.concurrent.CopyOnWriteArrayList

/** Keeps the room's media players so that leaving the room can release them all. */
class MediaPlayerManager private constructor() {
    private val players = CopyOnWriteArrayList<MediaPlayer>()

    /** Plays [path] from the start; the player is kept until it finishes or [release]. */
    fun play(path: String): MediaPlayer? = try {
        MediaPlayer().also { player ->
            players.add(player)
            player.setDataSource(path)
            player.setOnCompletionListener { players.remove(it); it.release() }
            player.prepare()
            player.start()
        }
    } catch (e: Exception) {
        Logger.error(e, "MediaPlayerManager.play $path")
        null
    }

    fun release() {
        val all = players.toList()
        players.clear()
        all.forEach { player ->
            try {
                player.stop()
            } catch (_: IllegalStateException) {
            }
            player.release()
        }
    }

    companion object {
        private val instance = MediaPlayerManager()

        @JvmStatic
        fun getInstance(): MediaPlayerManager = instance
    }
}
