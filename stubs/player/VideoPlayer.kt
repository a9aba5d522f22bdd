// Stand-in for the outside animation-file player (a renderer library no registry here serves).
// It reads the cached animation file, reports it loaded (or failed: an empty or unreadable file),
// and hands back a VideoItem that VideoItemDrawable shows. It does not decode the real file format:
// a file that is a picture shows that picture, any other content shows as a plain coloured frame.
package player

import android.os.Handler
import android.os.Looper
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.Executors

/** Loads animation files; results arrive on the main thread. */
class VideoPlayer private constructor() {

    /** Result of [play], delivered on the main thread. */
    interface Callback {
        fun onVideoLoaded(videoItem: VideoItem)
        fun onVideoFailed()
    }

    /**
     * Reads [input] to its end (and closes it) and reports the animation under [key]. Called off the
     * main thread, the file is read right there; called on the main thread, it is read on a worker.
     */
    fun play(input: InputStream, key: String, callback: Callback) {
        val task = Runnable {
            val item = try {
                val bytes = input.use { it.readBytes() }
                if (bytes.isEmpty()) null else VideoItem.decode(key, bytes)
            } catch (e: IOException) {
                null
            } catch (e: RuntimeException) {
                null
            }
            Handler(Looper.getMainLooper()).post {
                if (item != null) callback.onVideoLoaded(item) else callback.onVideoFailed()
            }
        }
        if (Looper.myLooper() == Looper.getMainLooper()) worker.execute(task) else task.run()
    }

    companion object {
        private val worker by lazy { Executors.newSingleThreadExecutor { r -> Thread(r, "video-player").apply { isDaemon = true } } }

        @JvmStatic
        fun create(): VideoPlayer = VideoPlayer()
    }
}
