/*
 * Creates a fresh PlayerState with default values on each call.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.PlayerState

internal object DefaultPlayerStateFactory : () -> PlayerState {
    override fun invoke(): PlayerState {
        return PlayerState()
    }
}
