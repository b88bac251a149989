/*
 * Runs schedule, home statistics and recording summary jobs through the RPC client and the
 * CalriRaBusinessInstance SDK against a local ClawRpcGatewayStandIn that the test starts. setUp
 * points the RPC invoke context at the gateway's URL and sets a token. It builds
 * ElaitScheduleService with a transport that maps each method name to a typed SDK call, decoding
 * the JSON body with Gson. Results come back through callbacks. The call and await helpers idle
 * the main looper and sleep in 10 ms steps, up to 500 rounds, until a callback has fired. The
 * gateway keeps what earlier calls in a test created, so each test depends on the order of its own
 * create, update and delete steps.
 */
package com.selviro.claw.elait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alipay.mobile.framework.service.common.MpaasRpcServiceFactory;
import com.calrira.business.CalriRaBusinessInstance;
import com.calrira.business.rpc.AiWorkServiceClient;
import com.calrira.business.rpc.ELRpcClient;
import com.calrira.business.rpc.request.ApiV1TasksCreatePostReq;
import com.calrira.business.rpc.request.ApiV1TasksDeletePostReq;
import com.calrira.business.rpc.request.ApiV1TasksDetailGetReq;
import com.calrira.business.rpc.request.ApiV1TasksListGetReq;
import com.calrira.business.rpc.request.ApiV1TasksUpdatePostReq;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.mpaas.core.MP;
import com.mpaas.core.MPInitParam;
import com.selviro.claw.business.ClawScheduleService;
import com.selviro.claw.data.response.ClawOperationStats;
import com.selviro.claw.data.response.ClawScheduleTask;
import com.selviro.claw.home.ClawHomeReadStore;
import com.selviro.claw.home.ClawHomeStatsParser;
import com.calrira.business.rpc.request.ApiV1MemoriesCreatePostReq;
import com.calrira.business.rpc.request.ApiV1RecordingSummaryCompletePostReq;
import com.calrira.business.rpc.request.ApiV1RecordingSummaryCreatePostReq;
import com.calrira.business.rpc.request.ApiV1RecordingSummarySummaryGetReq;
import com.selviro.claw.data.response.ClawRecordingSummary;
import com.calrira.business.rpc.request.ApiV1OperationLogsMarkReadPostReq;
import com.calrira.business.rpc.request.ApiV1OperationLogsStatsGetReq;
import com.selviro.claw.standin.ClawRpcGatewayStandIn;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Jobs on the ALIBABA backend through the RPC transport and the gateway stand-in: schedules and home statistics. */
@RunWith(RobolectricTestRunner.class)
public class ElaitGatewayJobsTest {
    /**
     * JUnit makes a new test instance per test, so each test gets its own gateway, started in
     * setUp and stopped in tearDown.
     */
    private final ClawRpcGatewayStandIn gateway = new ClawRpcGatewayStandIn();
    private final Gson gson = new Gson();
    private ElaitScheduleService service;

    @Before
    public void setUp() throws Exception {
        // start returns the URL the RPC invoke context is pointed at below.
        String url = gateway.start();
        MP.init(RuntimeEnvironment.getApplication(), MPInitParam.obtain());
        ELRpcClient.INSTANCE.init(RuntimeEnvironment.getApplication());
        // Points the AiWorkServiceClient proxy's invoke context at the local gateway, after MP and
        // the RPC client are initialised.
        MpaasRpcServiceFactory.getInstance()
                .getRpcInvokeContext(ELRpcClient.INSTANCE.getProxy(AiWorkServiceClient.class)).setGwUrl(url);
        ELRpcClient.INSTANCE.setToken("tok");
        // The typed calls ElaitRuntime makes for these operations.
        CalriRaBusinessInstance sdk = CalriRaBusinessInstance.Companion.getInstance();
        // Each SDK callback is adapted into completion.complete, with data or with the error. An
        // unknown method name completes at once with an IllegalStateException naming it, so the
        // service gets a failure instead of no answer. The session supplier gives user "u1" and
        // device "d1".
        service = new ElaitScheduleService((method, body, completion) -> {
            Function1<String, Unit> ok = data -> { completion.complete(data, null); return Unit.INSTANCE; };
            Function1<Throwable, Unit> fail = error -> { completion.complete(null, error); return Unit.INSTANCE; };
            switch (method) {
                case "rpcCreateTask": sdk.rpcCreateTask(gson.fromJson(body, ApiV1TasksCreatePostReq.class), ok, fail); break;
                case "rpcFetchTaskList": sdk.rpcFetchTaskList(gson.fromJson(body, ApiV1TasksListGetReq.class), ok, fail); break;
                case "rpcFetchTaskDetail": sdk.rpcFetchTaskDetail(gson.fromJson(body, ApiV1TasksDetailGetReq.class), ok, fail); break;
                case "rpcUpdateTask": sdk.rpcUpdateTask(gson.fromJson(body, ApiV1TasksUpdatePostReq.class), ok, fail); break;
                case "rpcDeleteTask": sdk.rpcDeleteTask(gson.fromJson(body, ApiV1TasksDeletePostReq.class), ok, fail); break;
                default: completion.complete(null, new IllegalStateException(method));
            }
        }, () -> new ElaitScheduleService.Session(this, "u1", "d1"));
    }

    @After
    public void tearDown() throws Exception {
        gateway.stop();
    }

    private String call(java.util.function.BiConsumer<Function1<String, Unit>, Function1<Throwable, Unit>> rpc)
            throws InterruptedException {
        AtomicReference<String> value = new AtomicReference<>();
        // Both callbacks write into value, the failure as "error " plus the throwable, so a failed
        // call returns a non-null string starting with "error".
        rpc.accept(data -> { value.set(data); return Unit.INSTANCE; }, error -> { value.set("error " + error); return Unit.INSTANCE; });
        // Idling the main looper delivers callbacks posted there. After 500 rounds with no
        // callback, call returns null.
        for (int i = 0; i < 500 && value.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return value.get();
    }

    @Test
    public void homeStatisticsCountNewCreationsUntilMarkedRead() throws Exception {
        CalriRaBusinessInstance sdk = CalriRaBusinessInstance.Companion.getInstance();
        ClawScheduleTask draft = new ClawScheduleTask();
        draft.title = "Gym";
        draft.startAtMillis = 1704070800000L;
        draft.endAtMillis = draft.startAtMillis + 60_000L;
        // Creates one schedule so the stats count it; the error goes into a reference nobody
        // reads.
        ElaitGatewayJobsTest.<ClawScheduleTask>await(cb -> service.create(draft, "r-2", cb), new AtomicReference<>());
        ApiV1MemoriesCreatePostReq memory = gson.fromJson(
                "{\"user_id\":\"u1\",\"_requestBody\":{\"content\":\"likes tea\",\"category\":\"LIFE\"}}",
                ApiV1MemoriesCreatePostReq.class);
        call((ok, fail) -> sdk.rpcCreateMemory(memory, ok, fail));

        String statsJson = call((ok, fail) -> sdk.rpcFetchOperationLogsStats(
                gson.fromJson(ClawHomeStatsParser.request("u1"), ApiV1OperationLogsStatsGetReq.class), ok, fail));
        // The stats are expected to count one memory and one schedule, from the two creations
        // above.
        ClawOperationStats stats = ClawHomeStatsParser.parse(statsJson);
        assertEquals(1, stats.memory);
        assertEquals(1, stats.schedule);

        // Marks only the MEMORY category read. One unread item, the schedule, is expected to
        // remain.
        String read = call((ok, fail) -> sdk.rpcMarkOperationLogsRead(
                gson.fromJson(ClawHomeReadStore.request("u1", "MEMORY"), ApiV1OperationLogsMarkReadPostReq.class), ok, fail));
        ClawHomeReadStore.validate(read);
        assertTrue(read.contains("\"remainingUnread\":1"));
    }

    @Test
    public void recordingIsUploadedCheckedAndSummarised() throws Exception {
        CalriRaBusinessInstance sdk = CalriRaBusinessInstance.Companion.getInstance();
        String gatewayUrl = MpaasRpcServiceFactory.getInstance()
                .getRpcInvokeContext(ELRpcClient.INSTANCE.getProxy(AiWorkServiceClient.class)).getGwUrl();
        java.util.Map<String, Object> config = new java.util.HashMap<>();
        config.put("deviceSn", "d1");
        config.put("userId", "u1");
        config.put("token", "tok");
        config.put("autoConnect", false);
        // The HTTP base handed to sdk.init is the gateway URL without "/mgw.htm".
        config.put("httpBaseUrl", gatewayUrl.replace("/mgw.htm", ""));
        AtomicReference<Boolean> ready = new AtomicReference<>();
        sdk.init(RuntimeEnvironment.getApplication(), config, (ok, error) -> { ready.set(ok); return Unit.INSTANCE; });
        // Waits for the init callback. ready stays null until it fires, and a null here would fail
        // the unboxing in the assertion.
        for (int i = 0; i < 500 && ready.get() == null; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(10); }
        assertTrue(ready.get());

        String created = call((ok, fail) -> sdk.rpcCreateRecordingSummary(gson.fromJson(
                "{\"user_id\":\"u1\",\"_requestBody\":{\"title\":\"Standup\",\"durationMs\":60000,\"externalId\":\"e1\"}}",
                ApiV1RecordingSummaryCreatePostReq.class), ok, fail));
        // The job id from the create response is used for the uploads, completion, detail and
        // summary calls below.
        String jobId = JsonParser.parseString(created).getAsJsonObject().get("jobId").getAsString();
        byte[] pcm = new byte[3200];
        // Fills 1600 two-byte samples, setting only the second byte of each. Samples 0 to 15 get
        // 0x10 and samples 16 to 31 get -0x10, then the pattern repeats every 32 samples. For
        // example, i = 0 gives sample 0 the value 0x10, and i = 32 gives sample 16 the value
        // -0x10.
        for (int i = 0; i < pcm.length; i += 2) pcm[i + 1] = (byte) ((i / 2) % 32 < 16 ? 0x10 : -0x10);
        // Part 1 is expected to be acknowledged with all 3200 bytes received.
        assertTrue(call((ok, fail) -> sdk.uploadRecordingSummaryPart(jobId, 1, pcm, ok, fail)).contains("\"received\":3200"));
        // The same bytes sent as part 2 with the extra "00" argument are expected to be refused.
        assertTrue(call((ok, fail) -> sdk.uploadRecordingSummaryPart(jobId, 2, pcm, "00", ok, fail)).startsWith("error"));
        call((ok, fail) -> sdk.rpcCompleteRecordingSummary(gson.fromJson(
                "{\"user_id\":\"u1\",\"_requestBody\":{\"jobId\":\"" + jobId + "\"}}",
                ApiV1RecordingSummaryCompletePostReq.class), ok, fail));

        // This transport always calls the detail fetch, whatever the method name. The session adds
        // "t1" to the user and device.
        ElaitRecordingSummaryService summaries = new ElaitRecordingSummaryService(
                (method, body, completion) -> sdk.rpcFetchRecordingSummaryDetail(gson.fromJson(body,
                        com.calrira.business.rpc.request.ApiV1RecordingSummaryDetailGetReq.class),
                        data -> { completion.complete(data, null); return Unit.INSTANCE; },
                        error -> { completion.complete(null, error); return Unit.INSTANCE; }),
                () -> new ElaitRecordingSummaryService.Session(this, "u1", "d1", "t1"));
        AtomicReference<ClawRecordingSummary> detail = new AtomicReference<>();
        summaries.detail(jobId, (value, error) -> detail.set(value));
        // Polls until the detail callback has set a value; an error alone leaves detail null.
        for (int i = 0; i < 500 && detail.get() == null; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(10); }
        assertEquals("SUCCEEDED", detail.get().status);
        ApiV1RecordingSummarySummaryGetReq summaryRequest = new ApiV1RecordingSummarySummaryGetReq();
        summaryRequest.user_id = "u1";
        summaryRequest.job_id = jobId;
        // The summary comes as its raw envelope, holding a download address.
        String url = JsonParser.parseString(call((ok, fail) -> sdk.rpcFetchRecordingSummary(summaryRequest, ok, fail)))
                .getAsJsonObject().getAsJsonObject("data").get("url").getAsString();
        // The downloaded bytes are decoded as UTF-8; the assertion shows the text when it fails.
        String text = call((ok, fail) -> sdk.downloadRecordingContent(url,
                bytes -> ok.invoke(new String(bytes, java.nio.charset.StandardCharsets.UTF_8)), fail));
        assertTrue(text, text.contains("60"));
        // The address is signed: altered, it is refused.
        assertTrue(call((ok, fail) -> sdk.downloadRecordingContent(url.replace("summary", "transcript"),
                bytes -> ok.invoke("bytes"), fail)).startsWith("error"));
    }

    /**
     * The done flag tells a callback that returned a null result apart from one that has not
     * fired. The result and the failure are both stored, so the error reference always holds the
     * latest call's failure, or null. If no callback comes within 500 rounds, the assertion fails
     * the test.
     */
    private static <T> T await(java.util.function.Consumer<ClawScheduleService.Callback<T>> call,
                               AtomicReference<Throwable> error) throws InterruptedException {
        AtomicReference<T> value = new AtomicReference<>();
        boolean[] done = {false};
        call.accept((result, failure) -> { value.set(result); error.set(failure); done[0] = true; });
        for (int i = 0; i < 500 && !done[0]; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done[0]);
        return value.get();
    }

    @Test
    public void scheduleLifecycleKeepsVersionsAndRefusesStaleUpdates() throws Exception {
        AtomicReference<Throwable> error = new AtomicReference<>();
        ClawScheduleTask draft = new ClawScheduleTask();
        draft.title = "Dentist";
        draft.startAtMillis = 1704070800000L;
        draft.endAtMillis = draft.startAtMillis + 3_600_000L;
        // Creating with request id "req-1" returns the stored task with version 1.
        ClawScheduleTask created = await(cb -> service.create(draft, "req-1", cb), error);
        assertNull(error.get());
        assertEquals("Dentist", created.title);
        assertEquals(1, created.version);

        List<ClawScheduleTask> listed = await(service::list, error);
        assertEquals(1, listed.size());
        assertEquals(created.taskId, listed.get(0).taskId);

        created.title = "Dentist 2";
        // The update sends the same object, now retitled, and gets back version 2.
        ClawScheduleTask updated = await(cb -> service.update(created, cb), error);
        assertEquals("Dentist 2", updated.title);
        assertEquals(2, updated.version);
        // created still carries version 1, which the server no longer has.
        created.title = "Dentist 3";
        // The stale update gives a null result and a non-null error.
        assertNull(ElaitGatewayJobsTest.<ClawScheduleTask>await(cb -> service.update(created, cb), error));
        assertNotNull(error.get());

        // Deleting returns no value. The error reference is checked, and the list afterwards is
        // empty.
        ElaitGatewayJobsTest.<Void>await(cb -> service.delete(updated.taskId, cb), error);
        assertNull(error.get());
        assertTrue(await(service::list, error).isEmpty());
    }
}
