package app.live.binding

import account.ServerClock
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import com.app.hero.model.SongInfo
import com.app.hero.ui.R
import com.app.hero.ui.page.live.LiveActivity
import com.app.hero.ui.page.live.utils.AIQAEvent
import com.app.hero.ui.page.live.utils.AIQAManagerImpl
import com.app.hero.ui.page.live.utils.OkeLiveSdk
import com.app.hero.ui.page.live.utils.RoomSong
import kotlinx.coroutines.flow.collectLatest
import lifecycle.launchOnLifecycle

private const val INPUT_PANEL = "live#input_panel"

/**
 * The AI Q&A game page in the live screen: while an AI Q&A song is the room's current song, the
 * game's page (its CommandDispatcher) fills the panel container and the page's requests
 * (AIQAManagerImpl.events) are carried out; the page goes with the song.
 */
fun LiveActivity.bindGamePage(sdk: OkeLiveSdk) {
    val container = findViewById<FrameLayout>(R.id.live_panel_container)!!
    supportFragmentManager.setFragmentResultListener(InputPanelFragment.RESULT_KEY, this) { _, result ->
        sdk.callbacks?.onInputText(result.getString(InputPanelFragment.RESULT_TEXT).orEmpty())
    }
    launchOnLifecycle(Lifecycle.State.STARTED) {
        liveRoom.currentSong.collectLatest { song ->
            container.removeAllViews()
            val game = (sdk.callbacks as? AIQAManagerImpl)?.takeIf { song?.info == SongInfo.AIQA } ?: return@collectLatest
            container.addView(game.commandDispatcher.asView())
            game.events.collect { event ->
                when (event) {
                    is AIQAEvent.FromWeb.InputText -> newInstance(event.hint).show(supportFragmentManager, INPUT_PANEL)
                    AIQAEvent.FromWeb.CancelInputText -> (supportFragmentManager.findFragmentByTag(INPUT_PANEL) as? DialogFragment)?.dismiss()
                    // The user leaves the mic: the user's own song ends.
                    is AIQAEvent.FromWeb.DownMic, AIQAEvent.FromWeb.TimeoutMicDown ->
                        song?.takeIf { ServerClock.isCurrentUser(it.uid) }?.let { liveRoom.dismissItem(it.iid) }
                    is AIQAEvent.FromWeb.AddSong -> liveRoom.addSong(RoomSong(songId = event.songId))
                    else -> Unit
                }
            }
        }
    }
}
