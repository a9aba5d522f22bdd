/*
 * Fetches the user through the mediator's SDK, returning null when there is no SDK or the result
 * isn't a RoomUser.
 */
package com.app.hero.ui.page.live.utils

internal class FetchUserCoroutine(private val userId: Long) {
    suspend operator fun invoke(): RoomUser? {
        return LiveManagerMediator.getSdk()?.fetchUser(userId) as? RoomUser
    }
}
