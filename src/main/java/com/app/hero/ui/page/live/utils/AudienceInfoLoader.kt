/*
 * Builds an audience entry from one room user item, pairing its original user info with a live
 * user resolved through the sdk.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.MessageType
import com.app.hero.ui.page.live.audience.AudienceEntry
import room.RoomUserItem

internal class AudienceInfoLoader(
    private val sdk: OkeLiveSdk,
    private val uids: List<Long>,
) : suspend (RoomUserItem) -> AudienceEntry {

    override suspend fun invoke(item: RoomUserItem): AudienceEntry {
        // System-type infos and id 0 skip the sdk lookup; they, and any lookup that returns null,
        // get the system user.
        val responseUserInfo = item.userInfo
            .takeIf { it.type != MessageType.SYSTEM && it.id != 0L }

        val liveUser = if (responseUserInfo != null) {
            sdk.updateItem(responseUserInfo.id, item.context)
                ?: OkeLiveSdk.getSystemUser(sdk)
        } else {
            OkeLiveSdk.getSystemUser(sdk)
        }

        val userInfo = item.userInfo
        val uid = liveUser.uid
        val isFollowed = uid > 0 && uid in uids
        return AudienceEntry(userInfo, liveUser, isFollowed)
    }
}
