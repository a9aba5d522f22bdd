/*
 * Feeds a gift barrage view from a stream of live messages, bound either to a decoration fragment
 * or to the live activity. Each entry point reduces its view-model state to a flow of song sources
 * and hands it to a shared builder. The builder keeps only messages with a positive gift count,
 * converts each into a MicSeat and shows it on a lazily created barrage. Inside the live activity,
 * each seat's barrage flag is set from the room info before it is shown.
 */
package app.live.binding

import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.viewModels
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import barrage.GiftBarrage
import com.app.hero.ui.R
import com.app.hero.ui.context.ScreenMetrics
import com.app.hero.ui.page.live.LiveActivity
import com.app.hero.ui.page.live.LiveMessageConverter
import com.app.hero.ui.page.live.LiveViewModel
import com.app.hero.ui.page.live.decorate.DecorateViewModel
import com.app.hero.ui.page.live.gift.LiveGiftViewModel
import com.app.hero.ui.page.live.utils.LiveMessage
import com.app.hero.ui.page.live.utils.LiveSongSource
import com.app.hero.ui.page.live.utils.SongInfoSource
import decoration.DecorateFragment
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.transformLatest
import lifecycle.launchOnLifecycle
import seat.MicSeat

fun DecorateFragment.bindDecorate(vm: DecorateViewModel) {
    // If the fragment has no view or the layout lacks the container, nothing is bound.
    val giftContainer = view?.findViewById<FrameLayout>(R.id.gift_barrage) ?: return
    // Comparing by the inner flow keeps an unchanged flow from restarting, and transformLatest
    // cancels the old inner collection when a new flow arrives.
    requireActivity().createGiftBarrage(
        lifecycleOwner = this,
        giftContainer = giftContainer,
        songFlow = vm.state
            .distinctUntilChangedBy { it.giftMessageFlow() }
            .mapNotNull { it.giftMessageFlow() }
            .transformLatest { emitAll(it) }
    )
}

fun LiveActivity.bindLiveGift(vm: LiveGiftViewModel) {
    // The !! throws if the activity layout has no gift_barrage view.
    createGiftBarrage(
        lifecycleOwner = this,
        giftContainer = findViewById<ViewGroup>(R.id.gift_barrage)!!,
        songFlow = vm.uiState()
            .distinctUntilChangedBy { it.giftMessages() }
            .transformLatest { emitAll(it.giftMessages()) }
    )
}

private fun FragmentActivity.createGiftBarrage(
    lifecycleOwner: LifecycleOwner,
    giftContainer: ViewGroup,
    songFlow: Flow<SongInfoSource>
) {
    // The barrage takes 45% of the screen width
    val giftBarrageView by lazy {
        // On a 1080 px wide screen the width is 486 px.
        GiftBarrage(
            this,
            giftContainer,
            (ScreenMetrics.screenWidth * 0.45).toInt()
        )
    }
    // Data passes through the filter, then the converter, then the collector.
    lifecycleOwner.launchOnLifecycle(Lifecycle.State.RESUMED) {
        val giftFlow = GiftMessageFlow(songFlow)
        val seatsFlow = LiveMessageFlow(giftFlow)
        // The lambda delays building the barrage until the first seat is emitted.
        seatsFlow.collect(MicSeatsCollector(lifecycleOwner) { giftBarrageView })
    }
}

private class MicSeatsCollector(
    private val lifecycleOwner: LifecycleOwner,
    private val giftBarrageView: () -> GiftBarrage
) : FlowCollector<MicSeat> {
    override suspend fun emit(micSeat: MicSeat) {
        // 是否在直播间
        (lifecycleOwner as? LiveActivity)?.let { activity ->
            val viewModel = activity.viewModels<LiveViewModel>().value
            viewModel.roomInfoFlow.let {
                // The flag is true only when status is 1 and mode is 2, and a missing notice extra
                // gives false.
                micSeat.barrageEnabled = it.value.noticeExtra()?.status() == 1 && it.value.noticeExtra()?.mode() == 2
            }
        }

        // Outside LiveActivity the flag keeps whatever value the converter gave it.
        giftBarrageView().show(micSeat)
    }
}

// Passes on only the messages that carry a positive gift count
private class GiftMessageFlow(
    private val songFlow: Flow<SongInfoSource>
) : Flow<SongInfoSource> {
    override suspend fun collect(collector: FlowCollector<SongInfoSource>) {
        songFlow.collect {
            // Elvis binds tighter than the comparison, so a missing body or gift extra counts as
            // zero and the message is dropped.
            if ((it.body() as? LiveSongSource)?.giftExtra?.count() ?: 0 > 0) {
                collector.emit(it)
            }
        }
    }
}

// Converts each live message into the item shown by the barrage
private class LiveMessageFlow(
    private val songFlow: Flow<SongInfoSource>
) : Flow<MicSeat> {
    override suspend fun collect(collector: FlowCollector<MicSeat>) {
        songFlow.collect {
            // A source that is not a LiveMessage throws ClassCastException and ends the
            // collection.
            collector.emit(LiveMessageConverter.toMicSeat(it as LiveMessage))
        }
    }
}
