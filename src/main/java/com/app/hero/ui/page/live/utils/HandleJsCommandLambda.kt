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
            WebViewToAppJSFunctionName.loadWebFinish -> impl.handleLoadWebFinish(command.flag)
            WebViewToAppJSFunctionName.systemVolume -> impl.sendMessageToWebJsHandler(SystemVolumeMessageBuilder(impl))
            WebViewToAppJSFunctionName.systemVolumeSetter -> {
                val volume = command.volume ?: return
                JsBridgeUtils.setSystemVolume(impl.context, volume)
            }
            WebViewToAppJSFunctionName.accompVolume -> impl.sendMessageToWebJsHandler(AccompVolumeMessageBuilder(impl))
            WebViewToAppJSFunctionName.accompVolumeSetter -> {
                val volume = command.volume ?: return
                impl.getLiveSdk().setAccompVolume(volume)
            }
            WebViewToAppJSFunctionName.micVolume -> impl.sendMessageToWebJsHandler(MicVolumeMessageBuilder(impl))
            WebViewToAppJSFunctionName.micVolumeSetter -> {
                val volume = command.volume ?: return
                impl.getLiveSdk().setMicVolume(volume)
            }
            WebViewToAppJSFunctionName.checkHeadsetInserted -> impl.notifyHeadsetState(KAudio.isHeadSetOn())
            WebViewToAppJSFunctionName.startSpeech -> impl.startSpeech()
            WebViewToAppJSFunctionName.stopSpeech -> impl.stopSpeech()
            WebViewToAppJSFunctionName.inputText -> impl.events.emit(AIQAEvent.FromWeb.InputText(command.content ?: ""))
            WebViewToAppJSFunctionName.cancelInputText -> impl.events.emit(AIQAEvent.FromWeb.CancelInputText)
            WebViewToAppJSFunctionName.downMic -> impl.events.emit(AIQAEvent.FromWeb.DownMic(command.downMicParam))
            WebViewToAppJSFunctionName.httpRequest -> {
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
                    impl.sendMessageToWebJsHandler(HttpResponseMessageBuilder(url, response))
                }
            }
            WebViewToAppJSFunctionName.showUserPanel -> {
                val userId = command.userId?.takeIf { it.isNotEmpty() && it != "0" } ?: return
                impl.events.emit(AIQAEvent.FromWeb.ShowUserPanel(userId))
            }
            WebViewToAppJSFunctionName.userInfo -> {
                val userId = command.userId?.toLongOrNull() ?: return
                val user = impl.userRepository.getUser(userId) ?: return
                val json = impl.buildJson(UserInfoJsonBuilder(user, impl))
                impl.sendMessageToWebJsHandler(UserInfoMessageBuilder(json))
            }
            WebViewToAppJSFunctionName.sendMessage -> {
                val content = command.content ?: return
                // "0" stands for no user ids
                val userIds = command.userIds
                    ?.takeIf { it != "0" }
                    ?.split(",")
                    ?.mapNotNull { it.toLongOrNull() }
                impl.getLiveSdk().sendMessage(content, userIds ?: emptyList(), command.flag)
            }
            WebViewToAppJSFunctionName.goBackPage -> impl.events.emit(AIQAEvent.FromWeb.GoBack(command.goBackData))
            WebViewToAppJSFunctionName.addSong -> impl.addSong(command.songId, command.songInfo)
            WebViewToAppJSFunctionName.syncGameTime -> impl.syncGameTime(command.gameTime, command.gameProgress)
            WebViewToAppJSFunctionName.supportAudio -> impl.sendMessageToWebJsHandler(SuccessMessageBuilder)
            WebViewToAppJSFunctionName.playAudio -> impl.playAudio(
                command.url,
                command.audioLoop,
                command.audioStart,
                command.audioVolume,
                command.audioId
            )
            WebViewToAppJSFunctionName.stopAudio -> impl.stopAudio(command.audioId)
            WebViewToAppJSFunctionName.gestureEvent -> {
                if (command.gestureName == null) return
                command.gestureCode ?: return
                impl.events.emit(AIQAEvent.FromWeb.Gesture(command.gestureName, command.gestureCode))
            }
            else -> LogUtils.log(Logger, UnsupportedMethodMessage(command))
        }
    }
}
