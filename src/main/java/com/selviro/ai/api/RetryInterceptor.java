/*
 * Calls chain.proceed up to maxRetry + 1 times, sleeping between failures, and rethrows the last
 * IOException once the attempts run out.
 */
package com.selviro.ai.api;

import java.io.IOException;
import java.util.Random;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络异常（IOException）时按指数退避重试；HTTP 错误码不重试。
 */
public class RetryInterceptor implements Interceptor {

    private final int maxRetry;
    private final long baseDelayMillis;
    private final long maxDelayMillis;
    private final Random random = new Random();

    public RetryInterceptor(int maxRetry, long baseDelayMillis, long maxDelayMillis) {
        this.maxRetry = maxRetry;           // 最大重试次数
        this.baseDelayMillis = baseDelayMillis; // 初始延迟
        this.maxDelayMillis = maxDelayMillis;   // 最大延迟限制
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        int attempt = 0;
        IOException lastException = null;
        while (attempt <= maxRetry) {
            try {
                return chain.proceed(request);
            } catch (IOException e) {
                lastException = e;
                if (attempt >= maxRetry) {
                    break;
                }
                // 指数退避 + 随机抖动，不超过最大延迟
                long delay = Math.min((1L << attempt) * baseDelayMillis + random.nextInt(300), maxDelayMillis);
                // With baseDelayMillis 500 and maxDelayMillis 8000, the waits are 500-799, then
                // 1000-1299, then 2000-2299 ms, because each attempt doubles the base and
                // nextInt(300) adds 0 to 299.
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException ie) {
                    // Restores the interrupt flag before turning the interruption into an
                    // IOException, so callers still see the thread as interrupted.
                    Thread.currentThread().interrupt();
                    throw new IOException("Retry interrupted", ie);
                }
                attempt++;
            }
        }
        // lastException is set whenever the loop ran at least once; only a negative maxRetry skips
        // the loop and leads to the fallback exception.
        throw lastException != null ? lastException : new IOException("Unknown network error");
    }
}
