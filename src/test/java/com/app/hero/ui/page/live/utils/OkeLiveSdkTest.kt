/*
 * Tests the shared OkeLiveSdk session behind OkeLiveRoom: song preparation and queueing, chat
 * sending, storing and paging, message saving, headset callbacks and reference-counted shutdown.
 * Rooms come from LiveUseCaseProvider with the app component's live module and context, and rooms
 * built while a session exists share its sdk. setUp and tearDown shut down and clear any leftover
 * static instance, so each test starts without one. Incoming chat is injected through the engine's
 * receiveMsg as JSON bytes with a QueueUser sender, and stored rows are read back through liveDao.
 */
package com.app.hero.ui.page.live.utils

import account.ServerClock
import androidx.paging.PagingDataEvent
import androidx.paging.PagingDataPresenter
import api.ApiConfig
import com.app.hero.model.ChatMessage
import com.app.hero.model.GsonProvider
import com.app.hero.model.MessageType
import com.app.hero.model.MicType
import com.app.hero.ui.App
import com.app.hero.ui.di.AppComponent
import com.app.hero.ui.page.live.LiveRepository
import com.app.hero.ui.page.live.LiveUseCaseProvider
import com.mir.kaudio.KAudio
import com.mir.okelive.OkePlayerState
import com.mir.okelive.QueueUser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.StubServer
import java.lang.reflect.Proxy
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
class OkeLiveSdkTest {
    private lateinit var server: StubServer
    /**
     * A getter rather than a stored value, so every access reads the current application's
     * component.
     */
    private val component get() = (RuntimeEnvironment.getApplication() as App).generatedComponent() as AppComponent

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

    private fun newRoom() = LiveUseCaseProvider.provide(component.liveModule, component.okeLiveContext) as OkeLiveRoom

    @Test
    fun preparesTheSongAndPagesTheRoomChat() = runBlocking {
        val room = newRoom()
        room.enterRoom(501)
        room.addSong(RoomSong(songId = "9001", songName = "Moon", lrcType = 2))
        room.playSong(room.observeSongs().first().single().iid)
        val engine = room.sdk.liveSdk
        // After playSong the engine is playing. The current song carries the signed-in uid 1002,
        // although the RoomSong was built without one.
        assertEquals(OkePlayerState.Playing, engine.playerState)
        assertEquals("Moon" to 1002L, room.currentSong.value!!.let { it.songName to it.uid })
        // Fifty songs must reach the engine queue in the order added. Filtering on the 91 prefix
        // leaves out the 9001 song played above.
        repeat(50) { room.addSong(RoomSong(songId = "91$it")) }
        assertEquals((0..49).map { "91$it" }, engine.getQueue().map { it.songId }.filter { it.startsWith("91") })
        room.sendText("hello all")
        val incoming = ChatMessage(content = "Mia:hi Leo", sendUserId = "1001", sendUserName = "Mia")
        // The content is sent with a Mia: prefix, and the expected row below has it removed.
        engine.receiveMsg(GsonProvider.toJson(incoming).toByteArray(), QueueUser(userId = 1001))
        // Ignores all UI events. It exists only to collect paging data so that size and snapshot
        // can be read.
        val presenter = object : PagingDataPresenter<ChatMessage>(Dispatchers.Unconfined) {
            override suspend fun presentPagingDataEvent(event: PagingDataEvent<ChatMessage>) {}
        }
        // Collection never completes on its own, so it runs in a separate scope and is cancelled
        // once two rows have arrived.
        val job = CoroutineScope(Dispatchers.Default).launch { room.chatMessages().collect { presenter.collectFrom(it) } }
        waitFor("two chat rows") { presenter.size == 2 }
        job.cancel()
        val chat = presenter.snapshot().items
        // Rows appear in arrival order. The local line carries the signed-in user 1002 named Leo,
        // and the received line has lost its sender prefix.
        assertEquals(listOf("hello all", "hi Leo"), chat.map { it.content })
        assertEquals(listOf("1002", "1001"), chat.map { it.sendUserId })
        assertEquals(listOf("Leo", "Mia"), chat.map { it.sendUserName })
        // The engine's sent log holds exactly one message, and its JSON text decodes back to the
        // typed content.
        assertEquals("hello all", GsonProvider.GSON.fromJson(engine.getSentMessages().single().text, ChatMessage::class.java).content)
    }

    @Test
    fun linesArrivingTogetherAreStoredInOrderAndMineGoOutUnderMyName() = runBlocking {
        val room = newRoom()
        // Room info for room 501 as user 1002 is applied before entering, which is why the sent
        // line carries the name Leo.
        room.updateRoomInfo(LiveRepository().roomInfo(501, 1002).first().getOrThrow())
        room.enterRoom(501)
        room.sendText("hi all")
        val engine = room.sdk.liveSdk
        assertEquals("Leo", GsonProvider.GSON.fromJson(engine.getSentMessages().single().text, ChatMessage::class.java).sendUserName)
        val tip = ChatMessage(type = MessageType.PRIVATE_CHAT, content = "Mia whispers to Leo: duet?", isPrivateTip = true,
            sendUserId = "1001", sendUserName = "Mia", rcvUserId = "1002", rcvUserName = "Leo", names = listOf("Mia", "Leo"))
        // Thirty plain lines followed by one private tip, all delivered back to back.
        val lines = List(30) { ChatMessage(content = "Mia:$it", sendUserId = "1001", sendUserName = "Mia") } + tip
        lines.forEach { engine.receiveMsg(GsonProvider.toJson(it).toByteArray(), QueueUser(userId = 1001)) }
        // 32 rows: the one sent line, the thirty received lines and the tip.
        waitFor("all lines stored") { room.sdk.liveDao.countMessages(501) == 32 }
        val rows = room.sdk.liveDao.queryMessages(501, "", 0, 40).map { it.detail }
        // Stored order matches arrival. The tip is stored as [Private] plus the text after its
        // colon, and its names list is stored empty.
        assertEquals(listOf("hi all") + List(30) { "$it" } + "[Private] duet?", rows.map { it.content })
        assertEquals(emptyList<String>(), rows.last().names)
    }

    @Test
    fun aCompereSongGetsTheHostMusicPlayer() = runBlocking {
        val room = newRoom()
        room.enterRoom(501)
        room.addSong(RoomSong(songId = "9002", micType = MicType.Compere))
        room.playSong(room.observeSongs().first().single().iid)
        room.resetQueue()
        val engine = room.sdk.liveSdk
        // comperePlayBGM is retried inside the wait until the engine reports background music
        // playing.
        waitFor("track 32 playing") { room.comperePlayBGM("32", false); engine.isBgMusicPlaying }
        // The engine's URL for track 32 must sit under /bgm/ on the local host.
        assertEquals("http://127.0.0.1/bgm/32.mp3", engine.bgMusicUrl)
        assertNotNull(room.sdk.giftHandler)
    }

    @Test
    fun savedMessagesAreStrippedAndHighlightKeysMappedToColours() {
        // Enabled before the room is built. The rows below expect Mia's 这个 to be stored as 這個,
        // while Leo's own line keeps 这个.
        component.okeLiveContext.settings.isConvertEnabled = true
        val sdk = newRoom().sdk
        val messages = listOf(
            ChatMessage(type = MessageType.SYSTEM, content = "System: room opens"),
            ChatMessage(content = "Mia:这个 song", sendUserId = "1001", rcvUserId = "1001", sendUserName = "Mia",
                names = listOf("Mia", "Ava"), colors = listOf("red", "blue"), uids = listOf("1001", "1003")),
            ChatMessage(content = "Leo:这个", sendUserId = "1002", rcvUserId = "1002", sendUserName = "Leo"),
            ChatMessage(type = MessageType.PRIVATE_CHAT, content = "Mia whispers to Leo: psst", isPrivateTip = true,
                sendUserId = "1001", sendUserName = "Mia", rcvUserId = "1002", rcvUserName = "Leo",
                names = listOf("Mia", "Leo", "Ava"), colors = listOf("red", "blue", "1|2|3"), uids = listOf("1001", "1002", "1003")),
            ChatMessage(type = MessageType.PRIVATE_CHAT, content = "Mia psst", sendUserId = "1001", sendUserName = "Mia",
                rcvUserId = "1002", rcvUserName = "Leo", names = listOf("Mia"), colors = listOf("red"), uids = listOf("1001")),
        )
        // Each save is awaited until the count reaches its index plus one, so the rows are stored
        // in list order.
        messages.forEach { sdk.saveMessage(it); waitFor("message saved") { sdk.liveDao.countMessages(sdk.roomId) == messages.indexOf(it) + 1 } }
        val rows = sdk.liveDao.queryMessages(sdk.roomId, "", 0, 10).map { it.detail }
        // The System: prefix and sender prefixes are stripped, and the private tip becomes
        // [Private] plus its text. The plain private message keeps only what follows the sender
        // name, including the leading space.
        assertEquals(listOf("room opens", "這個 song", "这个", "[Private] psst", " psst"), rows.map { it.content })
        // For Mia's line, each colour name is stored as a pipe-separated number triple, in the
        // original order.
        assertEquals(listOf("237|72|84", "74|149|252"), rows[1].colors)
        // In the tip, the first two entries (Mia and Leo) are removed from names, colors and uids,
        // leaving only Ava's.
        assertEquals(listOf(listOf("Ava"), listOf("1|2|3"), listOf("1003")), rows[3].let { listOf(it.names, it.colors, it.uids) })
        // The private message that is not a tip keeps no names.
        assertEquals(emptyList<String>(), rows[4].names)
    }

    @Test
    fun aHeadsetPlugReachesTheSession() {
        val sdk = newRoom().sdk
        val plugs = mutableListOf<Boolean>()
        // A dynamic proxy implements the callbacks interface and records only the onHeadsetChanged
        // argument.
        sdk.setCallbacks(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(LiveSdkCallbacks::class.java)) { _, m, args ->
            if (m.name == "onHeadsetChanged") plugs += args[0] as Boolean
            null
        } as LiveSdkCallbacks)
        // Headset changes made through KAudio must reach the session callbacks, in order.
        KAudio.setHeadSetOn(true)
        KAudio.setHeadSetOn(false)
        assertEquals(listOf(true, false), plugs)
    }

    @Test
    fun theSharedSessionEndsWithItsLastReference() {
        // Three rooms share one session. Releasing a twice leaves the count at 2, so a repeated
        // release from one room counts only once.
        val a = newRoom(); val b = newRoom(); val c = newRoom()
        val sdk = a.sdk
        assertSame(sdk, c.sdk)
        a.release(); a.release()
        assertEquals(2, OkeLiveSdk.sdkCount)
        // With the mic on, dropping to one reference keeps the session alive. Only the last
        // release ends it and cancels its coroutine scope.
        sdk.liveSdk.isMicOn = true
        b.release()
        assertSame(sdk, OkeLiveSdk.instance)
        c.release()
        assertNull(OkeLiveSdk.instance)
        assertFalse(sdk.coroutineScope.isActive)
        // with the mic off, dropping to one reference ends the session
        val d = newRoom(); val e = newRoom()
        d.release()
        assertNull(OkeLiveSdk.instance)
        // a forced release ends it at once; a room of an ended session leaves the next one alone
        val f = newRoom(); newRoom()
        f.release(true)
        assertNull(OkeLiveSdk.instance)
        val g = newRoom()
        e.release()
        assertSame(g.sdk, OkeLiveSdk.instance)
        assertEquals(1, OkeLiveSdk.sdkCount)
    }
}
