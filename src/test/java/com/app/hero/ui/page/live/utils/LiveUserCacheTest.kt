/*
 * Tests three live-room helpers against a local stub server: the room user cache, the request flow
 * that picks GET or POST, and the flow that turns a response body into a model. Each test gets a
 * fresh StubServer in setUp, with ApiConfig pointed at it and the signed-in uid set, and the
 * server is stopped in tearDown. Network use is measured from the server's request log, whose
 * entries read as a method, a space and a path.
 */
package com.app.hero.ui.page.live.utils

import account.ServerClock
import api.ApiConfig
import api.CacheAware
import api.RequestParams
import com.app.hero.model.AppDatabase
import com.app.hero.model.LiveRoomInfo
import com.app.hero.repository.RemoteRepository
import com.app.hero.ui.page.live.LiveModule
import core.QueryMapFactory
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class LiveUserCacheTest {
    private lateinit var server: StubServer
    /**
     * Endpoint for user info. The cache test counts requests to it and the request-flow test
     * matches its log entries.
     */
    private val userInfo = "ktv/room/userBaseInfo"

    @Before
    fun setUp() {
        server = StubServer.start()
        ApiConfig.baseUrl = server.baseUrl
        ServerClock.uid = 1002
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Matching on the leading space means a longer path that only ends with the same text is not
     * counted.
     */
    private fun calls(path: String) = server.requestLog.count { it.endsWith(" $path") }

    @Test
    fun roomUserComesFromServerThenMemoryThenDisk() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        val command = LiveModule()
        val room = command.provideLiveRoom(
            command.provideLiveContext(app, LiveSettings(), AppDatabase(app, null), null, LiveSession(), RoomUserRepository())
        ) as OkeLiveRoom
        val cache = room.sdk.userCache
        cache.setCacheDuration(60)

        // The first lookup finds the user in neither memory nor disk, so exactly one request to
        // the endpoint is expected.
        val fetched = cache.getUser(1001)!!
        assertEquals("Mia", fetched.userName)
        assertEquals(1001L, fetched.uid)
        assertEquals(1, calls(userInfo))

        // A memory hit must return the very same object and send no new request.
        assertSame(fetched, cache.getUser(1001))
        assertEquals(1, calls(userInfo))

        while (!cache.existsOnDisk(longArrayOf(1001))) Thread.sleep(50)   // written after a 500 ms debounce
        // Clearing the memory entry sends the next lookup to the disk copy. That copy is compared
        // by equality rather than identity, and the request count must still be one.
        cache.clearCache(1001)
        assertEquals(fetched, cache.getUser(1001))
        assertEquals(1, calls(userInfo))
        // A forced release, so the shared session does not outlive the test.
        room.release(true)
    }

    /**
     * A params object that is not a query map. The checks below expect it to go out as POST.
     */
    private class Params(val userId: Long) : RequestParams

    @Test
    fun requestFlowPicksTheMethod() = runBlocking {
        val remote = RemoteRepository()
        suspend fun send(params: RequestParams, encrypt: Boolean, count: Int? = null): String {
            // Runs one request through a single-item params flow and returns the log entry it
            // left. The body check confirms the stub answered with the user named Mia.
            val body = PostRequestFlow(flowOf(params), encrypt, remote, userInfo, count, true).first()
            assertTrue(body.string().contains("\"b\":\"Mia\""))
            return server.requestLog.last()
        }
        val query = QueryMapFactory.create { put("userId", 1001) }
        // Only an unencrypted query map is sent as GET. Encryption or a non-map params object
        // gives POST, and passing a count does not change that.
        assertEquals("GET $userInfo", send(query, encrypt = false))
        assertEquals("POST $userInfo", send(query, encrypt = true))
        assertEquals("POST $userInfo", send(Params(1001), encrypt = false))
        assertEquals("POST $userInfo", send(Params(1001), encrypt = false, count = 3))
    }

    /**
     * A response body that records close(). Because it implements CacheAware, a model parsed from
     * it is expected to come back flagged as from cache.
     */
    private class Body(text: String) : ResponseBody(), CacheAware {
        var closed = false
        private val source = Buffer().writeUtf8(text)
        override fun contentType(): MediaType? = null
        /**
         * -1 means the length is unknown, so readers consume the buffer until it is exhausted.
         */
        override fun contentLength() = -1L
        override fun source() = source
        override fun close() { closed = true }
    }

    @Test
    fun parseFlowClosesTheBodyAndMarksCachedModels() = runBlocking {
        val remote = RemoteRepository()
        fun <T> parse(body: Body, type: Class<T>) =
            ConvertResponseFlow(flowOf(body), remote, RemoteRepository.RequestOptions(), type)

        // A well-formed body parsed into LiveRoomInfo: the model must be marked as from cache and
        // the body closed after reading.
        val cached = Body("""{"o":0,"m":"ok"}""")
        assertTrue(parse(cached, LiveRoomInfo::class.java).first().isFromCache)
        assertTrue(cached.closed)

        val raw = Body("{}")
        // Asking for ResponseBody itself hands back the same body and leaves it open, because the
        // caller still has to read it.
        assertSame(raw, parse(raw, ResponseBody::class.java).first())
        assertFalse(raw.closed)

        val broken = Body("{")
        // Malformed JSON makes the flow fail, and the body must still be closed on that path.
        assertTrue(runCatching { parse(broken, LiveRoomInfo::class.java).first() }.isFailure)
        assertTrue(broken.closed)
    }
}
