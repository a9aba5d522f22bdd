package com.app.hero.ui.page.live.utils

import com.app.hero.model.RemoteResource

/** A sound that belongs to a gift; [type] decides the volume it plays at. */
interface GiftSoundResource : RemoteResource {
    val type: GiftType
}
