/*
 * Drives ElaitRecordingSummaryService through a fake transport that records each RPC method name
 * and parsed body and completes the callback at once with the current reply, so every result can
 * be checked straight after the call that produced it.
 */
package com.selviro.claw.elait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selviro.claw.data.response.ClawRecordingSummary;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Recording-summary detail, create and update reach their RPCs and complete their callbacks. */
public class ElaitRecordingSummaryServiceTest {
    private final List<String> methods = new ArrayList<>();
    private final List<JsonObject> bodies = new ArrayList<>();
    /**
     * Set before each call; the transport hands it back as the RPC's answer.
     */
    private String reply = "{}";
    private final ElaitRecordingSummaryService service = new ElaitRecordingSummaryService(
            (method, body, callback) -> {
                methods.add(method);
                bodies.add(JsonParser.parseString(body).getAsJsonObject());
                callback.complete(reply, null);
            },
            () -> new ElaitRecordingSummaryService.Session(this, "u1", "d1", "t1"));

    @Test
    public void detailCreateAndUpdateDeliverTheirResults() {
        AtomicReference<ClawRecordingSummary> result = new AtomicReference<>();
        reply = "{\"jobId\":\"j1\",\"title\":\"Standup\",\"status\":\"DONE\"}";
        service.detail("j1", (summary, error) -> result.set(summary));
        // Detail sends the id under job_id, and the reply's title reaches the callback.
        assertEquals("rpcFetchRecordingSummaryDetail", methods.get(0));
        assertEquals("j1", bodies.get(0).get("job_id").getAsString());
        assertEquals("Standup", result.get().title);

        ClawRecordingSummary draft = new ClawRecordingSummary();
        draft.title = "Call";
        draft.durationMs = 1000;
        reply = "{\"jobId\":\"j2\",\"status\":\"UPLOADING\"}";
        service.create(draft, "req-1", (summary, error) -> result.set(summary));
        // Create wraps its fields in _requestBody and sends its second argument as externalId.
        JsonObject inner = bodies.get(1).getAsJsonObject("_requestBody");
        assertEquals("rpcCreateRecordingSummary", methods.get(1));
        assertEquals("req-1", inner.get("externalId").getAsString());
        assertEquals("j2", result.get().jobId);

        draft.jobId = "j2";
        draft.title = "Renamed";
        result.set(null);
        service.update(draft, (summary, error) -> result.set(summary));
        assertEquals("rpcRenameRecordingSummary", methods.get(2));
        assertEquals("Renamed", bodies.get(2).getAsJsonObject("_requestBody").get("title").getAsString());
        // Update delivers a summary equal to the draft it was given rather than one read from the
        // reply.
        assertEquals(draft, result.get());

        // Seeded non-null so the null check proves the callback ran and delivered null for a
        // summary without a jobId.
        result.set(draft);
        service.update(new ClawRecordingSummary(), (summary, error) -> result.set(summary));
        assertNull(result.get());
    }
}
