package com.app.hero.ui.page.live

import com.app.hero.model.GiftInfo

/** One-off effects LiveViewModel sends to the screen. */
sealed interface LiveEffect {
    data class ShowGift(val gift: GiftInfo) : LiveEffect
}
