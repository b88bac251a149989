/*
 * Holds one shared mPaaS gateway proxy for AiWorkServiceClient, created by init and kept in a
 * volatile field, and keeps its request headers in step with the token property. Calls take one of
 * four routes: exchange and asyncCall switch to Dispatchers.IO, call stays on the caller's thread,
 * and enqueueCall runs work one job at a time on a single daemon thread. Anything that asks for
 * the shared proxy before init succeeds gets an ELError with EL_ERR_NOT_INITIALIZED. exchange and
 * enqueueCall pass failures through toFailure, which maps gateway exceptions to ELError.
 */
package com.calrira.business.rpc

import android.content.Context
import com.alipay.mobile.common.rpc.RpcException
import com.alipay.mobile.framework.service.common.MpaasRpcServiceFactory
import com.calrira.business.ELError
import com.calrira.business.ELServerResponse
import com.mpaas.core.MP
import com.mpaas.mas.adapter.api.MPLogger
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * mPaaS 网关 RPC 通道（单例）：持有 [AiWorkServiceClient] 代理及其请求头（token / language），
 * 在 IO 线程执行调用，并把网关异常统一转换为 [ELError]。
 */
object ELRpcClient {

    private const val TAG = "ELRpcClient"
    private const val HEADER_TOKEN = "token"

    @Volatile
    private var proxy: AiWorkServiceClient? = null

    // enqueueCall 的串行后台队列
    private val queue: ExecutorService = Executors.newSingleThreadExecutor { r ->
        Thread(r, "el-rpc-queue").apply { isDaemon = true }
    }

    /** 网关鉴权 token；设置即同步到代理的请求头 "token"（空值移除该头）。 */
    @Volatile
    var token: String? = null
        set(value) {
            // Locks the same object monitor as the @Synchronized init. A token set while init runs
            // is therefore either read by init's writeHeader or written to the proxy after init
            // has published it.
            synchronized(this) {
                field = value
                // With no proxy yet only the field is stored, and init copies it into the header
                // later.
                proxy?.let { writeHeader(it, HEADER_TOKEN, value) }
            }
        }

    /** 取得网关代理；mPaaS 框架未启动（MP.init 未完成）时返回 false。 */
    @Synchronized
    fun init(context: Context): Boolean {
        // A repeated init returns true without building a new proxy or rewriting its headers.
        if (proxy != null) return true
        if (MP.getApplication() == null) {
            MPLogger.warn(TAG, "init: mPaaS framework not started")
            return false
        }
        return try {
            val created = MpaasRpcServiceFactory.getInstance().getRpcProxy(AiWorkServiceClient::class.java)
            // The header is written before the proxy is published, so no caller of getProxy sees
            // the proxy without the current token.
            writeHeader(created, HEADER_TOKEN, token)
            proxy = created
            MPLogger.info(TAG, "init ok (package=${context.packageName})")
            true
        } catch (e: RuntimeException) {
            MPLogger.error(TAG, "init failed: ${e.message}", e)
            false
        }
    }

    fun isInitialized(): Boolean = proxy != null

    /** [AiWorkServiceClient] 返回 init 时建立的共享代理；其它接口每次新建代理。 */
    @Suppress("UNCHECKED_CAST")
    fun <T> getProxy(type: Class<T>): T {
        if (type == AiWorkServiceClient::class.java) {
            // The unchecked cast holds because type was just checked to be AiWorkServiceClient.
            return (proxy ?: throw ELError(ELError.EL_ERR_NOT_INITIALIZED, 0, "ELRpcClient 未初始化")) as T
        }
        // Other interfaces get a new proxy on each call. Headers written through token and
        // setHeader target only the shared proxy.
        return MpaasRpcServiceFactory.getInstance().getRpcProxy(type)
    }

    /** 设置共享代理的请求头；value 为 null 或空时移除。 */
    fun setHeader(name: String, value: String?) {
        writeHeader(getProxy(AiWorkServiceClient::class.java), name, value)
    }

    /** 在 IO 线程执行 block，返回 (响应文本, null) 或 (null, 转换后的错误)。 */
    suspend fun exchange(block: suspend AiWorkServiceClient.() -> String?): Pair<String?, Throwable?> =
        withContext(Dispatchers.IO) {
            try {
                getProxy(AiWorkServiceClient::class.java).block() to null
            } catch (e: Exception) {
                // exchange catches Exception but not Error. The not-initialized ELError from
                // getProxy passes through toFailure unchanged.
                null to toFailure(e)
            }
        }

    /** 在 IO 线程以 type 的代理执行 block；异常原样抛出。 */
    suspend fun <T> asyncCall(type: Class<T>, block: suspend (T) -> String): String =
        withContext(Dispatchers.IO) { block(getProxy(type)) }

    /** 在当前线程以 type 的代理执行 block。 */
    fun <T> call(type: Class<T>, block: (T) -> String): String = block(getProxy(type))

    /** 放入后台队列执行 work，完成后以 (Unit, null) 或 (null, 错误) 回调 done（后台线程）。 */
    fun <T> enqueueCall(type: Class<T>, work: (T) -> Unit, done: (Unit?, Throwable?) -> Unit) {
        queue.execute {
            val error = try {
                work(getProxy(type))
                null
            } catch (e: Throwable) {
                // Catches every Throwable, so done is called exactly once per job, on the queue
                // thread, and a failing job does not stop later ones.
                e
            }
            if (error == null) done(Unit, null) else done(null, toFailure(error))
        }
    }

    /** 网关/网络异常 → [ELError]；业务错误（ELError / ELServerResponse）原样返回。 */
    fun toFailure(error: Throwable): Throwable = when (error) {
        is ELError, is ELServerResponse -> error
        is RpcException -> ELError(
            when (error.code) {
                401 -> ELError.EL_ERR_UNAUTHORIZED
                403 -> ELError.EL_ERR_FORBIDDEN
                404 -> ELError.EL_ERR_NOT_FOUND
                503 -> ELError.EL_ERR_SERVICE_UNAVAILABLE
                else -> ELError.EL_ERR_NETWORK
            },
            if (error.code >= 100) error.code else 0,
            error.msg ?: "rpc error ${error.code}",
            responseBody = if (error.code >= 100) error.msg else null,
        )
        else -> ELError(ELError.EL_ERR_NETWORK, 0, error.message ?: error.javaClass.simpleName)
    }

    /**
     * If toFailure returns anything that is not an ELError, it is replaced by an EL_ERR_NETWORK
     * error that carries the original message, or "error" when there is none.
     */
    fun toError(error: Exception): ELError =
        toFailure(error) as? ELError ?: ELError(ELError.EL_ERR_NETWORK, 0, error.message ?: "error")

    /** 响应信封报告 401：清除 token，之后的调用须重新设置 token。 */
    fun notifyAuthExpiredFromEnvelope() {
        MPLogger.warn(TAG, "auth expired (envelope 401), token cleared")
        // Assigning through the setter also removes the token header from the shared proxy.
        token = null
    }

    private fun writeHeader(target: Any, name: String, value: String?) {
        val context = MpaasRpcServiceFactory.getInstance().getRpcInvokeContext(target)
        // The old value is removed first, so a repeated name never holds two values. A null or
        // empty value leaves the header absent.
        context.removeRequestHeaders(name)
        if (!value.isNullOrEmpty()) context.addRequestHeader(name, value)
    }
}
