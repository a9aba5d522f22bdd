package com.app.hero.model

/** What a gift is paid in. */
enum class GiftCurrency {
    Diamond,
    Coin,
}
