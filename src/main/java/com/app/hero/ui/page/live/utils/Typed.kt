/*
 * Marks items that say whether they are a gift or a bubble gift.
 */
package com.app.hero.ui.page.live.utils

sealed interface Typed {

    val type: GiftType

}
