/*
 * Three commands a LiveStateStore handles: exit, toggle HD, reset.
 */
package com.app.hero.ui.page.live.utils

/**
 * 这里的所有 Action 都是对当前业务状态的“命令式”请求。
 */

sealed interface LiveAction {

    object ExitAction : LiveAction

    class HdChanged(val hd: Boolean) : LiveAction

    object ResetAction : LiveAction
}
