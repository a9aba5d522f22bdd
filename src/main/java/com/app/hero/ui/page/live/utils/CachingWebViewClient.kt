/*
 * Serves a WebView's HTTP(S) requests through its own OkHttp client, which has a disk cache and a
 * network interceptor, and returns the body as a 200 response with open CORS headers. Other
 * schemes, API levels below 21, a missing URL, a thrown exception, a non-2xx status or a missing
 * body go to the default WebView handling instead. The MIME type comes from the URL's extension
 * first and the server's Content-Type second.
 */
package com.app.hero.ui.page.live.utils

import android.content.Context
import android.os.Build
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import http.CacheInterceptor
import http.CachePolicy
import http.HttpDiskCache
import okhttp3.Headers.Companion.toHeaders
import okhttp3.OkHttpClient
import okhttp3.Request
import util.readBytesOrNull
import java.io.ByteArrayInputStream

/**
 * 将 HTTP(S) 请求交由自带的 HTTP 客户端加载并直接返回响应内容；
 * 请求失败、响应不成功或无响应体时走 WebView 默认处理。
 */
internal class CachingWebViewClient(
    context: Context
) : WebViewClient() {

    /**
     * Built on first use, so the disk cache is opened only once a request is actually intercepted.
     */
    private val httpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .cache(HttpDiskCache.httpCache(context) )
            .addNetworkInterceptor(CacheInterceptor())
            .build()
    }

    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest?
    ): WebResourceResponse? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return super.shouldInterceptRequest(view, request)

        if (request == null) return null
        val urlString = request.url?.toString() ?: return super.shouldInterceptRequest(view, request)

        // 只拦截 HTTP(S) 请求
        if (!urlString.startsWith("http://") && !urlString.startsWith("https://")) {
            return super.shouldInterceptRequest(view, request)
        }

        // Set as a side effect inside the block below, because the block's value is only the body
        // bytes.
        var contentType: String? = null
        val responseBody = runCatching {
            // Synchronous call that keeps the page's headers and method and adds an m-max-age
            // header from CachePolicy. OkHttp rejects a null body for methods such as POST, so
            // those calls throw, are caught and fall back.
            val okResponse = httpClient.newCall(
                Request.Builder()
                    .url(urlString)
                    .headers(request.requestHeaders.toHeaders())
                    .header(
                        "m-max-age",
                        CachePolicy.maxAge().toString()
                    )
                    .method(request.method,  null)
                    .build()
            ).execute()

            okResponse.body?.use {
                // Parameters are dropped, so "text/html; charset=utf-8" becomes "text/html"; the
                // encoding is then passed as null.
                contentType = it.contentType()?.let { type -> "${type.type}/${type.subtype}" }
                // Bytes are read only for a 2xx response; otherwise the null result triggers the
                // fallback.
                it.takeIf { okResponse.isSuccessful }?.byteStream()?.readBytesOrNull()
            }
        }.getOrNull() ?: return super.shouldInterceptRequest(view, request)

        val mimeType = mimeTypeOf(urlString, contentType)
        // The status is always 200 "OK", whatever 2xx code the server sent, and none of the
        // server's own headers are passed on.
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

    // The type comes from the path's extension; the query and fragment ("x.js?v=1") are not part of it.
    // Without a known extension it is the server's Content-Type.
    private fun mimeTypeOf(fullUrl: String, contentType: String?): String = fullUrl.substringBefore('#').substringBefore('?').let { url -> when {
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
        else -> contentType ?: "application/octet-stream"
    } }
}
