/*
 * Runs the business RPC calls end to end against a local MockWebServer acting as the gateway.
 * setUp starts MP and ELRpcClient, repoints the AiWorkServiceClient proxy at the server and sets a
 * token. Each test queues one canned reply, calls CalriRaBusinessInstance, waits in await for a
 * callback, then checks what was delivered and what the gateway received. The two AtomicReferences
 * carry the outcome from the callbacks back to the test thread.
 */
package com.calrira.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.alipay.mobile.framework.service.common.MpaasRpcServiceFactory;
import com.calrira.business.rpc.AiWorkServiceClient;
import com.calrira.business.rpc.ELRpcClient;
import com.calrira.business.rpc.request.ApiV1RecordingSummarySummaryGetReq;
import com.calrira.business.rpc.request.ApiV1TasksListGetReq;
import com.mpaas.core.MP;
import com.mpaas.core.MPInitParam;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

/** RPC transport (ELRpcClient → gateway proxy) and the {code, data} / recording-summary envelopes. */
@RunWith(RobolectricTestRunner.class)
public class CalriRaRpcTest {
    /**
     * JUnit builds a new test instance per test, so each test gets its own server and no queued
     * replies or recorded requests carry over.
     */
    private final MockWebServer gateway = new MockWebServer();
    /**
     * Set by the success callback with the delivered string, while failure receives the error;
     * await stops as soon as either one is non-null.
     */
    private final AtomicReference<String> success = new AtomicReference<>();
    private final AtomicReference<Throwable> failure = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        gateway.start();
        Application app = RuntimeEnvironment.getApplication();
        MP.init(app, MPInitParam.obtain());
        assertTrue(ELRpcClient.INSTANCE.init(app));
        // Points the RPC context of the AiWorkServiceClient proxy at the server's /mgw.htm, so
        // every call in these tests reaches gateway.
        MpaasRpcServiceFactory.getInstance()
                .getRpcInvokeContext(ELRpcClient.INSTANCE.getProxy(AiWorkServiceClient.class))
                .setGwUrl(gateway.url("/mgw.htm").toString());
        // Sent as the token header; the 401 test checks that it is cleared afterwards.
        ELRpcClient.INSTANCE.setToken("t-1");
    }

    @After
    public void tearDown() throws Exception {
        gateway.shutdown();
    }

    private ApiV1TasksListGetReq listRequest() {
        ApiV1TasksListGetReq request = new ApiV1TasksListGetReq();
        request.user_id = "u1";
        request.task_type = "SCHEDULE";
        return request;
    }

    /**
     * Polls up to 500 times with a 10 ms sleep, about 5 seconds, running queued main-looper tasks
     * each round so callbacks delivered through the main thread can run. On timeout it returns
     * quietly and the assertions that follow fail.
     */
    private void await() throws InterruptedException {
        for (int i = 0; i < 500 && success.get() == null && failure.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    @Test
    public void okEnvelopeDeliversDataAndSendsOperationTokenAndBody() throws Exception {
        // A code 200 envelope: only the data object reaches the success callback, as a JSON
        // string.
        gateway.enqueue(new MockResponse().setBody("{\"code\":200,\"data\":{\"list\":[],\"total\":0}}"));
        CalriRaBusinessInstance.Companion.getInstance().rpcFetchTaskList(listRequest(),
                data -> { success.set(data); return kotlin.Unit.INSTANCE; },
                error -> { failure.set(error); return kotlin.Unit.INSTANCE; });
        await();
        assertEquals("{\"list\":[],\"total\":0}", success.get());
        RecordedRequest sent = gateway.takeRequest();
        assertEquals("com.elAgent.business.tasks.list", sent.getHeader("Operation-Type"));
        assertEquals("t-1", sent.getHeader("token"));
        assertTrue(sent.getBody().readUtf8().contains("\"user_id\":\"u1\""));
    }

    @Test
    public void unauthorizedEnvelopeFailsAndClearsToken() throws Exception {
        // The HTTP status is 200 here, so the 401 inside the envelope is a server-side failure
        // rather than a transport one.
        gateway.enqueue(new MockResponse().setBody("{\"code\":401,\"message\":\"expired\"}"));
        CalriRaBusinessInstance.Companion.getInstance().rpcFetchTaskList(listRequest(),
                data -> { success.set(data); return kotlin.Unit.INSTANCE; },
                error -> { failure.set(error); return kotlin.Unit.INSTANCE; });
        await();
        assertTrue(failure.get() instanceof ELServerResponse);
        // The 401 also wipes the stored token, so the t-1 set in setUp is gone.
        assertNull(ELRpcClient.INSTANCE.getToken());
    }

    @Test
    public void gatewayHttpErrorBecomesNetworkError() throws Exception {
        // Here the HTTP status itself is 503, so the failure is an ELError that carries the
        // service-unavailable code and the raw status.
        gateway.enqueue(new MockResponse().setResponseCode(503).setBody("down"));
        CalriRaBusinessInstance.Companion.getInstance().rpcFetchTaskList(listRequest(),
                data -> { success.set(data); return kotlin.Unit.INSTANCE; },
                error -> { failure.set(error); return kotlin.Unit.INSTANCE; });
        await();
        ELError error = (ELError) failure.get();
        assertEquals(ELError.EL_ERR_SERVICE_UNAVAILABLE, error.getCode());
        assertEquals(503, error.getHttpCode());
    }

    @Test
    public void recordingSummaryEnvelopePassesRawBodyOrFailsOnResultCode() throws Exception {
        // Recording-summary replies use a success flag instead of code; on success the whole body,
        // not just data, is delivered unchanged.
        String ok = "{\"success\":true,\"data\":{\"summary\":\"s\"}}";
        gateway.enqueue(new MockResponse().setBody(ok));
        ApiV1RecordingSummarySummaryGetReq request = new ApiV1RecordingSummarySummaryGetReq();
        CalriRaBusinessInstance.Companion.getInstance().rpcFetchRecordingSummary(request,
                data -> { success.set(data); return kotlin.Unit.INSTANCE; },
                error -> { failure.set(error); return kotlin.Unit.INSTANCE; });
        await();
        assertEquals(ok, success.get());

        // Clearing success lets await wait for the second call; failure is still null because the
        // first call succeeded.
        success.set(null);
        gateway.enqueue(new MockResponse().setBody("{\"success\":false,\"resultCode\":\"RS_NOT_READY\"}"));
        CalriRaBusinessInstance.Companion.getInstance().rpcFetchRecordingSummary(request,
                data -> { success.set(data); return kotlin.Unit.INSTANCE; },
                error -> { failure.set(error); return kotlin.Unit.INSTANCE; });
        await();
        assertNull(success.get());
        assertTrue(failure.get() instanceof ELServerResponse);
    }
}
