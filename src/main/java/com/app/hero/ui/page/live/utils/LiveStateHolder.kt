package com.app.hero.ui.page.live.utils

import kotlinx.coroutines.flow.MutableStateFlow

/** Holds one specify-sing state; it starts empty (null). */
class LiveStateHolder {
    val state = MutableStateFlow<SpecifySingViewState?>(null)
}
