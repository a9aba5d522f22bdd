/*
 * Tests lyric loading and sharing for room songs: reading files written at LiveHelper.lyricPath,
 * choosing a charset per lyric type, and parsing lyric payloads shared by other clients. setUp and
 * tearDown shut down any OkeLiveSdk session left by another test and start or stop the stub
 * server, so each test begins without a shared session. The first test drives a whole room: add a
 * song, play it, read its lines, then feed the shared bytes back through parseLyric.
 */
package com.app.hero.ui.page.live.utils

import account.ServerClock
import api.ApiConfig
import com.app.hero.ui.App
import com.app.hero.ui.di.AppComponent
import com.app.hero.ui.page.live.LiveHelper
import com.app.hero.ui.page.live.LiveUseCaseProvider
import com.app.hero.ui.page.live.utils.LyricHelper.parseLyric
import com.mir.okelive.OkeLive
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import live.LiveRoomManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class LyricHelperTest {
    private lateinit var server: StubServer

    /**
     * Shuts down the process-wide session and clears the static instance, so the next room builds
     * a new one.
     */
    private fun endSession() = OkeLiveSdk.instance?.let { OkeLiveSdk.shutdown(it); OkeLiveSdk.instance = null }

    @Before
    fun setUp() {
        endSession()
        server = StubServer.start()
        ApiConfig.baseUrl = server.baseUrl
        ServerClock.uid = 1002
    }

    @After
    fun tearDown() {
        endSession()
        server.stop()
    }

    /**
     * Writes the lyric file where the loader looks for it, in the chosen charset, so the test
     * controls exactly which bytes the decoder sees.
     */
    private fun writeLyric(song: RoomSong, text: String, charset: String = "UTF-8") =
        File(LiveHelper.lyricPath(song)).writeBytes(text.toByteArray(charset(charset)))

    @Test
    fun songLyricsAreSharedAndReceivedWithTheSameLines() = runBlocking {
        val app = RuntimeEnvironment.getApplication() as App
        val component = app.generatedComponent() as AppComponent
        val room = LiveUseCaseProvider.provide(component.liveModule, component.okeLiveContext) as OkeLiveRoom
        room.enterRoom(501)
        val song = RoomSong(songId = "9001", songName = "Moon", lrcType = 2)
        // The third line holds only a space and is absent from the expected lines. Timestamps
        // become milliseconds, e.g. 00:04.50 gives 4500.
        writeLyric(song, "[00:01.00]月亮代表\n[00:04.50]my heart\n[00:08.00] \n")
        room.addSong(song)
        val queued = room.observeSongs().first().single()
        room.playSong(queued.iid)
        val lines = room.currentSong.value!!.lyric
        assertEquals(listOf("月亮代表", "my heart"), lines.map { it.str })
        assertEquals(listOf(1000L, 4500L), lines.map { it.startMs })
        val shared = room.sdk.liveSdk.getSharedLyrics().single()
        // Cleared first, so the published lyrics checked two lines down come from parsing the
        // shared payload.
        LiveRoomManager.getInstance().clearCache()
        // parseLyric returns the lyric type paired with the lines. Here the type is 2, matching
        // the song's lrcType.
        assertEquals(2 to lines, queued.parseLyric(shared))
        assertEquals(lines, LiveRoomManager.getInstance().lyrics.value!!.lines.filter { it.str.isNotBlank() })
        room.release(true)
    }

    @Test
    fun eachLyricTypeIsDecodedWithItsCharset() {
        val engine = OkeLive()
        // Types 0, 1 and 6 are written in GB2312 and the rest in UTF-8. Types 0 to 6 must each
        // decode to the same Chinese line, while type 7 yields null.
        for (type in 0..7) {
            val song = RoomSong(iid = 7, uid = 1002, songId = "80$type", lrcType = type)
            writeLyric(song, "[00:01.00]月亮代表\n", if (type in listOf(0, 1, 6)) "GB2312" else "UTF-8")
            val loaded = LyricHelper.loadLyric(song, engine)?.let { (t, lines) -> t to lines.map { it.str } }
            assertEquals("type $type", if (type == 7) null else type to listOf("月亮代表"), loaded)
        }
    }

    @Test
    fun sharedLyricsOfAnotherSongOrSingerOrEncryptedOrOverlongAreDropped() {
        val song = RoomSong(iid = 7, uid = 1002, songId = "9001", lrcType = 2)
        // Builds a payload of key, byte length, lyric bytes and sender uid, with the ints
        // big-endian as DataOutputStream writes them. The default length 11 is the byte count of
        // [00:01.00]x.
        fun payload(key: Int, uid: Int, length: Int = 11) = ByteArrayOutputStream().also {
            DataOutputStream(it).run { writeInt(key); writeInt(length); write("[00:01.00]x".toByteArray()); writeInt(uid) }
        }.toByteArray()
        // The payload is accepted only when the key equals the song's iid (7) and the uid equals
        // its singer (1002). Changing either one gives null.
        assertEquals(listOf("x"), song.parseLyric(payload(7, 1002))?.second?.map { it.str })
        assertNull(song.parseLyric(payload(8, 1002)))
        assertNull(song.parseLyric(payload(7, 1001)))
        // Bytes prefixed with the KCRY marker are rejected.
        assertNull(song.parseLyric("KCRY".toByteArray() + payload(7, 1002)))
        // A declared length of Int.MAX_VALUE, far beyond the bytes present, yields null rather
        // than an exception.
        assertNull(song.parseLyric(payload(7, 1002, Int.MAX_VALUE)))
    }
}
