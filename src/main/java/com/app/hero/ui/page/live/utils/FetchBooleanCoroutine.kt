/*
 * Delegates checkFollowed(userId) to the mediator's SDK, returning null when no SDK exists.
 */
package com.app.hero.ui.page.live.utils

internal class FetchBooleanCoroutine(private val userId: Long) {
    suspend operator fun invoke(): Boolean? {
        return LiveManagerMediator.getSdk()?.checkFollowed(userId)
    }
}
