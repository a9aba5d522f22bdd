/*
 * Tests DecorateViewModel, which is built lazily from a GiftRepository, a LiveGiftRepository and a
 * SoundEffectPlayer, as user 1003 against a StubServer. FileStore.root is set to a temporary
 * folder before each test and cleared afterwards. Web commands are parsed with WebCommand.parse
 * and passed to handleIntent; config carries Base64-encoded JSON. The tests check decoding, the
 * gift that gets loaded, toasts for input that cannot be read, and what ResetIntent keeps.
 */
package com.app.hero.ui.page.live.decorate

import account.ServerClock
import android.os.Looper
import api.ApiConfig
import base.ViewEffect
import com.app.hero.model.UserProfile
import com.app.hero.ui.page.live.utils.SoundEffectPlayer
import com.app.hero.ui.page.web.WebCommand
import decoration.DecorateIntent
import decoration.GiftRepository
import decoration.ParsedPayload
import gift.LiveGiftRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import storage.FileStore
import stubserver.StubServer
import java.util.Base64
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
class DecorateViewModelTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private lateinit var server: StubServer
    /**
     * The lazy delegate builds the view model on first use in a test body, which is after setUp
     * has set the server URL, the user and the file root.
     */
    private val vm by lazy { DecorateViewModel(GiftRepository(), LiveGiftRepository(), SoundEffectPlayer()) }

    @Before
    fun setUp() {
        server = StubServer.start()
        ApiConfig.baseUrl = server.baseUrl
        ServerClock.uid = 1003
        FileStore.root = tmp.root
    }

    @After
    fun tearDown() {
        // Cleared so the global no longer points at the temporary folder that the rule removes
        // after the test.
        FileStore.root = null
        server.stop()
    }

    private fun command(name: String, args: String) =
        vm.handleIntent(DecorateIntent.WebCommandIntent(WebCommand.parse(name, args)!!))

    /**
     * Config arguments are the JSON encoded as Base64.
     */
    private fun config(json: String) = command("config", Base64.getEncoder().encodeToString(json.toByteArray()))

    @Test
    fun configDecodesThePayloadAndLoadsItsGift() {
        val effects = mutableListOf<ViewEffect>()
        val scope = CoroutineScope(Dispatchers.Main)
        // Collects effects on the main dispatcher, started before any command is sent; the scope
        // is cancelled at the end.
        scope.launch { vm.effects.collect { effects.add(it) } }
        config("""{"giftId":13,"title":"Party","loop":true}""")
        waitFor("gift 13 loaded") { vm.state.value.info?.id == 13 }
        assertEquals(ParsedPayload(giftId = 13, title = "Party", loop = true), vm.state.value.payload)
        assertNotNull(vm.state.value.panel?.find(13))

        // Neither argument decodes to a payload; each one adds one toast effect, and the earlier
        // payload titled "Party" stays.
        command("config", "%%not base64%%")
        config("")
        waitFor("two parser errors") { effects.size == 2 }
        assertEquals(List(2) { ViewEffect.Toast("Sorry, the command could not be read") }, effects)
        assertEquals("Party", vm.state.value.payload?.title)
        scope.cancel()
    }

    @Test
    fun resetClearsThePreviewButKeepsUserAndPanel() {
        // send gives a giftFlow, and config loads gift 13; the test waits for both and for the
        // user.
        command("send", "12")
        config("""{"giftId":13}""")
        waitFor("gift sent and config loaded") { vm.state.value.giftFlow != null && vm.state.value.info?.id == 13 }
        waitFor("user loaded") { vm.state.value.user != null }

        // Reset clears the payload, info and giftFlow, but the user profile for 1003 and the gift
        // panel remain.
        vm.handleIntent(DecorateIntent.ResetIntent)
        val state = vm.state.value
        assertNull(state.payload)
        assertNull(state.info)
        assertNull(state.giftFlow)
        assertEquals(UserProfile("1003", "Ava", "http://127.0.0.1/avatars/1003.png"), state.user)
        assertNotNull(state.panel)
    }
}
