/*
 * Fills the user-info map sent to the web page from a RoomUser. It adds the head-dress name and,
 * from the live SDK, the icon URL of the badge for the user's level.
 */
package com.app.hero.ui.page.live.utils

internal class UserInfoJsonBuilder(
    private val user: RoomUser,
    private val impl: AIQAManagerImpl
) : (MutableMap<String, Any?>) -> Unit {
    override fun invoke(map: MutableMap<String, Any?>) {
        map["userId"] = user.userId
        map["userName"] = user.userName
        map["userIcon"] = user.userAvatar
        map["headDress"] = JsBridgeUtils.getHeadDressName(user)
        map["headDressType"] = user.decorType
        map["userlvUrl"] = impl.getLiveSdk().getBadgeForLevel(user.userLevel).iconUrl
    }
}
