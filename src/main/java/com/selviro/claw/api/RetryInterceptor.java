/*
 * Retries an OkHttp call when proceeding throws an IOException, waiting between tries with
 * exponential backoff plus random jitter and writing each attempt to the request's trace tag when
 * one is attached. A response is returned as soon as one arrives, whatever its HTTP status,
 * because only thrown I/O errors lead to another try.
 */
package com.selviro.claw.api;

import com.selviro.claw.utils.ClawApiLogger;

import java.io.IOException;
import java.util.Random;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetryInterceptor implements Interceptor {

    /**
     * Counts extra tries after the first one, so the request is sent up to maxRetry + 1 times.
     */
    private final int maxRetry;
    private final long baseDelayMillis;
    private final long maxDelayMillis;
    private final Random random;

    public RetryInterceptor(int maxRetry, long baseDelayMillis, long maxDelayMillis) {
        this.maxRetry = maxRetry;           // 最大重试次数
        this.baseDelayMillis = baseDelayMillis; // 初始延迟
        this.maxDelayMillis = maxDelayMillis;   // 最大延迟限制
        this.random = new Random();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        ClawApiLogger.Trace trace = request.tag(ClawApiLogger.Trace.class);
        int attempt = 0;
        IOException lastException = null;

        while (attempt <= maxRetry) {
            if (trace != null) {
                trace.log("attempt=" + (attempt + 1) + " elapsedMs=" + trace.elapsedMs());
            }
            try {
                return chain.proceed(request);
            } catch (IOException e) {
                lastException = e;
                // When the last allowed try fails, the loop stops without sleeping and that
                // failure's exception is rethrown below.
                if (attempt >= maxRetry) {
                    break;
                }

                // 指数退避 + 随机抖动，不超过最大延迟
                long delay = Math.min(
                        (1L << attempt) * baseDelayMillis + random.nextInt(300),
                        maxDelayMillis
                );
                if (trace != null) {
                    trace.log("retry failedAttempt=" + (attempt + 1) + " delayMs=" + delay + " elapsedMs=" + trace.elapsedMs() + " error=" + e);
                }

                try {
                    // The shift doubles the base for each failed try and nextInt adds 0–299 ms,
                    // capped at maxDelayMillis; with base 500 and cap 8000, failed tries 1, 2 and
                    // 3 wait about 500–799, 1000–1299 and 2000–2299 ms.
                    Thread.sleep(delay);
                } catch (InterruptedException ie) {
                    // Sets the interrupt flag again before turning the interruption into an
                    // IOException, so callers can still see that the thread was interrupted.
                    Thread.currentThread().interrupt();
                    throw new IOException("Retry interrupted", ie);
                }

                attempt++;
            }
        }

        throw lastException != null ? lastException : new IOException("Unknown network error");
    }
}
