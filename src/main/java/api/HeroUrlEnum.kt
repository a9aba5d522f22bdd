package api

/** The server endpoints the app calls: a path relative to the base URL ([ApiConfig.baseUrl]). */
enum class HeroUrlEnum(val path: String) {
    CHECK_BEGIN_SING_SONG("ktv/room/checkBeginSingSong"),
    GET_KTV_ROOM_USER_BASE_INFO("ktv/room/userBaseInfo"),
    GET_SPEECH_PARAMS("speech/params"),
    SEND_SPEECH_END("speech/end"),
}

/**
 * The full URL of [url] on the server the app currently uses (the base URL setting, which the
 * network optimizer may point at an accelerated address).
 */
fun getOptimisedUrl(url: HeroUrlEnum): String = ApiConfig.resolve(url.path)
