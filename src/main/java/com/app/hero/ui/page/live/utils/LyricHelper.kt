package com.app.hero.ui.page.live.utils

import com.app.hero.model.LiveSong
import com.app.hero.ui.page.live.LiveHelper
import com.mir.okelive.OkeLive
import config.BuildFlags
import logging.Logger
import lyric.LyricLine
import model.LyricInfo
import okio.buffer
import okio.sink
import okio.source
import songs.SongChecks
import util.FilePaths
import util.StreamUtils
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File

object LyricHelper {


    /**
     * Drops null lines and whitespace-only lines. The remaining lines keep their order.
     */
    private fun filterNonBlankLines(
        lines: Array<out LyricLine?>,
    ): List<LyricLine> {
        return lines
            .filterNotNull()
            .filter { it.str.isNotBlank() }
    }

    private  fun shareLyricData(
        liveSdk: OkeLive,
        song: LiveSong,
        lrc: String,
    ) {
        if (song.isLyricShareSkipped()) return
        // Songs of type 4 never share lyrics, just like songs that skip sharing.
        if (song.lrcType == 4) return
        try {
            val data = lrc.toByteArray()
            val len = data.size
            // Zero only when lrc is empty. Nothing is shared in that case.
            if (len <= 0) {
                Logger.instance.i("shareLyric empty data")
                return
            }
            // The song's key id: receivers drop lyrics whose key id is not their song's.
            val keyId = song.iid.toInt()
            val output = ByteArrayOutputStream()
            // Written in this order: key id, byte length, lyric bytes, uid. Receivers rely on this
            // order.
            output.sink().buffer().use { out ->
                out.writeInt(keyId)
                out.writeInt(len)
                out.write(data)
                out.writeInt(song.uid.toInt())
            }
            // Encoded after use closes the stream, so every written byte is in output.
            liveSdk.shareLyric(StreamUtils.encode(output.toByteArray()))
        } catch (ex: Exception) {
            // Failures are only logged, so loadLyric still returns its result.
            Logger.instance.d(ex, "shareLyric")
        }

    }

    fun LiveSong.parseLyric(
        aLyric: ByteArray
    ): Pair<Int, List<LyricLine>>? {
        // Null when onRecvLyric returns null. Otherwise blank lines are removed from the pair.
        val ret = LyricManager().onRecvLyric(aLyric, lyricInfo())?.let { (lyricType, lines) ->
           lyricType to filterNonBlankLines(lines)
        }
        // Debug builds only. The raw lyric is dumped to a file named from the current time, the
        // song type and the song id.
        if (BuildFlags.isDebug()  && !SongChecks.isExcluded(this)) {
            try {
                val f: File = File(FilePaths.resolve("${System.currentTimeMillis()}_${this.lrcType}_${this.songId}.lrc"))
                StreamUtils.decode(ByteArrayInputStream(aLyric).source().buffer()).use { dataInput ->
                    dataInput.skip(4L)
                    val bytes = dataInput.readByteArray(dataInput.readInt().toLong())
                    f.writeBytes(bytes)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return ret
    }

    fun LiveSong.loadLyric(
        liveSdk: OkeLive,
    ): Pair<Int, List<LyricLine>>? {
        // Sharing to liveSdk is a side effect of a successful load. Nothing is shared when the
        // load returns null.
        return LyricManager().loadLyric(lyricInfo())
            ?.let { (lrc,lyricType, lines) ->
                shareLyricData(liveSdk, this, lrc)
                lyricType to filterNonBlankLines(lines)
            }
    }

    /** The form OkeLiveSdk.prepareRoomSong calls. */
    @JvmName("loadLyricOf")
    fun loadLyric(song: LiveSong, liveSdk: OkeLive): Pair<Int, List<LyricLine>>? = song.loadLyric(liveSdk)

    /** What LyricManager needs for this song: key id (4 bytes on the wire), singer, lyric type and the lyric file. */
    private fun LiveSong.lyricInfo(): LyricInfo =
        LyricInfo(keyId = iid.toInt().toLong(), userId = uid.toString(), lyricType = lrcType, lyricKey = LiveHelper.lyricPath(this))
}
