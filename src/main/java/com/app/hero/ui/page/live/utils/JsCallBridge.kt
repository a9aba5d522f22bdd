/*
 * Receives calls from a web page through a JavaScript interface and turns each one into a typed
 * Call for the onJsCall callback. handleJSCall converts the raw body with JsBridgeUtils.tryConvert
 * and parses it with Gson into the flat JsCall holder. toCall then picks a Call subtype from the
 * method name, and for informApp* messages it parses the same JSON again. Any exception along this
 * path, including one thrown by onJsCall, is logged and dropped.
 */
package com.app.hero.ui.page.live.utils

import android.webkit.JavascriptInterface
import com.app.hero.model.GsonProvider
import logging.Logger
import utils.log

class JsCallBridge(private val onJsCall: (Call) -> Unit) {
    @JavascriptInterface
    fun debugLogToConsole(msg: String?) {
    }

    /**
     * WebView runs interface methods on its own background thread, so onJsCall is invoked there
     * rather than on the main thread.
     */
    @JavascriptInterface
    fun handleJSCall(body: String?) {
        try {
            // A null body, or a null result from tryConvert, ends the call with nothing
            // dispatched.
            val json = body?.let { JsBridgeUtils.tryConvert(body) }
            log(Logger) { "handleJSCall: $json" }
            json?.let {
                val call = GsonProvider.GSON.fromJson(json, JsCall::class.java)
                call?.let { onJsCall(call.toCall(json)) }
            }
        } catch (e: Exception) {
            // Catches malformed JSON from Gson as well as failures inside onJsCall; both only
            // reach the log.
            Logger.error(e, "handleJSCall")
        }
    }

    /**
     * Gson calls the no-argument constructor (Kotlin emits none itself, as [method] is a value
     * class), so keys missing from the JSON keep these defaults.
     */
    data class JsCall(
        val method: WebViewToAppJSFunctionName? = null,
        val userId: String? = null,
        val url: String? = null,
        val data: String? = null,
        val isEncrypt: Boolean = false,
        val needCallBack: Boolean = false,
        val userIds: String? = null,
        val volume: Float? = null,
        val syncTime: Boolean = true,
        val alert: Boolean = true,
        val animation: Boolean = false,
        val songId: String? = null,
        val songType: Int = 0,
        val type: Int = 0,
        val time: Float = 0f,
        val st: Float = 0f,
        val dur: Float = 3f,
        val fadeIn: Float = 0f,
        val fadeOut: Float = 0f,
        val event: String? = null,
        val open: Int? = null,
        val code: Int = 0,
    ) {
        constructor() : this(method = null)
    }

    /**
     * A page call as the game manager handles it: the game's own calls by name, the informApp*
     * protocol as a [JsBridgeMessages.JsCallMessage] read from the same JSON, anything else Unknown.
     */
    sealed interface Call {
        data class Init(val syncTime: Boolean) : Call
        data class Play(val url: String?, val startTime: Float, val duration: Float, val fadeIn: Float, val fadeOut: Float) : Call
        data class Stop(val fadeOut: Float) : Call
        object StartAsr : Call
        data class StopAsr(val code: Int) : Call
        data class SetTime(val type: Int, val time: Float) : Call
        data class PlaySong(val songId: String?, val songType: Int) : Call
        data class Inform(val message: JsBridgeMessages.JsCallMessage) : Call
        data class Unknown(val method: String?) : Call

        companion object {
            /** The "method" names of the game's own calls. */
            const val INIT = "init"
            const val PLAY = "play"
            const val STOP = "stop"
            const val START_ASR = "startAsr"
            const val STOP_ASR = "stopAsr"
            const val SET_TIME = "setTime"
            const val PLAY_SONG = "playSong"
        }
    }

    /**
     * Matches the toString() of method against the Call names and copies the matching fields. When
     * the name is play and the JSON holds only st of 1.5, the result is Play(url=null,
     * startTime=1.5, duration=3.0, fadeIn=0.0, fadeOut=0.0), taken from the defaults.
     */
    private fun JsCall.toCall(json: String): Call {
        val name = method?.toString()
        return when {
            name == Call.INIT -> Call.Init(syncTime)
            name == Call.PLAY -> Call.Play(url, st, dur, fadeIn, fadeOut)
            name == Call.STOP -> Call.Stop(fadeOut)
            name == Call.START_ASR -> Call.StartAsr
            name == Call.STOP_ASR -> Call.StopAsr(code)
            name == Call.SET_TIME -> Call.SetTime(type, time)
            name == Call.PLAY_SONG -> Call.PlaySong(songId, songType)
            // Checked after the exact names; a null method, or any other name, becomes Unknown
            // with that name.
            name != null && name.startsWith("informApp") ->
                Call.Inform(GsonProvider.GSON.fromJson(json, JsBridgeMessages.JsCallMessage::class.java))
            else -> Call.Unknown(name)
        }
    }
}
