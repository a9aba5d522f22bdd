package com.app.hero.ui.page.live

import mediator.LiveBaseMediator

/** What the mediator keeps of the room page. */
object LiveStateMapper {
    @JvmStatic
    fun toState(info: LivePageInfo): LiveBaseMediator.State =
        LiveBaseMediator.State(
            followed = info.isFollowed(),
            detail = info.roomDetail(),
        )
}
