/*
 * Sends synchronous POST requests with raw byte bodies to a changeable base URL through one shared
 * OkHttp client, and returns the status code and body text as an ELHttpResponse. setBaseUrl cleans
 * up and stores the base in a volatile field. Each postOctetStream call reads that field through
 * buildUrl, so a change affects only later requests. The call blocks the calling thread, for at
 * most the configured timeouts.
 */
package com.calrira.business.rpc

import com.mpaas.mas.adapter.api.MPLogger
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 直连 HTTP 通道的极简客户端,以 octet-stream 发送 POST 请求。
 */
object ELDirectHttpClient {

    private const val TAG = "ELDirectHttp"
    const val DEFAULT_BASE_URL = "https://gateway.example"
    private const val CONNECT_TIMEOUT_SECS = 15L
    private const val IO_TIMEOUT_SECS = 120L

    private val OCTET_STREAM = "application/octet-stream".toMediaType()

    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(CONNECT_TIMEOUT_SECS, TimeUnit.SECONDS)
        .writeTimeout(IO_TIMEOUT_SECS, TimeUnit.SECONDS)
        .readTimeout(IO_TIMEOUT_SECS, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()

    /**
     * Volatile, so a base URL set on one thread is seen by other threads that build request URLs.
     */
    @Volatile
    private var baseUrl: String = DEFAULT_BASE_URL

    /** 当前生效的 base URL。 */
    fun getBaseUrl(): String = baseUrl

    /** 设置 base URL;为 null 或去空白后为空时回退默认。 */
    fun setBaseUrl(url: String?) {
        val trimmed = url?.trim()?.trimEnd('/')
        // The URL is not checked here; a malformed value surfaces later as an
        // IllegalArgumentException from buildUrl.
        baseUrl = if (trimmed.isNullOrEmpty()) DEFAULT_BASE_URL else trimmed
        MPLogger.info(TAG, "baseUrl=$baseUrl")
    }

    /**
     * 发送一帧 octet-stream POST 并同步等响应。
     */
    @Throws(IOException::class)
    fun postOctetStream(
        path: String,
        query: Map<String, String>,
        headers: Map<String, String>,
        body: ByteArray,
    ): ELHttpResponse {
        val url = buildUrl(path, query)
        val req = Request.Builder()
            .url(url)
            .post(body.toRequestBody(OCTET_STREAM))
            .apply { headers.forEach { (k, v) -> header(k, v) } }
            .build()
        // Non-2xx codes are returned rather than thrown, and only transport failures raise
        // IOException; use() closes the response after the body has been read in full.
        client.newCall(req).execute().use { resp ->
            val text = resp.body?.string().orEmpty()
            MPLogger.info(TAG, "POST ${url.encodedPath} -> ${resp.code} (${body.size}")
            return ELHttpResponse(code = resp.code, body = text)
        }
    }

    private fun buildUrl(path: String, query: Map<String, String>): HttpUrl {
        val base = baseUrl.toHttpUrlOrNull()
            ?: throw IllegalArgumentException("invalid baseUrl: $baseUrl")
        val b = base.newBuilder()
        // 拼接 path,OkHttp 会按段 encode
        b.addPathSegments(path.trimStart('/'))
        query.forEach { (k, v) -> b.addQueryParameter(k, v) }
        return b.build()
    }
}
