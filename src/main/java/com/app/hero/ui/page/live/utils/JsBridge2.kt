package com.app.hero.ui.page.live.utils

import android.webkit.JavascriptInterface
import com.app.hero.model.GsonProvider
import logging.Logger
import utils.log

class JsBridge2(private val onJsCall: (JsCall) -> Unit) {
    @JavascriptInterface
    fun debugLogToConsole(msg: String?) {
    }

    /**
     * Called on the WebView's JavaScript bridge thread, so onJsCall also runs off the main thread.
     */
    @JavascriptInterface
    fun handleJSCall(body: String?) {
        try {
            // A null body or a null conversion result skips onJsCall, and exceptions are only
            // logged.
            val d = body?.let { JsBridgeUtils.tryConvert(body) }
            log(Logger) { "handleJSCall: $d" }
            d?.let {
                val call = GsonProvider.GSON.fromJson(d, JsCall::class.java)
                call?.let { onJsCall(call) }
            }
        } catch (e: Exception) {
            Logger.error(e, "handleJSCall")
        }
    }

    /**
     * Gson bypasses the constructor here, so keys missing from the JSON leave false, 0 or null
     * instead of these defaults.
     */
    data class JsCall(
        val method: WebViewToAppJSFunctionName?,
        val userId: String?,
        val url: String?,
        val data: String?,
        val isEncrypt: Boolean = false,
        val needCallBack: Boolean,
        val userIds: String?,
        val volume: Float?,
        val syncTime: Boolean = true,
        val alert: Boolean = true,
        val animation: Boolean = false,
        val songId: String?,
        val songType: Int = 0,
        val type: Int = 0,
        val time: Float = 0f,
        val st: Float = 0f,
        val dur: Float = 3f,
        val fadeIn: Float = 0f,
        val fadeOut: Float = 0f,
        val event: String?,
        val open: Int?,
    )
}
