/*
 * Passes non-null bodies from WebView JavaScript to onJsCall; null bodies are ignored.
 */
package com.app.hero.ui.page.live.utils

import android.webkit.JavascriptInterface

internal class JsBridge(private val onJsCall: (String) -> Unit) {

    @JavascriptInterface
    fun handleJSCall(body: String?) = body?.let(onJsCall)
}
