package com.app.hero.ui.page.live.utils

import gift.ContentExtra

/**
 * Gives access to the ContentExtra repository. Each implementation decides where that repository
 * comes from.
 */
interface LiveSongSource {
    val repository: ContentExtra?
}
