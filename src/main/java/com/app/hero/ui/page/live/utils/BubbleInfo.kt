/*
 * Describes a bubble effect as a JsCommand with nullable type, id and display time, plus sound and
 * animation ids for its appearance and for touch.
 */
package com.app.hero.ui.page.live.utils

interface BubbleInfo : JsCommand {
    /**
     * 鼓起类型
     */
    val bubbleType: Int?

    /**
     * 泡泡播放时间
     */
    val bubbleShowTime: Float?

    /**
     * 鼓起ID
     */
    val bubbleId: Int?

    /**
     * 播放声音ID
     */
    val bubbleShowSND: Int?

    /**
     * 触摸时声音ID
     */
    val bubbleTouchSND: Int?

    /**
     * 触摸动效
     */
    val bubbleTouchAnime: Int?

    /**
     * 弹出动效
     */
    val bubbleShowAnime: Int?
}
