package com.app.hero.ui.page.live.utils

import account.ServerClock
import api.ApiConfig
import com.app.hero.ui.App
import com.app.hero.ui.di.AppComponent
import com.app.hero.ui.page.live.LiveHelper
import com.app.hero.ui.page.live.LiveUseCaseProvider
import com.app.hero.ui.page.live.utils.LyricHelper.parseLyric
import com.mir.okelive.OkeLive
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

    @Before
    fun setUp() {
        server = StubServer.start()
        ApiConfig.baseUrl = server.baseUrl
        ServerClock.uid = 1002
    }

    @After
    fun tearDown() {
        OkeLiveSdk.instance?.let { OkeLiveSdk.shutdown(it); OkeLiveSdk.instance = null }
        server.stop()
    }

    private fun writeLyric(song: RoomSong, text: String, charset: String = "UTF-8") =
        File(LiveHelper.lyricPath(song)).writeBytes(text.toByteArray(charset(charset)))

    @Test
    fun songLyricsAreSharedAndReceivedWithTheSameLines() = runBlocking {
        val app = RuntimeEnvironment.getApplication() as App
        val component = app.generatedComponent() as AppComponent
        val room = LiveUseCaseProvider.provide(component.songCommand, component.okeLiveContext) as OkeLiveRoom
        room.enterRoom(501)
        val song = RoomSong(songId = "9001", songName = "Moon", lrcType = 2)
        writeLyric(song, "[00:01.00]月亮代表\n[00:04.50]my heart\n[00:08.00] \n")
        room.addSong(song)
        val queued = room.observeSongs().first().single()
        room.playSong(queued.iid)
        val lines = room.currentSong.value!!.lyric
        assertEquals(listOf("月亮代表", "my heart"), lines.map { it.str })
        assertEquals(listOf(1000L, 4500L), lines.map { it.startMs })
        val shared = room.sdk.liveSdk.getSharedLyrics().single()
        LiveRoomManager.getInstance().clearCache()
        assertEquals(2 to lines, queued.parseLyric(shared))
        assertEquals(lines, LiveRoomManager.getInstance().lyrics.value!!.lines.filter { it.str.isNotBlank() })
        room.release(true)
    }
}
