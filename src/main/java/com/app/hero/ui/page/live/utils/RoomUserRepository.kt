/*
 * Wraps the room-user and speech HTTP calls. Each suspend call method builds a query map and posts
 * it through the flow helpers from BaseRepository. It then takes the first emission, turns it into
 * a Result with handleResponse, and logs any Exception before returning it as a failure. The
 * download method skips those helpers: it sends a plain GET on the shared http client and streams
 * the body into a temp file. The nested data classes map short JSON keys onto the LiveUser and
 * SpeechParams interfaces, and the class keeps no state of its own between calls.
 */
package com.app.hero.ui.page.live.utils

import api.HeroUrlEnum
import api.getOptimisedUrl
import base.BaseRepository
import com.app.hero.model.LiveRoomInfo
import com.app.hero.model.LiveUser
import com.app.hero.repository.RemoteRepository
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import core.AppLogger
import core.QueryMapFactory
import api.RequestParams
import download.ResourceDownloader
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn
import okhttp3.Request
import okhttp3.ResponseBody
import speech.SpeechParams

class RoomUserRepository : BaseRepository() {
    /**
     * 检测当前用户是否允许开始唱歌
     * */
    suspend fun checkBeginSingSong(
        roomId: Int,
        userId: Long,
    ): Result<LiveRoomInfo> {
        // The address is resolved on every call from the enum key, so nothing is cached here.
        val url = getOptimisedUrl(HeroUrlEnum.CHECK_BEGIN_SING_SONG)
        val params = QueryMapFactory.create {
            put("userId", userId)
            put("roomId", roomId)
        }

        // Every Exception thrown while building the flow, sending, converting or in handleResponse
        // is logged and returned as Result.failure.
        return try {
            // The flow is cold, so nothing is sent until first() collects it below. flowOn moves
            // post and convert onto the IO dispatcher, while handleResponse runs in the caller's
            // context. If the flow ends with no emission, first() throws NoSuchElementException,
            // and the catch turns that into a failure.
            val flow = flowOf(params)
                .post(url, encryptParam = true)
                .convert<LiveRoomInfo>(RemoteRepository.EncryptionMode.ENCRYPTED)
                .flowOn(Dispatchers.IO)


            // handleResponse decides from the converted response whether the caller gets success
            // or failure.
            handleResponse(flow.first())
        } catch (e: Exception) {
            AppLogger.instance.error(e, "post $url")
            Result.failure(e)
        }
    }

    /**
     * 获取KTV房间用户基础信息（装饰、座驾）
     * */
    suspend fun getKtvRoomUserBaseInfo(
        roomId: Int,
        userId: Long,
    ): Result<RemoteRoomUserInfo> {
        val url = getOptimisedUrl(HeroUrlEnum.GET_KTV_ROOM_USER_BASE_INFO)
        val params = QueryMapFactory.create {
            put("userId", userId)
            put("roomId", roomId)
        }

        return try {
            // This is the same pipeline as checkBeginSingSong, but the body is read as
            // RemoteRoomUserInfo, which carries the decoration and car fields.
            val flow = flowOf(params)
                .post(url, encryptParam = true)
                .convert<RemoteRoomUserInfo>(RemoteRepository.EncryptionMode.ENCRYPTED)
                .flowOn(Dispatchers.IO)

            handleResponse(flow.first())
        } catch (e: Exception) {
            AppLogger.instance.error(e, "post $url")
            Result.failure(e)
        }
    }

    /**
     * 获取语音识别参数信息
     * */
    suspend fun getSpeechParams(
        engine: Int,
        language: Int = 1,
        uuid: String,
    ): Result<SpeechParams> {
        // language falls back to 1 when the caller omits it and is sent as-is.
        val url = getOptimisedUrl(HeroUrlEnum.GET_SPEECH_PARAMS)
        val params = QueryMapFactory.create {
            put("engine", engine)
            put("language", language)
            put("uuid", uuid)
        }

        return try {
            // The body is parsed into the private SpeechParamsInfo so its SerializedName keys are
            // used, while callers only see the SpeechParams interface it implements.
            val flow = flowOf(params)
                .post(url, encryptParam = true)
                .convert<SpeechParamsInfo>(RemoteRepository.EncryptionMode.AUTO)
                .flowOn(Dispatchers.IO)


            handleResponse(flow.first())
        } catch (e: Exception) {
            AppLogger.instance.error(e, "post $url")
            Result.failure(e)
        }
    }

    /**
     * 以指定地址和参数发起 post 请求
     * */
    suspend fun postQuery(
        url: String,
        query: RequestParams,
        encryptParam: Boolean,
    ): Result<ResponseBody> {
        return try {
            // The request is encrypted only when the caller asks, and the response is read the same way.
            val mode = if (encryptParam) RemoteRepository.EncryptionMode.ENCRYPTED else RemoteRepository.EncryptionMode.UNENCRYPTED
            // The query is posted unchanged, and the raw ResponseBody is handed back for the
            // caller to parse.
            val flow = flowOf(query)
                .post(url, encryptParam)
                .convert<ResponseBody>(mode)
                .flowOn(Dispatchers.IO)

            // With ResponseBody as the target type, the caller must read or close the body it
            // receives.
            handleResponse(flow.first())
        } catch (e: Exception) {
            AppLogger.instance.error(e, "post $url")
            Result.failure(e)
        }
    }

    /**
     * 语音录制结束时上报
     * */
    suspend fun sendSpeechEnd(
        engine: Int,
        language: Int = 1,
        usage: Long,
        code: Int,
        wc: String,
        roomId: Int,
        iid: Long,
    ): Result<LiveRoomInfo> {
        val url = getOptimisedUrl(HeroUrlEnum.SEND_SPEECH_END)
        val params = QueryMapFactory.create {
            put("engine", engine)
            put("language", language)
            put("usage", usage)
            put("code", code)
            put("wc", wc)
            put("roomId", roomId)
            put("iid", iid)
        }

        return try {
            // The request is encrypted, but the response is read in AUTO mode, as in
            // getSpeechParams.
            val response = flowOf(params)
                .post(url, encryptParam = true)
                .convert<LiveRoomInfo>(RemoteRepository.EncryptionMode.AUTO)
                .flowOn(Dispatchers.IO)

            handleResponse(response.first())
        } catch (e: Exception) {
            AppLogger.instance.error(e, "post $url")
            Result.failure(e)
        }
    }

    /** Downloads [url] (the web game's resource package) into the system temp directory and reports the file, or the failure. */
    suspend fun download(url: String): ResourceDownloader.Result {
        return try {
            // execute() blocks the thread, so the whole request and the file write run on the IO
            // dispatcher.
            withContext(Dispatchers.IO) {
                val request = Request.Builder().url(api.ApiConfig.resolve(url)).get().build()
                // use closes the response whether the copy finishes or throws.
                remote.httpClient().newCall(request).execute().use { response ->
                    if (!response.isSuccessful) throw RemoteRepository.HttpException(response.code, response.message)
                    // The file name is the last path segment with the query dropped. For example,
                    // "a/b/pack.zip?v=3" gives "pack.zip", while a URL ending in "/" gives "" and
                    // so falls back to "download".
                    val name = url.substringBefore('?').substringAfterLast('/').ifEmpty { "download" }
                    // Prefixing System.nanoTime() makes it unlikely that two downloads of the same
                    // name overwrite each other in the temp directory.
                    val target = java.io.File(System.getProperty("java.io.tmpdir"), "${System.nanoTime()}_$name")
                    // The temp directory is created if it is missing, so outputStream() can open
                    // the file.
                    target.parentFile?.mkdirs()
                    // A null body fails the !! check, and the catch turns that into Failure. Both
                    // streams are closed by their use blocks after the copy.
                    response.body!!.byteStream().use { input -> target.outputStream().use { input.copyTo(it) } }
                    ResourceDownloader.Result.Success(target.absolutePath)
                }
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine still stops, instead of being reported as
            // a download Failure.
            throw e
        } catch (e: Exception) {
            AppLogger.instance.error(e, "download $url")
            ResourceDownloader.Result.Failure(e)
        }
    }

    /**
     * 远端用户信息，下发给端上
     * */
    data class RemoteRoomUserInfo(
        /**
         * 用户uid
         * */
        @SerializedName("a") override val uid: Long = 0,
        /**
         * 用户昵称
         * */
        @SerializedName("b") override val userName: String = "",
        /**
         * 头像 URL
         * */
        @SerializedName("c") override val userAvatar: String = "",
        /**
         * 用户等级
         * */
        @SerializedName("d") override val userLevel: Int = 1,
        /**
         * 舞台背景动画 ID
         * */
        @SerializedName("e") override val stageBgAnimId: Int = 0,
        /**
         * 麦位内的主持舞台动画 ID
         * */
        @SerializedName("q") override val hostMicStageBgAnimId: Int = 0,
        /**
         * 装饰数据
         * */
        @SerializedName("f") override val decorData: String? = null,
        /**
         * 装饰类型
         * */
        @SerializedName("g") override val decorType: Int? = null,
        /**
         * 入场座驾车的id
         * */
        @SerializedName("h") override val carId: String? = null,
        /**
         * 入场座驾车的资源地址
         * */
        @SerializedName("i") override val carUrl: String? = null,
        /**
         * 平台标识
         * */
        @SerializedName("j") val platform: Int? = null,
        /**
         * 版本号
         * */
        @SerializedName("k") val version: String? = null,
        /**
         * 缓存版本号
         * */
        @SerializedName("l") val cacheVersion: Int = 0,
    ) : LiveRoomInfo(), LiveUser {
        /**
         * This response carries no reserved, tag or extra field, so these are fixed and
         * RoomUser has no such fields.
         */
        override val reserved: Int
            get() = 0

        override val tag: String?
            get() = null

        override val extra: String?
            get() = null

        /**
         * Copies identity, level, platform, version, decoration, car and stage animation fields
         * into a RoomUser. cacheVersion and the fixed reserved, tag and extra values are not
         * carried over.
         */
        fun toRoomUserInfo(): RoomUser {
            // Named arguments tie each field to its match, so reordering RoomUser's constructor
            // does not swap values.
            return RoomUser(
                uid = uid,
                userName = userName,
                userAvatar = userAvatar,
                userLevel = userLevel,
                platform = platform,
                version = version,
                decorType = decorType,
                decorData = decorData,
                carUrl = carUrl,
                carId = carId,
                stageBgAnimId = stageBgAnimId,
                hostMicStageBgAnimId = hostMicStageBgAnimId,
            )
        }
    }

    /**
     * 语音相关参数信息
     * */
    internal data class SpeechParamsInfo(
        /**
         * 语音服务地址
         * */
        @SerializedName("a") override val ws: String = "",
        /**
         * 开始参数
         * */
        @SerializedName("b0") override val start: JsonObject? = null,
        /**
         * 取消参数
         * */
        @SerializedName("b1") val cancel: JsonObject? = null,
        /**
         * wc 参数
         * */
        @SerializedName("wc") override val wc: String = "",
    ): LiveRoomInfo(), SpeechParams
}
