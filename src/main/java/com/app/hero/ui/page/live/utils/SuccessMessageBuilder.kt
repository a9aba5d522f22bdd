/*
 * Fills a reply map that tells the web page a call succeeded, with data set to true.
 */
package com.app.hero.ui.page.live.utils

internal object SuccessMessageBuilder: (MutableMap<String, Any?>) -> Unit {
    override fun invoke(map: MutableMap<String, Any?>) {
        map["method"] = AppToWebViewJSFunctionName.success.toString()
        map["data"] = true
    }
}
