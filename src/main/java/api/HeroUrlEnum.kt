package api

import com.app.hero.repository.RemoteRepository

/**
 * The server endpoints the app calls: a path relative to the base URL ([ApiConfig.baseUrl]) and the
 * HTTP method the path is configured with (RemoteRepository.methodOf).
 */
enum class HeroUrlEnum(val path: String, val method: RemoteRepository.Method = RemoteRepository.Method.Post) {
    CHECK_BEGIN_SING_SONG("ktv/room/checkBeginSingSong"),
    GET_KTV_ROOM_USER_BASE_INFO("ktv/room/userBaseInfo"),
    GET_SPEECH_PARAMS("speech/params"),
    SEND_SPEECH_END("speech/end"),
    ;

    companion object {
        /** The endpoint whose path [urlOrPath] ends with, or null. */
        fun of(urlOrPath: String): HeroUrlEnum? {
            val path = urlOrPath.substringBefore('?').trimEnd('/')
            return entries.firstOrNull { path == it.path || path.endsWith("/" + it.path) }
        }
    }
}

/**
 * The full URL of [url] on the server the app currently uses (the base URL setting, which the
 * network optimizer may point at an accelerated address).
 */
fun getOptimisedUrl(url: HeroUrlEnum): String = ApiConfig.resolve(url.path)
