package com.app.hero.ui.page.live.utils

import com.app.hero.ui.R

/**
 * 直播间内的用户角色定义。
 *
 * 每个角色绑定对应的颜色标识与标题文案。
 */
sealed class LiveRole(
    val keyColor: String,
    val title: Int
) {

    /** 普通成员 */
    object MemberRole : LiveRole("0|0|255", R.string.member)

    /** 管理员 */
    object ManagerRole : LiveRole("255|0|0", R.string.manager2)

    /** 房主 */
    object OwnerRole : LiveRole("255|0|0", R.string.owner)

    /** 是否为管理角色（管理员或房主） */
    val isStaff: Boolean
        get() = this !is MemberRole
}
