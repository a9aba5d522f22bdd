/*
 * A JsCommand that carries only a reward's ID.
 */
package com.app.hero.ui.page.live.utils

data class LiveReward(
    /** 奖励 ID */
    val rewardId: String
) : JsCommand
