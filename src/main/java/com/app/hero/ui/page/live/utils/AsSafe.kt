package com.app.hero.ui.page.live.utils

/** This value as a [T], or null when it is null or of another type. */
inline fun <reified T> Any?.asSafe(): T? = this as? T
