/*
 * Holds the fixed set of function names the web page uses to call into the app, one constant per
 * request: page loaded, HTTP request, mic on and off, text input, messages, user info, volumes,
 * headset check, going back, songs, audio playback, game time and gestures. Each constant wraps
 * its name string, and toString hands that string back unchanged.
 */
package com.app.hero.ui.page.live.utils

/**
 * As a JvmInline value class, it is held as a bare String at runtime wherever possible. Its
 * private constructor lets only the companion below create names.
 */
@JvmInline
value class WebViewToAppJSFunctionName private constructor(private val value: String) {

    /**
     * Returns the wrapped name unchanged. For example, INFORM_APP_GO_BACK_PAGE gives
     * "informAppGoBackPage".
     */
    override fun toString(): String = value

    /**
     * Equality compares the wrapped strings, so two constants count as equal only if their names
     * match. Each name below appears once.
     */
    companion object {
        /** WebView页面加载完成通知APP */
        val INFORM_APP_LOADWEB_FINISH: WebViewToAppJSFunctionName = WebViewToAppJSFunctionName("informAppLoadWebFinish")

        /** WebView发送HTTP请求给APP */
        val INFORM_APP_HTTP_REQUEST: WebViewToAppJSFunctionName = WebViewToAppJSFunctionName("informAppHttpRequest")

        /** WebView请求APP 开麦 */
        val INFORM_APP_START_SPEECH: WebViewToAppJSFunctionName = WebViewToAppJSFunctionName("informAppStartSpeech")

        /** WebView请求APP 关麦 */
        val INFORM_APP_STOP_SPEECH: WebViewToAppJSFunctionName = WebViewToAppJSFunctionName("informAppStopSpeech")

        /** WebView请求APP 输入文字 */
        val INFORM_APP_INPUT_TEXT: WebViewToAppJSFunctionName = WebViewToAppJSFunctionName("informAppInputText")

        /** WebView请求APP 取消输入文字 */
        val INFORM_APP_CANCEL_INPUTTEXT: WebViewToAppJSFunctionName = WebViewToAppJSFunctionName("informAppCancelInputText")

        /** WebView请求APP 下麦 */
        val INFORM_APP_DOWN_MIC: WebViewToAppJSFunctionName = WebViewToAppJSFunctionName("informAppDownMic")

        /** WebView发送信息给APP */
        val INFORM_APP_SEND_MESSAGE: WebViewToAppJSFunctionName = WebViewToAppJSFunctionName("informAppSendMessage")

        /** WebView向APP 请求用户信息 */
        val INFORM_APP_GET_USERINFO: WebViewToAppJSFunctionName = WebViewToAppJSFunctionName("informAppGetUserInfo")

        /** WebView向APP, 显示个人信息单页面 */
        val INFORM_APP_SHOW_USER_PANEL: WebViewToAppJSFunctionName = WebViewToAppJSFunctionName("informAppShowUserPanel")

        /** WebView向APP, 获取系统音量 */
        val INFORM_APP_GET_SYSTEM_VOLUME: WebViewToAppJSFunctionName = WebViewToAppJSFunctionName("informAppGetSystemVolume")

        /** WebView向APP, 设置系统音量 */
        val INFORM_APP_SET_SYSTEM_VOLUME: WebViewToAppJSFunctionName = WebViewToAppJSFunctionName("informAppSetSystemVolume")
        /**
         * Together with the next line, this is a get and set pair for the Accomp volume, alongside
         * the system volume pair above. The two names differ only in Get or Set.
         */
        val INFORM_APP_GET_ACCOMP_VOLUME: WebViewToAppJSFunctionName = WebViewToAppJSFunctionName("informAppGetAccompVolume")
        val INFORM_APP_SET_ACCOMP_VOLUME: WebViewToAppJSFunctionName = WebViewToAppJSFunctionName("informAppSetAccompVolume")
        /**
         * Together with the next line, this is a get and set pair for the Mic volume, following
         * the same Get or Set naming as the pairs above.
         */
        val INFORM_APP_GET_MIC_VOLUME: WebViewToAppJSFunctionName = WebViewToAppJSFunctionName("informAppGetMicVolume")
        val INFORM_APP_SET_MIC_VOLUME: WebViewToAppJSFunctionName = WebViewToAppJSFunctionName("informAppSetMicVolume")

        /** WebView向APP，检查耳机连接状态 */
        val INFORM_APP_CHECK_HEADSET_INSERTED: WebViewToAppJSFunctionName =
            WebViewToAppJSFunctionName("informAppCheckHeadsetInserted")

        /** WebView向APP, 通知APP返回上一页 */
        val INFORM_APP_GO_BACK_PAGE: WebViewToAppJSFunctionName = WebViewToAppJSFunctionName("informAppGoBackPage")

        /** 点歌 */
        val INFORM_APP_ADD_SONG: WebViewToAppJSFunctionName = WebViewToAppJSFunctionName("informAppAddSong")

        /** 播放 */
        val INFORM_APP_PLAY_AUDIO: WebViewToAppJSFunctionName = WebViewToAppJSFunctionName("informAppPlayAudio")

        /** 停止播放 */
        val INFORM_APP_STOP_AUDIO: WebViewToAppJSFunctionName = WebViewToAppJSFunctionName("informAppStopAudio")

        /** 是否支持播放 */
        val INFORM_APP_SUPPORT_AUDIO: WebViewToAppJSFunctionName = WebViewToAppJSFunctionName("informAppSupportAudio")

        /** 同步游戏时间 */
        val INFORM_APP_SYNC_GAME_TIME: WebViewToAppJSFunctionName = WebViewToAppJSFunctionName("informAppSyncGameTime")

        /** 超时下麦 */
        val INFORM_APP_TIMEOUT_MICDOWN: WebViewToAppJSFunctionName = WebViewToAppJSFunctionName("informAppTimeOutMicDown")

        /**
         * Wraps "informAppGestureEvent"; it is the last name in the set.
         */
        val INFORM_APP_GESTURE_EVENT: WebViewToAppJSFunctionName = WebViewToAppJSFunctionName("informAppGestureEvent")
    }

}
