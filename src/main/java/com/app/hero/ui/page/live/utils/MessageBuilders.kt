package com.app.hero.ui.page.live.utils

/** Answer to informAppGetSystemVolume: the device's music volume (0..1). */
internal class SystemVolumeMessageBuilder(
    private val impl: AIQAManagerImpl
) : (MutableMap<String, Any?>) -> Unit {
    override fun invoke(map: MutableMap<String, Any?>) {
        map["method"] = AppToWebViewJSFunctionName.SystemVolume.toString()
        map["volume"] = impl.context.getStreamVolume()
    }
}

/** Answer to informAppGetAccompVolume: the room's accompaniment volume (0..1). */
internal class AccompVolumeMessageBuilder(
    private val impl: AIQAManagerImpl
) : (MutableMap<String, Any?>) -> Unit {
    override fun invoke(map: MutableMap<String, Any?>) {
        map["method"] = AppToWebViewJSFunctionName.AccompVolume.toString()
        map["volume"] = impl.getLiveSdk().getMusicVolume()
    }
}

/** Answer to informAppGetMicVolume: the room's mic volume (0..1). */
internal class MicVolumeMessageBuilder(
    private val impl: AIQAManagerImpl
) : (MutableMap<String, Any?>) -> Unit {
    override fun invoke(map: MutableMap<String, Any?>) {
        map["method"] = AppToWebViewJSFunctionName.MicVolume.toString()
        map["volume"] = impl.getLiveSdk().getMicVolume()
    }
}

/** Answer to informAppHttpRequest: the response text for [url]. */
internal class HttpResponseMessageBuilder(
    private val url: String,
    private val response: String
) : (MutableMap<String, Any?>) -> Unit {
    override fun invoke(map: MutableMap<String, Any?>) {
        map["method"] = AppToWebViewJSFunctionName.HttpResponse.toString()
        map["url"] = url
        map["data"] = response
    }
}

/** Answer to informAppGetUserInfo: the user as JSON text. */
internal class UserInfoMessageBuilder(
    private val json: String
) : (MutableMap<String, Any?>) -> Unit {
    override fun invoke(map: MutableMap<String, Any?>) {
        map["method"] = AppToWebViewJSFunctionName.UserInfo.toString()
        map["data"] = json
    }
}
