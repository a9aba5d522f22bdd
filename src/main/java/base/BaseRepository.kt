package base

import api.RequestParams
import com.app.hero.model.LiveRoomInfo
import com.app.hero.repository.RemoteRepository
import com.app.hero.ui.page.live.utils.PostRequestFlow
import com.app.hero.ui.page.live.utils.ConvertResponseFlow
import kotlinx.coroutines.flow.Flow
import okhttp3.ResponseBody

/** An answer of the server with a non-zero result code. */
class ApiException(val code: Int, message: String?) : Exception(message ?: "server error $code")

/**
 * Base of the repositories that call the app's server through [remote]:
 * `flowOf(params).post(url, encryptParam).convert<T>(mode)` then [handleResponse].
 */
abstract class BaseRepository(val remote: RemoteRepository = RemoteRepository.getInstance()) {

    /**
     * One request per params value (PostRequestFlow): an unencrypted QueryMap as a GET with query
     * parameters, anything else serialized (and encrypted when [encryptParam]) and sent with the
     * path's method, or as postWithCount when [count] is given.
     */
    fun Flow<RequestParams>.post(
        url: String,
        encryptParam: Boolean = false,
        count: Int? = null,
        flag: Boolean? = null,
    ): Flow<ResponseBody> = PostRequestFlow(this, encryptParam, remote, url, count, flag)

    /** Parses each body into [T] (ConvertResponseFlow): marks cached models, closes the body unless T is ResponseBody. */
    inline fun <reified T> Flow<ResponseBody>.convert(
        mode: RemoteRepository.EncryptionMode = RemoteRepository.EncryptionMode.AUTO,
    ): Flow<T> = ConvertResponseFlow(this, remote, RemoteRepository.RequestOptions(mode), T::class.java)

    /** A server answer as a Result: an answer with a non-zero result code becomes a failure. */
    fun <T> handleResponse(value: T): Result<T> =
        if (value is LiveRoomInfo && !value.isSuccess) {
            Result.failure(ApiException(value.code, value.message))
        } else {
            Result.success(value)
        }
}
