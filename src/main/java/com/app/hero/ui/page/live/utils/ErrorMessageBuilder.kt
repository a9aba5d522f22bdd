/*
 * Fills a reply map that reports an error to the web page with the URL-encoded error text, its
 * code, the result's type and the error method name.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.ui.page.live.priority.ResultCallback

internal class ErrorMessageBuilder(
    private val error: String,
    private val errorCode: Int,
    private val result: ResultCallback<*>
) : (MutableMap<String, Any?>) -> Unit  {
    override fun invoke(map: MutableMap<String, Any?>) {
        map["error"] = JsBridgeUtils.urlEncode(error)
        map["errorCode"] = errorCode
        map["type"] = result.type
        map["method"] = AppToWebViewJSFunctionName.error.toString()
    }
}
