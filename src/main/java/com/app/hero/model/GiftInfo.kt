package com.app.hero.model

/**
 * A gift as the gift panel offers it (one class for model./gift.GiftInfo).
 * Numbers the server leaves out stay null (or 0 for the scores).
 */
data class GiftInfo(
    val id: Int = 0,
    val name: String = "",
    /** Price in [currency]. */
    val worth: Int = 0,
    val currency: GiftCurrency = GiftCurrency.Diamond,
    /** Points the receiver gains, experience the sender gains, coins the receiver earns. */
    val integral: Int = 0,
    val experience: Int = 0,
    val coin: Int = 0,
    val icon: String? = null,
    val width: Int? = null,
    val height: Int? = null,
    val animId: Int? = null,
    val animType: Int? = null,
    val animVersion: Int? = null,
    val animUrl: String? = null,
    val soundVersion: Int? = null,
    val soundUrl: String? = null,
    val buyType: Int? = null,
    /** Whether the animation has a light layer (1) or not. */
    val lightType: Int? = null,
)
