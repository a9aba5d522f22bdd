package com.app.hero.model

/** A head dress (avatar frame): its [type] (1 = animated), picture [url] and animated [dynamicUrl]. */
data class HeadDressItem(
    val type: Int? = null,
    val url: String = "",
    val dynamicUrl: String = "",
)
