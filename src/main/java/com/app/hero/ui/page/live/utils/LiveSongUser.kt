package com.app.hero.ui.page.live.utils

import com.app.hero.model.LiveUser

/** A singer known only from their queued song (id, name, avatar, name colours). */
data class LiveSongUser(
    override val uid: Long,
    override val userName: String,
    override val userAvatar: String,
    override val nameColor: String?,
    override val nameBackground: String?,
) : LiveUser
