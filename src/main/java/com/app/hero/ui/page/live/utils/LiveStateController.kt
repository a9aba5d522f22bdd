/*
 * Declares per-user Lm controls keyed by user id, next to an observable StateFlow of LmState.
 */
package com.app.hero.ui.page.live.utils

import kotlinx.coroutines.flow.StateFlow

interface LiveStateController {
    val states: StateFlow<LmState>

    fun setLmOn(lmOn: Boolean)

    fun approveUser(userId: Long)

    fun setUserMuted(mute: Boolean, userId: Long)

    fun removeUser(userId: Long)

}
