package com.app.hero.ui.page.live.utils

/**
 * Names of the app -> page events, sent as the "method" field of the JSON the page's notification
 * function receives. toString() gives the name the page reads.
 */
enum class AppToWebViewJSFunctionName(private val jsName: String) {
    Init("init"),
    PlaySong("playSong"),
    UserEnter("userEnter"),
    UserExit("userExit"),
    UserMessage("userMessage"),
    InputText("inputText"),
    TimeChanged("timeChanged"),
    AsrStatus("asrStatus"),
    AsrResult("asrResult"),
    HeadsetChanged("headsetChanged"),
    AsrStart("asrStart"),
    AsrStop("asrStop"),

    /** Answer to an informApp* call that failed. */
    error("error"),

    /** Answer to an informApp* call that succeeded. */
    success("success"),

    /** Answers to the informApp* queries (volumes, HTTP proxy request, user info). */
    SystemVolume("systemVolume"),
    AccompVolume("accompVolume"),
    MicVolume("micVolume"),
    HttpResponse("httpResponse"),
    UserInfo("userInfo");

    override fun toString(): String = jsName
}
