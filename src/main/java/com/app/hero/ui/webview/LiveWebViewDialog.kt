package com.app.hero.ui.webview

import android.app.Activity
import android.app.Dialog
import android.view.LayoutInflater
import android.webkit.WebView
import android.widget.Button
import api.ApiConfig
import com.app.hero.ui.R

/**
 * A dialog showing a room policy page in a WebView. [content] is the policy text (HTML) or its
 * address; without it the page of policy [policyId] on the app's server is loaded. Its button
 * (agree) calls [onClose]; the caller closes the dialog with [close].
 */
class LiveWebViewDialog(
    private val activity: Activity,
    private val policyId: Int,
    private val content: String? = null,
    private val onClose: () -> Unit,
) {
    private val dialog = Dialog(activity)

    val isShowing: Boolean get() = dialog.isShowing

    fun show() {
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_live_web, null)
        val web = view.requireViewById<WebView>(R.id.web_view)
        when {
            content.isNullOrBlank() -> web.loadUrl(policyUrl(policyId))
            content.startsWith("http://") || content.startsWith("https://") -> web.loadUrl(content)
            else -> web.loadDataWithBaseURL(null, content, "text/html", "utf-8", null)
        }
        view.requireViewById<Button>(R.id.web_close).setOnClickListener { onClose() }
        dialog.setContentView(view)
        dialog.setCancelable(false)
        dialog.show()
    }

    fun close() {
        if (dialog.isShowing) dialog.dismiss()
    }

    companion object {
        /** The page of room policy [policyId] on the app's server. */
        @JvmStatic
        fun policyUrl(policyId: Int): String = ApiConfig.baseUrl.trimEnd('/') + "/live/policy/page?policyId=" + policyId
    }
}
