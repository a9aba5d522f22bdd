/*
 * Maps each LivePageInfo passed in to a state through LiveStateMapper and hands it to the
 * mediator, suspending until handleState returns.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.ui.page.live.LivePageInfo
import com.app.hero.ui.page.live.LiveStateMapper

/**
 * 状态收集器（Lambda 版）
 *
 * 设计意图：负责监听页面信息变化并驱动中介者处理状态。
 */
class LiveStateCollector(private val mediator: LiveManagerMediator) : suspend (LivePageInfo) -> Unit {
    override suspend fun invoke(pageInfo: LivePageInfo) {
        mediator.handleState(LiveStateMapper.toState(pageInfo))
    }
}
