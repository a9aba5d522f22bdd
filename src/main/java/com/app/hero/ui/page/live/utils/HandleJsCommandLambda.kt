/*
 * Turns one call from the web page into app actions. invoke matches the command's method and does
 * one of three things: it changes audio or volume through the live SDK, it replies to the page by
 * passing a map-filling builder to sendMessageToWebJsHandler, or it emits an AIQAEvent on
 * impl.events for the rest of the app. Each branch reads only the command fields it needs. When a
 * required field is missing, the branch returns quietly. A method with no branch, including a null
 * one, is only logged.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.ui.page.live.utils.JsBridgeMessages.JsCallMessage
import com.mir.kaudio.KAudio
import logging.Logger
import logutils.LogUtils
import network.RequestBodies

internal class HandleJsCommandLambda(
    private val command: JsCallMessage,
    private val impl: AIQAManagerImpl
) {
    suspend operator fun invoke() {
        when (command.method) {
            WebViewToAppJSFunctionName.INFORM_APP_LOADWEB_FINISH -> impl.handleLoadWebFinish(command.flag)
            WebViewToAppJSFunctionName.INFORM_APP_GET_SYSTEM_VOLUME -> impl.sendMessageToWebJsHandler(SystemVolumeMessageBuilder(impl))
            WebViewToAppJSFunctionName.INFORM_APP_SET_SYSTEM_VOLUME -> {
                // A null volume makes the set a no-op rather than a reset. The accompaniment and
                // mic setters below work the same way.
                val volume = command.volume ?: return
                JsBridgeUtils.setSystemVolume(impl.context, volume)
            }
            WebViewToAppJSFunctionName.INFORM_APP_GET_ACCOMP_VOLUME -> impl.sendMessageToWebJsHandler(AccompVolumeMessageBuilder(impl))
            WebViewToAppJSFunctionName.INFORM_APP_SET_ACCOMP_VOLUME -> {
                val volume = command.volume ?: return
                impl.getLiveSdk().setMusicVolume(volume)
            }
            WebViewToAppJSFunctionName.INFORM_APP_GET_MIC_VOLUME -> impl.sendMessageToWebJsHandler(MicVolumeMessageBuilder(impl))
            WebViewToAppJSFunctionName.INFORM_APP_SET_MIC_VOLUME -> {
                val volume = command.volume ?: return
                impl.getLiveSdk().setMicVolume(volume)
            }
            WebViewToAppJSFunctionName.INFORM_APP_CHECK_HEADSET_INSERTED -> impl.notifyHeadsetState(KAudio.isHeadSetOn())
            WebViewToAppJSFunctionName.INFORM_APP_START_SPEECH -> impl.startSpeech()
            WebViewToAppJSFunctionName.INFORM_APP_STOP_SPEECH -> impl.stopSpeech()
            // Unlike SEND_MESSAGE, missing content still emits the event, carrying an empty
            // string.
            WebViewToAppJSFunctionName.INFORM_APP_INPUT_TEXT -> impl.events.emit(AIQAEvent.FromWeb.InputText(command.content ?: ""))
            WebViewToAppJSFunctionName.INFORM_APP_CANCEL_INPUTTEXT -> impl.events.emit(AIQAEvent.FromWeb.CancelInputText)
            WebViewToAppJSFunctionName.INFORM_APP_DOWN_MIC -> impl.events.emit(AIQAEvent.FromWeb.DownMic(command.downMicParam))
            WebViewToAppJSFunctionName.INFORM_APP_HTTP_REQUEST -> {
                // A missing url or body becomes an empty string rather than stopping the request,
                // and the body is sent as UTF-8 bytes. No reply reaches the page unless
                // needCallback is set.
                val url = command.url ?: ""
                val body = (command.content ?: "").toByteArray(Charsets.UTF_8)
                val isPost = command.isPost
                val result = impl.webRepository.httpRequest(url, RequestBodies.fromBytes(body), isPost)
                if (command.needCallback) {
                    // a failed request or an unreadable body is reported to the page as a network error
                    val response = result
                        .mapCatching { JsBridgeUtils.responseToString(it) }
                        .recover { "{\"o\":1,\"m\":\"\u7f51\u7edc\u5f02\u5e38\"}" }
                        .getOrNull() ?: ""
                    // Sends the requested url back together with the response text.
                    impl.sendMessageToWebJsHandler(HttpResponseMessageBuilder(url, response))
                }
            }
            WebViewToAppJSFunctionName.INFORM_APP_SHOW_USER_PANEL -> {
                // Ids that are null, empty or "0" are ignored, so no panel event is emitted for
                // them.
                val userId = command.userId?.takeIf { it.isNotEmpty() && it != "0" } ?: return
                impl.events.emit(AIQAEvent.FromWeb.ShowUserPanel(userId))
            }
            WebViewToAppJSFunctionName.INFORM_APP_GET_USERINFO -> {
                // The id must parse as a Long and the user must be found, or the page gets no
                // reply at all.
                val userId = command.userId?.toLongOrNull() ?: return
                val user = impl.userRepository.getUser(userId) ?: return
                val json = impl.buildJson(UserInfoJsonBuilder(user, impl))
                impl.sendMessageToWebJsHandler(UserInfoMessageBuilder(json))
            }
            WebViewToAppJSFunctionName.INFORM_APP_SEND_MESSAGE -> {
                val content = command.content ?: return
                // "0" stands for no user ids
                val userIds = command.userIds
                    ?.takeIf { it != "0" }
                    ?.split(",")
                    ?.mapNotNull { it.toLongOrNull() }
                impl.getLiveSdk().sendLyrics(content, userIds ?: emptyList(), command.flag)
            }
            WebViewToAppJSFunctionName.INFORM_APP_GO_BACK_PAGE -> impl.events.emit(AIQAEvent.FromWeb.GoBack(command.goBackData))
            WebViewToAppJSFunctionName.INFORM_APP_ADD_SONG -> impl.addSong(command.songId, command.songInfo)
            WebViewToAppJSFunctionName.INFORM_APP_SYNC_GAME_TIME -> impl.syncGameTime(command.gameTime, command.gameProgress)
            // Always replies with success, without checking anything.
            WebViewToAppJSFunctionName.INFORM_APP_SUPPORT_AUDIO -> impl.sendMessageToWebJsHandler(SuccessMessageBuilder)
            WebViewToAppJSFunctionName.INFORM_APP_PLAY_AUDIO -> impl.playAudio(
                command.url,
                command.audioLoop,
                command.audioStart,
                command.audioVolume,
                command.audioId
            )
            WebViewToAppJSFunctionName.INFORM_APP_STOP_AUDIO -> impl.stopAudio(command.audioId)
            WebViewToAppJSFunctionName.INFORM_APP_GESTURE_EVENT -> {
                // Both the gesture name and the gesture code must be present. If either is null,
                // the event is dropped.
                if (command.gestureName == null) return
                command.gestureCode ?: return
                impl.events.emit(AIQAEvent.FromWeb.Gesture(command.gestureName, command.gestureCode))
            }
            WebViewToAppJSFunctionName.INFORM_APP_TIMEOUT_MICDOWN -> impl.events.emit(AIQAEvent.FromWeb.TimeoutMicDown)
            else -> LogUtils.log(Logger, UnsupportedMethodMessage(command))
        }
    }
}
