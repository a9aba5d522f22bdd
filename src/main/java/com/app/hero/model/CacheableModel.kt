package com.app.hero.model

/** A parsed response model that knows whether it came from the HTTP cache. */
interface CacheableModel {
    val isFromCache: Boolean
    fun setFromCache(fromCache: Boolean)
}
