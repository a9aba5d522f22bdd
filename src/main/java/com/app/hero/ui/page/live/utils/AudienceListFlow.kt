/*
 * Wraps a flow of room-member lists so that collectors receive live-user lists; each collect
 * starts a new collection of the source, with no buffering.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.LiveUser
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import room.RoomMember

class AudienceListFlow(
    private val source: Flow<List<RoomMember>>,
    private val sdk: OkeLiveSdk
) : Flow<List<LiveUser?>> {
    override suspend fun collect(collector: FlowCollector<List<LiveUser?>>) {
        source.collect(AudienceListCollector(collector, sdk))
    }
}
