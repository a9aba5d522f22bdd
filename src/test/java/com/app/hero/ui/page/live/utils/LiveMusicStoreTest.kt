/*
 * Tests the link-mic state of a live room. Playing a song that carries link-mic data creates a
 * message service whose states report this user's role, the member and request lists, the capacity
 * and mutes, and playing a song without it removes the service. Each test builds a standalone room
 * from LiveModule against a fresh StubServer, with ServerClock.uid 1002 as the current user.
 * detectsEachRole calls the service factory directly to check role selection case by case.
 */
package com.app.hero.ui.page.live.utils

import account.ServerClock
import api.ApiConfig
import com.app.hero.model.AppDatabase
import com.app.hero.model.GsonProvider
import com.app.hero.model.ChatMessage
import com.app.hero.model.LiveUser
import com.app.hero.model.MessageType
import com.app.hero.ui.page.live.LiveModule
import com.mir.okelive.QueueSong
import com.mir.okelive.QueueUser
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.StubServer
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
class LiveMusicStoreTest {
    private lateinit var server: StubServer
    private lateinit var room: OkeLiveRoom

    @Before
    fun setUp() {
        server = StubServer.start()
        ApiConfig.baseUrl = server.baseUrl
        ServerClock.uid = 1002
        val app = RuntimeEnvironment.getApplication()
        val cmd = LiveModule()
        room = cmd.provideLiveRoom(cmd.provideLiveContext(app, LiveSettings(), AppDatabase(app, null), null, LiveSession(), RoomUserRepository())) as OkeLiveRoom
    }

    @After
    fun tearDown() {
        room.release(true)
        server.stop()
    }

    private fun ids(users: List<LiveUser>) = users.map { it.uid }

    @Test
    fun requesterIsAcceptedAndMuted() = runBlocking {
        // The song belongs to 1003, with 1001 already linked and both 1002 and 1001 asking to
        // join, up to 2 members.
        room.sdk.liveSdk.addSong(QueueSong(iid = 11, userId = 1003, songId = "9001", maxLmCount = 2, lmSwitch = true,
            lmUsers = longArrayOf(1001), reqLmUsers = longArrayOf(1002, 1001)))
        room.playSong(11)
        val store = room.sdk.messageService!!
        var state = room.states.value
        // 1002 is not the song's owner and not linked but is asking to join, so the role is
        // Requester.
        assertEquals(LiveMusicRole.Requester, state.role)
        assertEquals(2, state.maxCount)
        assertTrue(state.on)
        assertEquals(listOf(1001L), ids(state.user))
        // 1001 is already linked, so the request list reduces to 1002 alone.
        assertEquals(listOf(1002L), ids(state.requestUser))

        // Accepting moves 1002 from the requests into the members, so the role becomes
        // Participator.
        store.acceptLmUser(state.requestUser.single())
        state = room.states.value
        assertEquals(LiveMusicRole.Participator, state.role)
        assertEquals(listOf(1001L, 1002L), ids(state.user))
        assertTrue(state.requestUser.isEmpty())
        // Two members with maxCount 2 make the state full.
        assertTrue(state.isFull)
        // Accepting also sends a system notice through the SDK, which is the newest sent message.
        val notice = GsonProvider.GSON.fromJson(String(room.sdk.liveSdk.getSentMessages().last().data), ChatMessage::class.java)
        assertEquals("System: Leo joined the link mic", notice.content)

        // Mia's mute command arrives from the room; this user's own mute goes out as the command
        val mute = ChatMessage(type = MessageType.UNKNOWN, content = "MUTE_ON", sendUserId = "1001")
        room.sdk.liveSdk.receiveMsg(GsonProvider.toJson(mute).toByteArray(), QueueUser(userId = 1001))
        // The received command is applied asynchronously, so the test waits for it.
        waitFor("Mia muted") { room.states.value.isMuted(1001) }
        // The form without an argument refers to the current user, who is not yet muted.
        assertFalse(room.states.value.isMuted())
        // Muting 1002 changes the local state at once and also sends the MUTE_ON command from 1002
        // to the room.
        room.setUserMuted(true, 1002)
        assertTrue(room.states.value.isMuted(1001) && room.states.value.isMuted())
        val command = GsonProvider.GSON.fromJson(String(room.sdk.liveSdk.getSentMessages().last().data), ChatMessage::class.java)
        assertEquals("1002" to "MUTE_ON", command.sendUserId to command.content)

        // the next song has no link-mic: no link-mic state is left
        room.sdk.liveSdk.addSong(QueueSong(iid = 12, userId = 1003, songId = "9001"))
        room.playSong(12)
        // A song without link-mic data leaves no message service.
        assertNull(room.sdk.messageService)
    }

    @Test
    fun detectsEachRole() {
        val song = RoomSong(iid = 1, uid = 1003)
        val listener = LiveRoomListener.create(RuntimeEnvironment.getApplication().resources)
        val mia = LiveSongUser(1001, "Mia", "", null, null)
        val me = LiveSongUser(1002, "Leo", "", null, null)
        // Capacity 3 and link-mic switched on; only the song, the member list and the request list
        // vary.
        fun state(song: RoomSong, lm: List<LiveUser>, req: List<LiveUser>) =
            LiveMessageService.Factory.create(song, 3, true, lm, req, listener).states.value

        val mine = state(song.copy(uid = 1002), emptyList(), listOf(mia, me))
        assertEquals(LiveMusicRole.Initiator, mine.role)
        // On the current user's own song, requestCount counts every request, here 2.
        assertEquals(2, mine.requestCount)
        // Being linked wins over also appearing in the requests.
        assertEquals(LiveMusicRole.Participator, state(song, listOf(me), listOf(me)).role)
        val asking = state(song, emptyList(), listOf(mia, me))
        assertEquals(LiveMusicRole.Requester, asking.role)
        // For a requester, the request list reduces to the current user alone.
        assertEquals(listOf(1002L), ids(asking.requestUser))
        val none = state(song, listOf(mia), listOf(mia))
        assertEquals(LiveMusicRole.None, none.role)
        // A user who is neither linked nor asking gets None and a request count of 0, even though
        // 1001 is asking.
        assertEquals(0, none.requestCount)
        ServerClock.uid = 0
        // With uid 0, a song owned by 0 still gives None rather than Initiator.
        assertEquals(LiveMusicRole.None, state(song.copy(uid = 0), emptyList(), emptyList()).role)
    }
}
