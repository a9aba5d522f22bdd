package com.app.hero.ui.page.live.utils

import account.ServerClock
import androidx.paging.PagingData
import androidx.paging.PagingDataEvent
import androidx.paging.PagingDataPresenter
import api.ApiConfig
import com.app.hero.model.ChatMessage
import com.app.hero.model.GsonProvider
import com.app.hero.model.MessageType
import com.app.hero.ui.App
import com.app.hero.ui.di.AppComponent
import com.app.hero.ui.page.live.LiveUseCaseProvider
import com.mir.okelive.OkePlayerState
import com.mir.okelive.QueueUser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class OkeLiveSdkTest {
    private lateinit var server: StubServer
    private val component get() = (RuntimeEnvironment.getApplication() as App).generatedComponent() as AppComponent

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

    private fun newRoom() = LiveUseCaseProvider.provide(component.songCommand, component.okeLiveContext) as OkeLiveRoom

    @Test
    fun preparesSongAndPagesChat() = runBlocking {
        var t=System.currentTimeMillis(); fun lap(n:String){ println("LAP $n ${System.currentTimeMillis()-t}"); t=System.currentTimeMillis() }
        val room = newRoom(); lap("new")
        room.enterRoom(501)
        room.addSong(RoomSong(songId = "9001", songName = "Moon", lrcType = 2))
        val iid = room.observeSongs().first().single().iid
        lap("add"); room.playSong(iid); lap("play")
        val engine = room.sdk.liveSdk
        assertEquals(OkePlayerState.Playing, engine.playerState)
        assertEquals("Moon", room.currentSong.value?.songName)
        room.sendText("hello all")
        val incoming = ChatMessage(type = MessageType.TEXT, content = "Mia:hi Leo", sendUserId = "1001", sendUserName = "Mia")
        engine.receiveMsg(GsonProvider.toJson(incoming).toByteArray(), QueueUser(userId = 1001))
        lap("send"); val items = pageOf(room); lap("page")
        println("ITEMS $items")
    }

    private suspend fun pageOf(room: OkeLiveRoom): List<ChatMessage> {
        val presenter = object : PagingDataPresenter<ChatMessage>(Dispatchers.Unconfined) {
            override suspend fun presentPagingDataEvent(event: PagingDataEvent<ChatMessage>) {}
        }
        val job = kotlinx.coroutines.CoroutineScope(Dispatchers.Default).launch { room.chatMessages().collect { presenter.collectFrom(it) } }
        repeat(50) { if (presenter.size < 2) Thread.sleep(50) }
        job.cancel()
        return presenter.snapshot().items
    }
}
