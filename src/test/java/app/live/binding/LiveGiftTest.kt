/*
 * Drives LiveActivity for room 501 against a stub server, feeding gift messages through the live
 * engine's receiveMsg and watching the gift layers, the banner and the sound pool. setUp points
 * the API at the stub server, makes the local user 1002 and moves FileStore into a per-test
 * temporary folder, so every test starts with an empty file cache. tearDown walks the activity
 * down and restores FileStore.root. Most tests start with openRoom, which waits until the gift
 * animation files are cached. Timed removals are checked by advancing the main looper's clock with
 * idleFor, not by waiting in real time.
 */
package app.live.binding

import account.ServerClock
import android.media.SoundPool
import android.os.Looper
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.lifecycle.ViewModelProvider
import api.ApiConfig
import com.app.hero.model.ChatMessage
import com.app.hero.model.GiftInfo
import com.app.hero.model.GsonProvider
import com.app.hero.model.MessageType
import com.app.hero.model.TargetUser
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LiveActivity
import com.app.hero.ui.page.live.gift.LiveGiftViewModel
import com.app.hero.ui.page.live.utils.LiveMessage
import com.app.hero.ui.page.live.utils.MessageContent
import com.app.hero.ui.page.live.utils.OkeLiveRoom
import com.app.hero.ui.page.live.utils.SoundEffectPlayer
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import gift.ContentExtra
import gift.GiftResult
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import player.VideoItemDrawable
import storage.FileStore
import stubserver.StubServer
import stubserver.StubServer.Companion.ok
import java.io.File
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
class LiveGiftTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private lateinit var server: StubServer
    private var room: ActivityController<LiveActivity>? = null

    @Before
    fun setUp() {
        server = StubServer.start()
        ApiConfig.baseUrl = server.baseUrl
        // The local user is 1002, so a gift is shown only when its visibleIds list is empty or
        // contains 1002.
        ServerClock.uid = 1002
        // Cached files land in the temporary folder; because FileStore names a file after its
        // url's hash, cached(url) finds the same file the room downloaded.
        FileStore.root = tmp.root
    }

    @After
    fun tearDown() {
        // room is null when a test failed before building the activity; otherwise it goes through
        // pause, stop and destroy in that order.
        room?.pause()?.stop()?.destroy()
        // Reset so later tests use the app's own cache folder again.
        FileStore.root = null
        server.stop()
    }

    /**
     * Advances the main looper's clock by ms and runs every posted task that falls due in that
     * span.
     */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * The file a url is cached under in the gift video store; exists() tells whether it was
     * downloaded, or whether a bad file has since been deleted.
     */
    private fun cached(url: String) = File(FileStore.VIDEO.toPath(url))

    /**
     * A gift from user 1001 (Mia): count also goes into the extra content's giftWidth, seen
     * becomes visibleIds, light becomes giftAnimHaveLight and file the animation url.
     */
    private fun gift(
        id: Int, animType: Int, count: Int, file: String? = null, light: Int? = null, seen: String? = null,
    ) = LiveMessage(
        type = MessageType.GIFT, sendUserId = "1001", sendUserName = "Mia", giftId = id, giftName = "g$id",
        giftCount = count, giftUrl = "files/gift_heart.png", giftAnimType = animType, giftAnimDataUrl = file,
        giftAnimHaveLight = light, giftSoundUrl = "files/gift_ding.wav", giftSoundVersion = 1,
        otherMsgElement = MessageContent.Gift(giftMsg = ContentExtra(visibleIds = seen, giftWidth = count)).toJson(),
    )

    /** Opens room 501 and waits until the gift panel's files are cached. */
    private fun openRoom(): LiveActivity {
        val intent = LiveActivity.intent(RuntimeEnvironment.getApplication(), 501)
        val activity = Robolectric.buildActivity(LiveActivity::class.java, intent).setup().also { room = it }.get()
        // Both files must be present first: the fireworks test plays one, and the broken-file test
        // can only see a deletion once the file exists.
        waitFor("gift files cached") { listOf("broken", "fireworks").all { cached("files/gift_$it.anim").exists() } }
        return activity
    }

    /** The room hears [message] from the live engine. */
    private fun receive(activity: LiveActivity, message: LiveMessage) =
        (activity.liveRoom as OkeLiveRoom).sdk.liveSdk.receiveMsg(GsonProvider.toJson(message).toByteArray(), null)

    /**
     * Banner lines are the children of the banner's first child; 0 while that group does not exist
     * yet.
     */
    private fun lines(banner: ViewGroup) = (banner.getChildAt(0) as? ViewGroup)?.childCount ?: 0

    /**
     * Reaches the view model's SoundPool by reflection: the first field of type SoundEffectPlayer,
     * then its soundPoolDelegate, whose Lazy value creates the pool if needed.
     */
    private fun soundPoolOf(vm: Any): SoundPool {
        val player = vm.javaClass.declaredFields.first { it.type == SoundEffectPlayer::class.java }
            .apply { isAccessible = true }.get(vm)
        val pool = SoundEffectPlayer::class.java.getDeclaredField("soundPoolDelegate").apply { isAccessible = true }
        return (pool.get(player) as Lazy<*>).value as SoundPool
    }

    @Test
    fun roomGiftsShowBannerAndAnimationsThenLeaveAndPlayTheirSound() {
        val activity = openRoom()
        val giftLayout = activity.findViewById<RelativeLayout>(R.id.gift_animation)!!
        val banner = activity.findViewById<ViewGroup>(R.id.gift_barrage)!!
        // Gift 12 has an animation file and gift 11 has none; each still adds one child to the
        // gift layer and one banner line.
        receive(activity, gift(12, animType = 1, count = 2, file = "files/gift_castle.anim"))
        receive(activity, gift(11, animType = 0, count = 3))
        waitFor("two animations and banner lines") { giftLayout.childCount == 2 && lines(banner) == 2 }
        // Only one of the two children needs the decoded video drawable, so either order of
        // arrival passes.
        assertTrue((0 until 2).any { (giftLayout.getChildAt(it) as ImageView).drawable is VideoItemDrawable })

        val sound = FileStore.AUDIO.toPath("files/gift_ding.wav")
        val pool = shadowOf(soundPoolOf(ViewModelProvider(activity)[LiveGiftViewModel::class.java]))
        // runCatching lets the wait retry for as long as notifyPathLoaded fails; once it succeeds
        // for the cached sound path, the load-complete callback lets the player play it.
        waitFor("sound loading") { runCatching { pool.notifyPathLoaded(sound, true) }.isSuccess }
        waitFor("sound played") { pool.wasPathPlayed(sound) }

        // After 3.1 s of looper time both animations and both banner lines are expected gone.
        idleFor(3100)
        assertEquals(0, giftLayout.childCount)
        assertEquals(0, lines(banner))
    }

    @Test
    fun fullScreenGiftIsSkippedWhileTheSameGiftFillsTheScreen() {
        val activity = openRoom()
        val fill = activity.findViewById<RelativeLayout>(R.id.animationFillLayout)!!
        val fireworks = "files/gift_fireworks.anim"
        receive(activity, gift(13, animType = 3, count = 1, file = fireworks))
        // The same gift 13 with animType 4, sent while the first is showing, adds no second fill
        // child.
        receive(activity, gift(13, animType = 4, count = 1, file = fireworks))
        waitFor("fill animation") { fill.childCount == 1 }
        // Gift 13 is skipped again because it still fills the screen; gift 12 is a different gift,
        // so it gets its own fill animation, making two.
        receive(activity, gift(13, animType = 3, count = 1, file = fireworks))
        receive(activity, gift(12, animType = 3, count = 1, file = fireworks))
        waitFor("other gift's fill animation") { fill.childCount == 2 }
        val shown = (0 until 2).map { fill.getChildAt(it).contentDescription.toString() }
        assertEquals(listOf("fill:13", "fill:12"), shown)
        assertTrue((fill.getChildAt(0) as ImageView).drawable is VideoItemDrawable)
        // Both fill animations end within 2.1 s.
        idleFor(2100)
        assertEquals(0, fill.childCount)
    }

    @Test
    fun giftsLoopFromCount99OrFrom36WithLight() {
        val activity = openRoom()
        val giftLayout = activity.findViewById<RelativeLayout>(R.id.gift_animation)!!
        // With light, 35 plays once but 36 keeps looping; without light, 98 plays once but 99
        // loops. Gift 12 at 50 with light also loops, so three of the five children remain after
        // 2.1 s.
        receive(activity, gift(11, animType = 0, count = 35, light = 1))
        receive(activity, gift(11, animType = 0, count = 36, light = 1))
        receive(activity, gift(11, animType = 0, count = 98, light = 0))
        receive(activity, gift(11, animType = 0, count = 99, light = 0))
        receive(activity, gift(12, animType = 1, count = 50, file = "files/gift_castle.anim", light = 1))
        waitFor("five animations") { giftLayout.childCount == 5 }
        idleFor(2100)
        val left = (0 until giftLayout.childCount).map { giftLayout.getChildAt(it).contentDescription.toString() }
        assertEquals(setOf("gift:11 x36", "gift:11 x99", "gift:12"), left.toSet())
        // Looping animations still end: after another 4 s the layer is empty.
        idleFor(4000)
        assertEquals(0, giftLayout.childCount)
    }

    @Test
    fun animationFileThatFailsToDecodeIsDeletedFromTheCache() {
        val activity = openRoom()
        val giftLayout = activity.findViewById<RelativeLayout>(R.id.gift_animation)!!
        receive(activity, gift(14, animType = 1, count = 1, file = "files/gift_broken.anim"))
        // The broken file fails to decode; the room deletes it from the cache and adds nothing to
        // the layer.
        waitFor("cache file deleted") { !cached("files/gift_broken.anim").exists() }
        assertEquals(0, giftLayout.childCount)
    }

    @Test
    fun giftsForOthersAreDroppedAndGiftsWithoutCountGetNoBannerLine() {
        val activity = openRoom()
        val giftLayout = activity.findViewById<RelativeLayout>(R.id.gift_animation)!!
        val banner = activity.findViewById<ViewGroup>(R.id.gift_barrage)!!
        // Only 1001 and 1003 may see the x5 gift, so the local user 1002 drops it. The x0 gift
        // with no list still animates but adds no banner line, which leaves one line, for x7.
        receive(activity, gift(11, animType = 0, count = 5, seen = "1001|1003"))
        receive(activity, gift(11, animType = 0, count = 0))
        receive(activity, gift(11, animType = 0, count = 7, seen = "1002|1003"))
        waitFor("two animations") { giftLayout.childCount == 2 }
        val shown = (0 until 2).map { giftLayout.getChildAt(it).contentDescription.toString() }
        assertEquals(setOf("gift:11 x0", "gift:11 x7"), shown.toSet())
        assertEquals(1, lines(banner))
    }

    @Test
    fun ownGiftGoesOutAsTheRoomsGiftMessageAndShowsInBannerAndAnimation() {
        val activity = openRoom()
        val giftLayout = activity.findViewById<RelativeLayout>(R.id.gift_animation)!!
        val banner = activity.findViewById<ViewGroup>(R.id.gift_barrage)!!
        val castle = GiftInfo(id = 12, name = "Castle", worth = 50, animType = 1, animUrl = "files/gift_castle.anim", width = 300, height = 300)
        // The own gift goes out through the engine; the gift data's giftWidth of 3 must appear
        // under otherMsgContent.giftMsg in the sent message.
        runBlocking { activity.liveRoom.sendGift(TargetUser("1001", "Mia"), castle, 3, GiftResult(giftData = JsonParser.parseString("""{"giftWidth":3}"""))) }
        val sent = JsonParser.parseString((activity.liveRoom as OkeLiveRoom).sdk.liveSdk.getSentMessages().last().text).asJsonObject
        assertEquals(3, sent["otherMsgContent"].asJsonObject["giftMsg"].asJsonObject["giftWidth"].asInt)
        // The sender's own gift is shown locally without being received back.
        waitFor("own gift in the banner and the gift layer") { lines(banner) == 1 && giftLayout.childCount == 1 }
        assertTrue((giftLayout.getChildAt(0) as ImageView).drawable is VideoItemDrawable)
    }

    @Test
    fun giftPanelIsLoadedForTheEnteredRoom() {
        base.AppSession.roomId = 0 // not a room an earlier test entered
        val rooms = CopyOnWriteArrayList<String?>()
        // Replaces the stub server's gift/panel route with one that records the roomId parameter
        // and answers an empty object.
        server.route("gift/panel") { req, _ -> rooms += req.string("roomId"); ok(JsonObject()) }
        // Built directly rather than through openRoom; assigning room lets tearDown destroy it.
        room = Robolectric.buildActivity(LiveActivity::class.java, LiveActivity.intent(RuntimeEnvironment.getApplication(), 501)).setup()
        waitFor("the panel request") { rooms.isNotEmpty() }
        // Exactly one panel request, for room 501.
        assertEquals(listOf("501"), rooms)
    }

    @Test
    fun memberEntranceWithACarPlaysTheCarOnTheGiftLayer() {
        // Gives user 1001 a car animation in the stub server's data before the room loads that
        // user.
        server.data.update("users", "1001") { it.addProperty("carUrl", "files/gift_castle.anim") }
        val activity = openRoom()
        val giftLayout = activity.findViewById<RelativeLayout>(R.id.gift_animation)!!
        // A CAR_TITLE entrance message from 1001 with playTitleLevelAnim set, delivered through
        // the same receiveMsg path as gifts.
        val entrance = ChatMessage(type = MessageType.CAR_TITLE, content = """{"playTitleLevelAnim":1}""", sendUserId = "1001")
        (activity.liveRoom as OkeLiveRoom).sdk.liveSdk.receiveMsg(GsonProvider.toJson(entrance).toByteArray(), null)
        waitFor("the car") { giftLayout.childCount == 1 }
        assertEquals("gift:car_7", giftLayout.getChildAt(0).contentDescription)
        assertTrue((giftLayout.getChildAt(0) as ImageView).drawable is VideoItemDrawable)
        // The car leaves the gift layer within 2.1 s, like a gift animation.
        idleFor(2100)
        assertEquals(0, giftLayout.childCount)
    }
}
