/*
 * Tests HostMusicFragment as host user 1003 in live room 501, served by a StubServer. Each test
 * builds a compere song whose songData carries queueSingType 2, adds it to the SDK queue and
 * starts it with onHostModeStartSing. The panel is added over android.R.id.content, and background
 * track 32 is selected. The first test starts the song before the panel opens, and then pauses,
 * resumes and closes the panel. The second opens the panel first, so the panel must pick up a song
 * that starts later.
 */
package com.app.hero.ui.page.live.compere.hostMusic

import account.ServerClock
import android.os.Looper
import android.view.View
import android.widget.TextView
import api.ApiConfig
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LiveActivity
import com.app.hero.ui.page.live.utils.OkeLiveRoom
import com.mir.okelive.QueueSong
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class HostMusicFragmentTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = StubServer.start()
        ApiConfig.baseUrl = server.baseUrl
        ServerClock.uid = 1003
    }

    @After
    fun tearDown() = server.stop()

    /**
     * About one second of 50 ms sleeps and main-looper idles after each step.
     */
    private fun settle() = repeat(20) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }

    private fun openLiveRoom() = Robolectric.buildActivity(LiveActivity::class.java, LiveActivity.intent(RuntimeEnvironment.getApplication(), 501))
        .setup().also { settle() }

    @Test
    fun hostPlaysPausesAndResumesACompereTrackInTheLiveRoom() {
        val app = RuntimeEnvironment.getApplication()
        val controller = openLiveRoom()
        val activity = controller.get()
        val room = activity.liveRoom as OkeLiveRoom
        val engine = room.sdk.liveSdk
        // The song is added to the engine's queue before onHostModeStartSing, so it is present
        // when singing starts.
        val compere = QueueSong(iid = 40, userId = 1003, songId = "0", songData = """{"queueSingType":"2"}""")
        engine.addSong(compere)
        room.onHostModeStartSing(compere)
        settle()
        val fragment = HostMusicFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        settle()
        val state = fragment.requireView().findViewById<TextView>(R.id.host_music_state)!!
        fragment.select("32")
        settle()
        assertEquals("32", engine.bgMusicId)
        assertEquals("http://127.0.0.1/bgm/32.mp3", engine.bgMusicUrl)
        assertTrue(engine.isBgMusicPlaying)
        assertEquals(app.getString(R.string.host_music_playing, "32"), state.text.toString())
        fragment.requireView().findViewById<View>(R.id.host_music_pause)!!.performClick()
        settle()
        // Pausing stops playback and the label switches to the paused text, still naming track 32.
        assertFalse(engine.isBgMusicPlaying)
        assertEquals(app.getString(R.string.host_music_paused, "32"), state.text.toString())
        fragment.requireView().findViewById<View>(R.id.host_music_resume)!!.performClick()
        settle()
        assertTrue(engine.isBgMusicPlaying)
        // Resuming keeps the same track.
        assertEquals("32", engine.bgMusicId)
        // Closing the panel leaves the live room's session to the live room.
        activity.supportFragmentManager.beginTransaction().remove(fragment).commitNow()
        settle()
        // Removing the panel leaves the room active.
        assertTrue(room.isActive())
        controller.pause().stop().destroy()
    }

    @Test
    fun panelOpenedBeforeTheCompereSongPlaysTracksOnceTheSongStarts() {
        val app = RuntimeEnvironment.getApplication()
        val controller = openLiveRoom()
        val activity = controller.get()
        val room = activity.liveRoom as OkeLiveRoom
        val fragment = HostMusicFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        settle()
        // Started only after the panel is attached.
        val compere = QueueSong(iid = 41, userId = 1003, songId = "0", songData = """{"queueSingType":"2"}""")
        room.sdk.liveSdk.addSong(compere)
        room.onHostModeStartSing(compere)
        settle()
        fragment.select("32")
        settle()
        assertEquals("32", room.sdk.liveSdk.bgMusicId)
        val state = fragment.requireView().findViewById<TextView>(R.id.host_music_state)!!
        assertEquals(app.getString(R.string.host_music_playing, "32"), state.text.toString())
        controller.pause().stop().destroy()
    }
}
