/*
 * Connects gift and entrance animations to the live and decorate pages. Each gift binding builds a
 * SongInfoSource flow that restarts only when the gift flow in the state changes, switching with
 * transformLatest. collectGiftAnimation then collects it through a GiftCollector on IO via
 * launchWithLifecycle at RESUMED. The live page filters items by the gift setting and maps indices
 * through the gift state. The decorate page builds items directly and reloads after each finished
 * animation. Car entrances download their video and play it on the gift layer.
 */
package app.live.binding

import android.view.View
import android.widget.RelativeLayout
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import car.CarAnimation
import com.app.hero.model.ResourceType
import com.app.hero.ui.R
import com.app.hero.ui.context.BaseActivity
import com.app.hero.ui.page.live.LiveActivity
import com.app.hero.ui.page.live.LiveInfoViewModel
import com.app.hero.ui.page.live.LiveUtils
import com.app.hero.ui.page.live.decorate.DecorateViewModel
import com.app.hero.ui.page.live.gift.LiveGiftViewModel
import com.app.hero.ui.page.live.utils.SongInfoSource
import common.launchWithLifecycle
import decoration.DecorateFragment
import decoration.DecorateIntent
import decoration.GiftRepository
import gift.GiftItem
import giftanimation.GiftAnimationLoader
import giftpanel.GiftState
import giftpanel.LiveGiftIntent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.transformLatest
import player.VideoItem
import player.VideoItemDrawable
import player.VideoPlayer
import resource.ResourceLoader
import seat.MicSeat
import java.io.FileInputStream

/**
 * 直播礼物动画覆盖层绑定扩展。
 */
fun LiveActivity.bindGiftAnimation(viewModel: LiveGiftViewModel) {
    // Both lazies are read by the call below, so the layouts must already exist in the content
    // view; !! throws otherwise.
    val giftAnimation by lazy { findViewById<RelativeLayout>(R.id.gift_animation)!! }
    val animationFillLayout by lazy { findViewById<RelativeLayout>(R.id.animationFillLayout)!! }
    // Kept as an unresolved Lazy, so the view model is first obtained when GiftInfoFlow checks an
    // item.
    val liveInfo = viewModels<LiveInfoViewModel>()
    val giftFlow by lazy {
        // A state whose giftFlow equals the previous one is dropped, so collection is not
        // restarted; a different giftFlow cancels the old combine.
        viewModel.giftStateFlow()
            .distinctUntilChangedBy { state -> GiftFlowSelector.select(state) }
            .transformLatest<GiftState, SongInfoSource> { state -> GiftFlowCombiner.combine(this, state) }
            .let { source -> GiftInfoFlow(source, liveInfo) }
    }

    giftAnimation.collectGiftAnimation(
        activity = this,
        lifecycleOwner = this,
        animationFillLayout = animationFillLayout,
        flow = giftFlow,
        onDone = null,
        mapper = { song ->
            song.giftIndex?.let { index ->
                val state = viewModel.giftStateFlow().value
                // Reads the gift state's current value at mapping time, which may be newer than
                // the state that produced the item; a null giftIndex skips the lookup and gives
                // null.
                val gift = state.gifts[index]
                gift?.let { LiveUtils.toGiftItem(it) }
            }
        },
    ) { soundUrl, soundVersion ->
        viewModel.sendIntent(LiveGiftIntent.GiftSelectedIntent(soundUrl, soundVersion))
    }
}

/**
 * Entrance (car) animations: the car's animation file (CarDisplayInfo.carUrl), cached as the gift
 * files are, plays once on the gift layer. An entrance that names no car file shows nothing.
 */
fun LiveActivity.bindCarAnimation(cars: Flow<CarAnimation>) {
    val giftAnimation = findViewById<RelativeLayout>(R.id.gift_animation)!!
    // The download and file reads run on IO. The collect lambda ends early for a car with no info,
    // no url or a failed download.
    launchWithLifecycle(Lifecycle.State.RESUMED, Dispatchers.IO) {
        cars.collect { car ->
            val info = car.carInfo ?: return@collect
            val url = info.carUrl ?: return@collect
            val path = ResourceLoader().downloadResource(GiftRepository.FileResource(url), ResourceType.Video) ?: return@collect
            VideoPlayer.create().play(FileInputStream(path), url, object : VideoPlayer.Callback {
                override fun onVideoLoaded(videoItem: VideoItem) {
                    val seat = MicSeat(userId = info.userId.toString(), userName = info.userName, giftId = info.carId, giftName = info.carName)
                    // Played without looping and with no GiftItem; the finished view is removed
                    // directly in this callback, without switching threads, and nothing like
                    // onDone is called.
                    GiftAnimationLoader(this@bindCarAnimation, giftAnimation, VideoItemDrawable(videoItem), seat, false, null).start { message, _ ->
                        giftAnimation.removeView(message?.obj as? View)
                        message?.recycle()
                    }
                }

                // A failed load is ignored, and the downloaded file is kept.
                override fun onVideoFailed() = Unit
            })
        }
    }
}

fun DecorateFragment.bindDecorateAnimation(viewModel: DecorateViewModel) {
    // The fragment's view must exist when these lazies are read by the call below; view!! throws
    // otherwise.
    val giftAnimation by lazy { view!!.findViewById<RelativeLayout>(R.id.gift_animation)!! }
    val animationFillLayout by lazy { view!!.findViewById<RelativeLayout>(R.id.animationFillLayout)!! }
    val giftFlow by lazy {
        // ItemFlowWrapper drops states with a null currentGift, and transformLatest cancels the
        // previous gift flow once a different one arrives.
        viewModel.state
            .distinctUntilChangedBy { state -> ItemFlowSelector.select(state) }
            .let { source -> ItemFlowWrapper(source) }
            .transformLatest<Flow<SongInfoSource>, SongInfoSource> { item -> ItemFlowCombiner.combine(this, item) }
    }
    // The cast throws if the host activity is not a BaseActivity.
    val activity = requireActivity() as BaseActivity

    giftAnimation.collectGiftAnimation(
        activity = activity,
        lifecycleOwner = this,
        animationFillLayout = animationFillLayout,
        flow = giftFlow,
        onDone = { viewModel.handleIntent(DecorateIntent.ReloadIntent) },
        mapper = GiftItemMapper::map,
    ) { soundUrl, soundVersion ->
        viewModel.handleIntent(DecorateIntent.GiftSelectedIntent(soundUrl, soundVersion))
    }
}

/**
 * The scope passed on is the launched coroutine, so the view removals it posts are cancelled along
 * with it.
 */
private fun RelativeLayout.collectGiftAnimation(
    activity: BaseActivity,
    lifecycleOwner: LifecycleOwner,
    animationFillLayout: RelativeLayout,
    flow: Flow<SongInfoSource>,
    onDone: (() -> Unit)?,
    mapper: (SongInfoSource) -> GiftItem? = NullItemMapper::alwaysNull,
    onSend: ((String?, Int?) -> Unit)? = null,
) {
    // Captured because inside the launched block this refers to the coroutine scope.
    val giftLayout = this
    lifecycleOwner.launchWithLifecycle(
        Lifecycle.State.RESUMED,
        Dispatchers.IO,
    ) {
        flow.collect(
            GiftCollector(
                activity = activity,
                giftLayout = giftLayout,
                fillLayout = animationFillLayout,
                mapper = mapper,
                onDone = onDone,
                onSend = onSend,
                scope = this@launchWithLifecycle,
            ),
        )
    }
}
