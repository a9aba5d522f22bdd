package account

import base.AppSession
import com.app.hero.model.LiveRoomInfo
import com.app.hero.repository.RemoteRepository
import com.google.gson.annotations.SerializedName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentHashMap

/**
 * The signed-in user and the profiles of users (server route `user/profile`), kept once loaded.
 */
class UserManager private constructor(
    private val remote: RemoteRepository,
) {

    /** A user's profile as the server returns it. */
    class UserInfo : LiveRoomInfo() {
        @SerializedName("userId")
        var userId: String? = null

        @SerializedName("nickName")
        var nickName: String? = null

        @SerializedName("headUrl")
        var headUrl: String? = null
    }

    private val profiles = ConcurrentHashMap<String, UserInfo>()

    /** The signed-in user's id ("" when nobody is signed in). */
    fun getUserId(): String = AppSession.userId

    /**
     * The profile of [userId], loaded from the server once and then kept. A user the server does
     * not know gives a profile with only the id.
     */
    suspend fun getUserInfo(userId: String): UserInfo {
        profiles[userId]?.let { return it }
        val info = withContext(Dispatchers.IO) {
            val body = remote.apiService().requestWithQuery(PROFILE, mapOf("userId" to userId))
            remote.convert(body, UserInfo::class.java)
        }
        if (!info.isSuccess) return UserInfo().apply { this.userId = userId }
        if (info.userId.isNullOrEmpty()) info.userId = userId
        profiles[userId] = info
        return info
    }

    companion object {
        const val PROFILE = "user/profile"

        @Volatile
        private var instance: UserManager? = null

        @JvmStatic
        fun getInstance(): UserManager =
            instance ?: synchronized(this) {
                instance ?: UserManager(RemoteRepository.getInstance()).also { instance = it }
            }
    }
}
