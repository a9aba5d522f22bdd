package com.app.hero.ui.page.live.utils

/** 礼物类型 */
enum class GiftType {
    /** 礼物 */
    Gift,
    /** 气泡礼物 */
    LuckyBubble
}
