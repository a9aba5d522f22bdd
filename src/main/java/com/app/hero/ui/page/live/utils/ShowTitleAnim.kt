package com.app.hero.ui.page.live.utils

import com.google.gson.annotations.SerializedName

/** The content of a car-title message: whether the title's level animation plays (1 = play). */
class ShowTitleAnim(
    @SerializedName("playTitleLevelAnim") private val playTitleLevelAnim: Int? = null,
) {
    fun getPlayTitleLevelAnim(): Int = playTitleLevelAnim ?: 0
}
