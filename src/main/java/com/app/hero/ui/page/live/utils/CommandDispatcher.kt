/*
 * A transparent, hardware-layered WebView with JavaScript, DOM storage and autoplay enabled that
 * serves as a LiveSongPageView and loads resources through CachingWebViewClient. Intents from the
 * page go through dispatchIntent to the dispatcher callback the owner assigns. Events go out
 * through emitEvent on the events flow. release swaps the callback for a no-op and destroys the
 * view on a later main-loop pass.
 */
package com.app.hero.ui.page.live.utils

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import util.removeFromParent

@SuppressLint("SetJavaScriptEnabled")
internal class CommandDispatcher(context: Context) : WebView(context), LiveSongPageView {

    override fun asView(): View = this

    /**
     * Must be assigned before the first dispatchIntent, or the lateinit access throws.
     */
    lateinit var dispatcher: (LiveSongPageView.LiveIntent) -> Unit

    /**
     * With no replay or buffer, emit waits until every subscriber has taken the event, and an
     * event sent with no subscriber is dropped.
     */
    private val eventFlow = MutableSharedFlow<LiveSongPageView.LiveEvent>()

    private val stateFlow = MutableStateFlow(LiveSongPageView.State())

    override val events: SharedFlow<LiveSongPageView.LiveEvent> = eventFlow.asSharedFlow()

    private val state: StateFlow<LiveSongPageView.State> = stateFlow.asStateFlow()

    init {
        setBackgroundColor(Color.TRANSPARENT)
        // 硬件加速
        setLayerType(View.LAYER_TYPE_HARDWARE, null)
        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY)
        isHorizontalScrollBarEnabled = false
        isVerticalScrollBarEnabled = false

        settings.apply {
            javaScriptEnabled = true
            allowFileAccess = true
            allowContentAccess = true
            // 启用 DOM 存储
            domStorageEnabled = true
            // 允许自动播放音频/视频，无需用户手势触发
            mediaPlaybackRequiresUserGesture = false
            builtInZoomControls = false
            loadWithOverviewMode = true
            useWideViewPort = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // HTTPS 页面不加载 HTTP 内容
                mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            }
        }

        webViewClient = CachingWebViewClient(context)
    }

    private fun destroyView(that: CommandDispatcher) {
        removeFromParent(that)
        that.destroy()
    }

    /**
     * loadUrl must run on the main thread, and Main.immediate calls it in place when already
     * there. This returns once the load has started, not when the page has finished.
     */
    suspend fun loadUrlAndWait(url: String) {
        withContext(Dispatchers.Main.immediate) {
            loadUrl(url)
        }
    }

    override fun dispatchIntent(action: LiveSongPageView.LiveIntent) {
        dispatcher(action)
    }

    /**
     * The no-op handler goes in first, so intents that arrive before the posted destroy runs are
     * ignored.
     */
    fun release() {
        dispatcher = NoOpIntentHandler
        post { destroyView(this) }
    }

    suspend fun emitEvent(event: LiveSongPageView.LiveEvent) {
        eventFlow.emit(event)
    }

    private object NoOpIntentHandler : (LiveSongPageView.LiveIntent) -> Unit {
        override fun invoke(intent: LiveSongPageView.LiveIntent) = Unit
    }
}
