package com.app.hero.ui.page.live.utils

import android.content.Context
import android.os.Build
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import http.CacheInterceptor
import http.CachePolicy
import http.StringCodecInstance
import mm.a0_2
import mm.c0_2
import mm.v_2
import util.readBytesOrNull
import java.io.ByteArrayInputStream

/**
 * 将 HTTP(S) 请求交由自带的 HTTP 客户端加载并直接返回响应内容；
 * 请求失败、响应不成功或无响应体时走 WebView 默认处理。
 */
internal class CachingWebViewClient(
    context: Context
) : WebViewClient() {

    private val httpClient: a0_2 by lazy {
        a0_2.a_2()
            .d(StringCodecInstance.httpCache(context) )
            .b(CacheInterceptor())
            .c()
    }

    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest?
    ): WebResourceResponse? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return super.shouldInterceptRequest(view, request)

        if (request == null) return super.shouldInterceptRequest(view, request)
        val urlString = request.url?.toString() ?: return super.shouldInterceptRequest(view, request)

        // 只拦截 HTTP(S) 请求
        if (!urlString.startsWith("http://") && !urlString.startsWith("https://")) {
            return super.shouldInterceptRequest(view, request)
        }

        val responseBody = runCatching {
            val okResponse = httpClient.b(
                c0_2.a_2()
                    .r(urlString)
                    .h(v_2.b.g(request.requestHeaders))
                    .g(
                        "m-max-age",
                        CachePolicy.maxAge().toString()
                    )
                    .i(request.method,  null)
                    .b()
            ).F()

            okResponse.e().takeIf { okResponse.u() }?.use {
                it.g()?.readBytesOrNull()
            }
        }.getOrNull() ?: return super.shouldInterceptRequest(view, request)

        val mimeType = mimeTypeOf(urlString)
        return WebResourceResponse(
            mimeType,
            null,
            200,
            "OK",
            mapOf(
                "Access-Control-Allow-Origin" to "*",
                "Access-Control-Allow-Methods" to "GET,POST",
                "Access-Control-Allow-Headers" to "*"
            ),
            responseBody.let { ByteArrayInputStream(it) }
        )
    }

    private fun mimeTypeOf(url: String): String = when {
        url.endsWith(".css") -> "text/css"
        url.endsWith(".js") -> "application/javascript"
        url.endsWith(".jpg") ||
        url.endsWith(".jpeg") -> "image/jpeg"
        url.endsWith(".png") -> "image/png"
        url.endsWith(".gif") -> "image/gif"
        url.endsWith(".html") ||
        url.endsWith(".htm") -> "text/html"
        url.endsWith(".json") -> "application/json"
        url.endsWith(".xml") -> "application/xml"
        else -> "application/octet-stream"
    }
}
