package com.app.hero.model

/** Kind of a downloaded resource; it decides the cache folder. */
enum class ResourceType {
    Audio,
    Video,
    Image,
}
