package com.app.hero.model

/**
 * A [LiveResource] that lives on the server at [url] and is downloaded into the local cache
 * (resource.ResourceLoader) before use. [cacheKey] names one version of it in the cache.
 */
interface RemoteResource : LiveResource {
    /** Where the file is on the server. */
    val url: String?

    /** A local path hint, when the resource names one. */
    val path: String?

    /** Display name. */
    val name: String?

    /** Whether it plays in a loop. */
    val isLoop: Boolean

    /** The resource's version; a new version is downloaded again. */
    val version: Int get() = 0

    /** Identity of the resource: its url (or name when it has none). */
    val key: String get() = url ?: name ?: ""

    /** Identity of this version in caches. */
    val cacheKey: String get() = "$key#$version"
}
