package com.app.hero.ui.page.live.utils

/** Messages of the page's informApp* protocol (JSON read by Gson; missing keys read as null/false/0). */
object JsBridgeMessages {
    /**
     * One informApp* call: [method] names it (WebViewToAppJSFunctionName); the other fields are
     * what the calls carry.
     */
    data class JsCallMessage(
        val method: WebViewToAppJSFunctionName? = null,
        /** informAppLoadWebFinish: loaded; informAppSendMessage: sync the message to the play time. */
        val flag: Boolean = false,
        val volume: Float? = null,
        val content: String? = null,
        val downMicParam: String? = null,
        val url: String? = null,
        val isPost: Boolean = false,
        @com.google.gson.annotations.SerializedName("needCallBack") val needCallback: Boolean = false,
        val userId: String? = null,
        /** Comma-separated user ids; "0" for none. */
        val userIds: String? = null,
        val goBackData: String? = null,
        val songId: String? = null,
        val songInfo: String? = null,
        /** Game time and progress, in seconds. */
        val gameTime: Float? = null,
        val gameProgress: Float? = null,
        val audioLoop: Boolean = false,
        val audioStart: Float = 0f,
        val audioVolume: Float = 1f,
        val audioId: String? = null,
        val gestureName: String? = null,
        val gestureCode: Int? = null,
    ) {
        /** Gson's constructor (Kotlin emits no no-argument one, as [method] is a value class), so missing keys keep these defaults. */
        constructor() : this(method = null)
    }
}
