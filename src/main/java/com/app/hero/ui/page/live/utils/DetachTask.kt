package com.app.hero.ui.page.live.utils

import mediator.LiveBaseMediator

/**
 * The main-thread part of detaching: the mediator's page state goes back to empty, so listeners
 * (screens) drop what they showed of the room.
 */
internal class DetachTask(private val mediator: LiveManagerMediator) {
    fun run() {
        mediator.handleState(LiveBaseMediator.State())
    }
}
