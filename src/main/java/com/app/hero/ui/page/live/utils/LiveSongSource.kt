package com.app.hero.ui.page.live.utils

import gift.ContentExtra

/**
 * Gives access to the gift extra (ContentExtra). Each implementation decides where that extra
 * comes from.
 */
interface LiveSongSource {
    val giftExtra: ContentExtra?
}
