package com.app.hero.ui.page.live.utils

import com.app.hero.model.RemoteResource

/**
 * As a RemoteResource, it can be downloaded and cached by cacheKey.
 */
interface LiveSoundResource : JsCommand, RemoteResource {

    val resourceId: Int?

    override val path: String?

    override val isLoop: Boolean

    val type: Int?

    /** The sub type, where the message carries one. */
    val subType: Int? get() = null

    override val url: String?

    override val name: String?

    /** The web page the burst is shown in ("" when it has none). */
    val burstUrlOrEmpty: String

}
