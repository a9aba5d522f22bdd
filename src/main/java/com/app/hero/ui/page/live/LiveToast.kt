package com.app.hero.ui.page.live

/** One tip text the page shows as a toast-like banner. */
data class LiveToast(val message: String)
