/*
 * Tests DecorateFragment hosted in ContainerActivity: a send web command must post to the gift
 * endpoints, show a gift animation and a banner line, play the gift sound, and later repeat the
 * animation. setUp points FileStore at a temporary folder and the API at the stub server as user
 * 1003. tearDown destroys the host if one was built and resets both. The sound is checked through
 * Robolectric's SoundPool shadow, reached by reflection into the view model's SoundEffectPlayer.
 */
package decoration

import account.ServerClock
import android.media.SoundPool
import android.os.Bundle
import android.os.Looper
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.lifecycle.ViewModelProvider
import api.ApiConfig
import com.app.hero.ui.R
import com.app.hero.ui.page.live.ContainerActivity
import com.app.hero.ui.page.live.decorate.DecorateViewModel
import com.app.hero.ui.page.live.utils.SoundEffectPlayer
import com.app.hero.ui.page.web.WebCommand
import org.junit.After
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
import java.time.Duration
import testing.waitFor

@RunWith(RobolectricTestRunner::class)
class DecorateFragmentTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private lateinit var server: StubServer
    /**
     * Nullable so tearDown can skip the teardown when no activity was built.
     */
    private var host: ActivityController<ContainerActivity>? = null

    @Before
    fun setUp() {
        server = StubServer.start()
        ApiConfig.baseUrl = server.baseUrl
        ServerClock.uid = 1003
        FileStore.root = tmp.root
    }

    @After
    fun tearDown() {
        host?.pause()?.stop()?.destroy()
        FileStore.root = null
        server.stop()
    }

    /**
     * Counts banner lines as the children of the banner's first child group. The result is 0 when
     * that child is missing or is not a group.
     */
    private fun lines(banner: ViewGroup) = (banner.getChildAt(0) as? ViewGroup)?.childCount ?: 0

    /**
     * Finds the view model's SoundEffectPlayer field by its type, then forces the lazy
     * soundPoolDelegate, so a real SoundPool exists to be shadowed.
     */
    private fun soundPoolOf(vm: Any): SoundPool {
        val player = vm.javaClass.declaredFields.first { it.type == SoundEffectPlayer::class.java }
            .apply { isAccessible = true }.get(vm)
        val pool = SoundEffectPlayer::class.java.getDeclaredField("soundPoolDelegate").apply { isAccessible = true }
        return (pool.get(player) as Lazy<*>).value as SoundPool
    }

    @Test
    fun sendCommandShowsBannerAndLoopingAnimationAndPlaysTheGiftSound() {
        val app = RuntimeEnvironment.getApplication()
        val args = Bundle().apply { putString(DecorateFragment.ARG_URL, "") }
        val activity = Robolectric.buildActivity(ContainerActivity::class.java,
            ContainerActivity.intent(app, DecorateFragment::class.java, args)).setup().also { host = it }.get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.container_root) as DecorateFragment
        val giftLayout = fragment.requireView().findViewById<RelativeLayout>(R.id.gift_animation)!!
        val banner = fragment.requireView().findViewById<ViewGroup>(R.id.gift_barrage)!!

        // The argument is a JSON array holding a single string.
        fragment.onWebCommand(WebCommand.parse("send", "[\"12\"]")!!)
        waitFor("gift animation and banner") { giftLayout.childCount == 1 && lines(banner) == 1 }
        val first = giftLayout.getChildAt(0)
        // The animation view must show a VideoItemDrawable.
        assertTrue((first as ImageView).drawable is VideoItemDrawable)
        // Both gift requests must have reached the server.
        assertTrue(server.requestLog.containsAll(listOf("POST gift/send", "POST gift/message")))

        val sound = FileStore.AUDIO.toPath("files/gift_ding.wav")
        val pool = shadowOf(soundPoolOf(ViewModelProvider(fragment)[DecorateViewModel::class.java]))
        // Retried until the shadow accepts the load notice for that path, which happens only after
        // the player has started loading it.
        waitFor("sound loading") { runCatching { pool.notifyPathLoaded(sound, true) }.isSuccess }
        waitFor("sound played") { pool.wasPathPlayed(sound) }

        // Moves the main looper clock on 2.1 seconds so the gift can run again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        // A new animation view must replace the first one, and a second banner line must appear.
        waitFor("the gift again") {
            giftLayout.childCount == 1 && giftLayout.getChildAt(0) !== first && lines(banner) == 2
        }
    }
}
