package com.app.hero.model

import com.google.gson.annotations.SerializedName

/**
 * Base of the server's answers: the result code `o` (0 = success) and message `m`, next to the
 * answer's own fields in the same JSON object.
 */
open class LiveRoomInfo : CacheableModel {
    @SerializedName("o")
    var code: Int = 0

    @SerializedName("m")
    var message: String? = null

    @Transient
    private var fromCache: Boolean = false

    val isSuccess: Boolean get() = code == 0

    override val isFromCache: Boolean get() = fromCache

    override fun setFromCache(fromCache: Boolean) {
        this.fromCache = fromCache
    }
}
