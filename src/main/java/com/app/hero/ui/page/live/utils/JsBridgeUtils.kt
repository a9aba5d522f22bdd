package com.app.hero.ui.page.live.utils

import android.content.Context
import android.media.AudioManager
import android.webkit.WebView
import codec.StringCoder
import com.app.hero.model.HeadDressItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import util.AudioVolumeUtils
import util.readString

private fun Context.getAudioManager() =
    getSystemService(Context.AUDIO_SERVICE) as? AudioManager

/**
 * Returns 0f when no AudioManager can be obtained, so callers cannot tell "muted" from
 * "unavailable".
 */
fun Context.getStreamVolume(streamType: Int = AudioManager.STREAM_MUSIC): Float {
    val audioManager = getAudioManager()
    return audioManager?.let { AudioVolumeUtils.getVolume(it, streamType) } ?: 0f
}

/**
 * Returns null when there is no AudioManager, and Unit once the set call has run.
 */
fun Context.setStreamVolume(
    volume: Float,
    streamType: Int = AudioManager.STREAM_MUSIC,
): Unit? {
    val audioManager = getAudioManager()
    return audioManager?.let { AudioVolumeUtils.setVolume(it, volume, streamType) }
}

/**
 * Example: "a b" becomes "a%20b" and "é" becomes "%C3%A9". ASCII characters outside the excluded
 * list, including control characters, are kept as they are.
 */
internal fun CharSequence.urlEncode(): String {
    // 非保留的ASCII字符原样输出，其余字符按UTF-8字节做百分号编码
    val unreserved = ('\u0000'..'\u007f')
        .filter { !":/?#[]@!\$ &'()*+,;=\"<>%{}|\\\\^~`".contains(it) }
        .map { it.code }
        .toSet()
    return buildString {
        // By code point, so both halves of a surrogate pair (an emoji) are encoded as one character
        for (c in this@urlEncode.codePoints()) {
            if (c in unreserved) {
                appendCodePoint(c)
            } else {
                for (b in String(Character.toChars(c)).toByteArray(Charsets.UTF_8)) {
                    append("%")
                    // %02X prints a negative byte as its unsigned value, so 0xC3 comes out as "C3"
                    // with no sign.
                    append(String.format("%02X", b))
                }
            }
        }
    }
}

internal fun ResponseBody.readResponseText(): String {
    // use() closes the body even if reading throws.
    val text = use { it.source().readString() }
    // 返回内容缺少 o 或 m 字段时返回数据格式错误
    return if (!text.contains("\"o\"") || !text.contains("\"m\"")) {
        "{\"o\":1,\"m\":\"\u6570\u636e\u683c\u5f0f\u9519\u8bef\"}"
    } else {
        text
    }
}

/** 游戏数据推送给WebView */
suspend fun WebView.sendGameDataToWebView(data: String) {
    // evaluateJavascript must run on the main thread. immediate skips the re-dispatch when the
    // caller is already on it.
    withContext(Dispatchers.Main.immediate) {
        // If encoding throws, value is null and %s formats it as the text null.
        val value = data.encoded()
        evaluateJavascript(
            String.format("javascript:KuroOnlineNotificationManagerGameDataReceivedNotification('%s')", value),
            null
        )
    }
}

internal fun String.decoded(): String? {
    return runCatching { StringCoder.decode(this) }.getOrNull()
}

internal fun String.encoded(): String? {
    return runCatching { StringCoder.encode(this) }.getOrNull()
}

internal val HeadDressItem.headDress: String
    get() {
        // A null type falls back to url. Only type 1 selects dynamicUrl.
        val intValue = type ?: return url
        return when (intValue) {
            1 -> dynamicUrl
            else -> url
        }
    }

/** The helpers above under the names the bridge code calls them by. */
internal object JsBridgeUtils {
    /** Decodes a page call body (see StringCoder); null when it can't be read. */
    fun tryConvert(body: String): String? = body.decoded()

    fun setSystemVolume(context: Context, volume: Float): Unit? = context.setStreamVolume(volume)

    fun responseToString(body: ResponseBody): String = body.readResponseText()

    fun urlEncode(text: CharSequence): String = text.urlEncode()

    /** The head-dress picture of [user]: the dynamic one for type 1, else the static one. */
    fun getHeadDressName(user: com.app.hero.model.LiveUser): String =
        HeadDressItem(type = user.decorType, url = user.decor ?: "", dynamicUrl = user.decorData ?: "").headDress
}
