package app.live.binding

import android.app.Dialog
import android.webkit.WebView
import android.widget.ImageView
import androidx.lifecycle.Lifecycle
import cache.BitmapCache
import com.app.hero.model.ResourceType
import com.app.hero.ui.page.live.LiveActivity
import com.app.hero.ui.page.live.LiveEvents
import com.app.hero.ui.page.live.LiveViewModel
import extensions.launchAndRepeatWithLifecycle
import resource.ResourceLoader

/**
 * Shows each burst of the room (the page's commandFlow) while the screen is started: in its web page,
 * else as its picture, until it is closed or the screen stops. Closing it submits ReleaseLock, which lets
 * through a burst waiting for it.
 */
fun LiveActivity.bindBursts(viewModel: LiveViewModel) {
    launchAndRepeatWithLifecycle(Lifecycle.State.STARTED) {
        val shown = mutableSetOf<Dialog>()
        try {
            viewModel.pages.value.commandFlow.collect { burst ->
                val result = burst.burstUrlOrEmpty.takeIf { it.isNotEmpty() }?.let { BurstResult.WebView(burst, it) }
                    ?: ResourceLoader().downloadResource(burst, ResourceType.Image)?.let(BitmapCache.getInstance()::load)
                        ?.let { BurstResult.Picture(burst, it) }
                if (result == null) return@collect viewModel.submitIntent(LiveEvents.ReleaseLock)
                shown += Dialog(this@bindBursts).apply {
                    setContentView(when (result) {
                        is BurstResult.Picture -> ImageView(context).apply { setImageBitmap(result.bitmap) }
                        is BurstResult.WebView -> WebView(context).apply { loadUrl(result.url) }
                    })
                    setOnDismissListener { shown -= this; viewModel.submitIntent(LiveEvents.ReleaseLock) }
                    show()
                }
            }
        } finally {
            // A burst still open when the screen stops is closed with it.
            shown.toList().forEach(Dialog::dismiss)
        }
    }
}
