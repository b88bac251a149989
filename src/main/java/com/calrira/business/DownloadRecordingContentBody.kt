/*
 * Downloads a recording over plain HTTP, optionally resuming from a byte offset, and delivers
 * either the bytes or an error on the main thread. Network exceptions become an ELError. A
 * non-success response becomes an ELServerResponse if it has a body, or an ELError built from the
 * status code otherwise. The outcome pair always has exactly one non-null side.
 */
package com.calrira.business

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

suspend fun downloadRecordingContentBody(
    url: String,
    startBytes: Long,
    totalBytes: Long?,
    instance: CalriRaBusinessInstance,
    progress: ((Int) -> Unit)?,
    success: (ByteArray) -> Unit,
    failure: (Throwable) -> Unit,
) {
    val outcome =
        try {
            val req = Request.Builder().url(url).get().apply {
                // When resuming, this asks only for bytes from startBytes onward, e.g. bytes=500-.
                if (startBytes > 0) header("Range", "bytes=$startBytes-")
            }.build()
            val plainClient = OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build()
            plainClient.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) {
                    val bodyStr = resp.body?.string().orEmpty()
                    // 有响应体时包成 ELServerResponse，否则按 HTTP 状态码构造 ELError
                    val err = if (bodyStr.isNotEmpty()) {
                        ELServerResponse(bodyStr)
                    } else {
                        ELError(
                            when (resp.code) {
                                404 -> ELError.EL_ERR_NOT_FOUND
                                else -> ELError.EL_ERR_NETWORK
                            },
                            resp.code,
                            "下载失败 HTTP ${resp.code}（签名地址 15 分钟有效，过期请重新调接口获取新 url）"
                        )
                    }
                    (null to err)
                } else {
                    val bytes = resp.body?.bytes() ?: ByteArray(0)
                    if (totalBytes != null) {
                        val cur = startBytes + bytes.size
                        // Progress counts the bytes already held: startBytes 500 plus 250 read,
                        // out of totalBytes 1000, gives 75; a total of zero or less reports 100.
                        val pct = if (totalBytes > 0) ((cur * 100) / totalBytes).toInt().coerceIn(0, 100) else 100
                        instance.mainHandler.post { progress?.invoke(pct) }
                    }
                    (bytes to null)
                }
            }
        } catch (e: Exception) {
            (null to ELError(ELError.EL_ERR_NETWORK, 0, "下载失败：${e.message}"))
        }
    withContext(Dispatchers.Main) {
        // first!! is reached only when no error is set, which is the success branch, where the
        // byte array is never null.
        outcome.second?.let(failure) ?: success(outcome.first!!)
    }
}
