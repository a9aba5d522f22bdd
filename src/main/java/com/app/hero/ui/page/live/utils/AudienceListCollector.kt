/*
 * Turns each emitted room-member list into a list of live users, looked up member by member
 * through the sdk, and passes it downstream in reversed order.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.LiveUser
import kotlinx.coroutines.flow.FlowCollector
import room.RoomMember

class AudienceListCollector<T>(
    private val collector: FlowCollector<List<LiveUser?>>,
    private val sdk: OkeLiveSdk
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        @Suppress("UNCHECKED_CAST")
        val members = value as List<RoomMember>
        collector.emit(
            members.map {
                sdk.updateItem(it.userInfo.userId, it.context)
            }.asReversed()
        )
    }
}
