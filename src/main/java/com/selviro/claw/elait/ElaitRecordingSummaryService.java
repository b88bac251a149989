/*
 * Implements the recording-summary operations over an RPC channel. Each request starts from a JSON
 * body holding the current session's user, device and tenant, adds the operation's fields (mostly
 * inside a nested _requestBody object), and is sent through the Rpc function under a named method.
 * Results come back through callbacks, and validation or session failures are reported through the
 * callback rather than thrown. Listing walks pages recursively and re-checks the session owner
 * before each request and after each response. Create and detail parse a summary from the
 * response, while the template, regenerate, retry and schedule calls hand back the raw response
 * text.
 */
package com.selviro.claw.elait;

import com.google.gson.JsonObject;
import com.selviro.claw.business.ClawRecordingSummaryService;
import com.selviro.claw.business.ClawTaskLimitException;
import com.selviro.claw.data.response.ClawRecordingSummary;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

final class ElaitRecordingSummaryService implements ClawRecordingSummaryService {
    /**
     * Sends a named call with a JSON string body and reports either a response or an error to the
     * callback; the default constructor binds it to ElaitRuntime::rpc.
     */
    interface Rpc { void call(String method, String body, ElaitRuntime.RpcResult callback); }
    /**
     * Identity snapshot whose owner is compared by reference in sameSession, to detect that the
     * session source changed between pages.
     */
    static final class Session { final Object owner; final String user, device, tenant;
        Session(Object owner, String user, String device, String tenant) { this.owner = owner; this.user = user; this.device = device; this.tenant = tenant; } }

    private final Rpc rpc;
    /**
     * Queried again on every call, so each request uses whatever session is current at that
     * moment; a null result means no session is ready.
     */
    private final Supplier<Session> sessions;

    ElaitRecordingSummaryService() {
        // Uses the runtime config object itself as owner, so a replaced config instance counts as
        // a different session even if user, device and tenant are equal.
        this(ElaitRuntime::rpc, () -> {
            ElaitRuntime.Config config = ElaitRuntime.config();
            return config == null ? null : new Session(config, config.user, config.device, config.tenant);
        });
    }
    ElaitRecordingSummaryService(Rpc rpc, Supplier<Session> sessions) {
        this.rpc = rpc;
        this.sessions = sessions;
    }

    /**
     * Throws IllegalStateException when no session is available; every caller runs this inside a
     * try block and forwards that error to its callback.
     */
    private JsonObject identity() {
        Session session = sessions.get();
        if (session == null) throw new IllegalStateException("\u5f55\u97f3\u603b\u7ed3\u4f1a\u8bdd\u672a\u5c31\u7eea");
        JsonObject body = ElaitRecordingSummaryMapping.identity(session.user);
        body.addProperty("device_sn", session.device);
        body.addProperty("tenant_code", session.tenant);
        return body;
    }

    @Override
    public void list(Callback<List<ClawRecordingSummary>> callback) {
        // The session is captured once so every page is tied to it, and the result list and
        // seen-id set are shared by all recursive page requests.
        listPage("", sessions.get(), new ArrayList<>(), new HashSet<>(), callback);
    }

    private void listPage(String token, Session session, List<ClawRecordingSummary> result, Set<String> seen, Callback<List<ClawRecordingSummary>> callback) {
        try {
            // A listing started under one session fails instead of mixing data if the session
            // changed, or became null, before the next page is requested.
            if (!sameSession(session)) throw new IllegalStateException("\u5f55\u97f3\u603b\u7ed3\u4f1a\u8bdd\u5df2\u53d8\u66f4");
            JsonObject body = identity();
            // The first page sends no page_token; later pages send the token returned by the
            // previous page.
            body.addProperty("page_size", 50);
            if (!token.isEmpty()) body.addProperty("page_token", token);
            rpc.call("rpcFetchRecordingSummaryList", body.toString(), (response, error) -> {
                if (error != null) { callback.complete(null, error); return; }
                try {
                    // Checked again after the response, because the session can change while the
                    // call is in flight.
                    if (!sameSession(session)) throw new IllegalStateException("\u5f55\u97f3\u603b\u7ed3\u4f1a\u8bdd\u5df2\u53d8\u66f4");
                    ElaitRecordingSummaryMapping.Page page = ElaitRecordingSummaryMapping.page(response, 0);
                    // Any id already collected, on an earlier page or earlier in the same page,
                    // aborts the whole listing with an error instead of returning duplicates.
                    for (String id : page.ids) if (!seen.add(id)) throw new IllegalStateException("\u5f55\u97f3\u603b\u7ed3\u5206\u9875\u91cd\u590d\uff0c\u8bf7\u5237\u65b0\u91cd\u8bd5");
                    result.addAll(page.tasks);
                    // Finishes with what was collected when hasMore is false or the token is
                    // empty; for example, hasMore true with an empty token still completes
                    // successfully.
                    if (!page.hasMore || page.nextPageToken.isEmpty()) { callback.complete(result, null); return; }
                    // A page that offers a continuation token but no ids fails the listing rather
                    // than requesting pages that may never add anything.
                    if (page.ids.isEmpty()) {
                        callback.complete(null, new IllegalStateException("\u5f55\u97f3\u603b\u7ed3\u5217\u8868\u672a\u5b8c\u6574\u83b7\u53d6\uff0c\u8bf7\u91cd\u8bd5"));
                        return;
                    }
                    // The next page is requested from inside the response callback, reusing the
                    // same session, result list and seen set.
                    listPage(page.nextPageToken, session, result, seen, callback);
                } catch (RuntimeException parseError) { callback.complete(null, parseError); }
            });
        } catch (RuntimeException error) { callback.complete(null, error); }
    }

    @Override
    public void detail(String id, Callback<ClawRecordingSummary> callback) {
        // The requested id is passed as fallback, so a detail response that omits jobId still
        // yields a summary carrying that id.
        try { requireId(id); JsonObject body = identity(); body.addProperty("job_id", id); taskRpc("rpcFetchRecordingSummaryDetail", body, id, callback); }
        catch (RuntimeException error) { callback.complete(null, error); }
    }

    @Override
    public void create(ClawRecordingSummary summary, String idempotencyKey, Callback<ClawRecordingSummary> callback) {
        try {
            // The idempotency key is required and is sent as externalId.
            ElaitRecordingSummaryMapping.require(!ElaitRecordingSummaryMapping.empty(idempotencyKey), "\u521b\u5efa\u65e5\u7a0b\u7f3a\u5c11\u5e42\u7b49\u952e");
            Session session = sessions.get();
            JsonObject body = identity();
            // Device and user are repeated inside _requestBody in camelCase, next to the
            // snake_case identity fields at the top level.
            JsonObject inner = new JsonObject(); inner.addProperty("deviceSn", session.device); inner.addProperty("userId", session.user);
            inner.addProperty("externalId", idempotencyKey); inner.addProperty("title", summary.title); inner.addProperty("durationMs", summary.durationMs);
            // recordedAt is epoch milliseconds; zero or negative leaves the start time out,
            // otherwise it is sent as an ISO-8601 UTC instant string from Instant.toString.
            if (summary.recordedAt > 0) inner.addProperty("meetingStartedAt", java.time.Instant.ofEpochMilli(summary.recordedAt).toString());
            // No fallback id exists before creation, and errors from this method are converted
            // through ClawTaskLimitException.fromServer.
            body.add("_requestBody", inner); taskRpc("rpcCreateRecordingSummary", body, null, callback);
        } catch (RuntimeException error) { callback.complete(null, error); }
    }

    /**
     * A null summary reaches rename as a null id, which fails requireId, and that error is what
     * the callback receives.
     */
    @Override
    public void update(ClawRecordingSummary summary, Callback<ClawRecordingSummary> callback) {
        // Only the title of a summary can change, so an update is a rename that returns the
        // summary as given.
        rename(summary == null ? null : summary.jobId, summary == null ? null : summary.title,
                (ignored, error) -> callback.complete(error == null ? summary : null, error));
    }

    @Override
    public void delete(String jobId, Callback<Void> callback) {
        // The delete response body is ignored; the callback gets null plus whatever error the call
        // reported.
        try { requireId(jobId); JsonObject body = identity(); JsonObject inner = new JsonObject(); inner.addProperty("jobId", jobId); body.add("_requestBody", inner);
            rpc.call("rpcDeleteRecordingSummary", body.toString(), (response, error) -> callback.complete(null, error)); }
        catch (RuntimeException error) { callback.complete(null, error); }
    }

    @Override
    public void fetchTemplates(String language, Callback<String> callback) {
        // Language is optional and left out of the request when empty.
        try { JsonObject body = identity(); if (!empty(language)) body.addProperty("language", language); dataRpc("rpcFetchRecordingTemplateList", body, callback); }
        catch (RuntimeException error) { callback.complete(null, error); }
    }

    @Override
    public void regenerate(String jobId, String templateId, Callback<String> callback) {
        // templateId is optional and left out of _requestBody when empty.
        try { requireId(jobId); JsonObject inner = new JsonObject(); inner.addProperty("jobId", jobId); if (!empty(templateId)) inner.addProperty("templateId", templateId);
            JsonObject body = identity(); body.add("_requestBody", inner); dataRpc("rpcRegenerateRecordingSummary", body, callback); }
        catch (RuntimeException error) { callback.complete(null, error); }
    }

    @Override
    public void retry(String jobId, Callback<String> callback) {
        try { requireId(jobId); JsonObject inner = new JsonObject(); inner.addProperty("jobId", jobId);
            JsonObject body = identity(); body.add("_requestBody", inner); dataRpc("rpcRetryRecordingSummary", body, callback); }
        catch (RuntimeException error) { callback.complete(null, error); }
    }

    @Override
    public void rename(String jobId, String title, Callback<Void> callback) {
        try {
            requireId(jobId);
            // The title must be non-empty, in addition to the job id.
            ElaitRecordingSummaryMapping.require(!ElaitRecordingSummaryMapping.empty(title), "\u7f3a\u5c11\u6807\u9898");
            JsonObject inner = new JsonObject(); inner.addProperty("jobId", jobId); inner.addProperty("title", title);
            JsonObject body = identity(); body.add("_requestBody", inner);
            rpc.call("rpcRenameRecordingSummary", body.toString(), (response, error) -> callback.complete(null, error));
        } catch (RuntimeException error) { callback.complete(null, error); }
    }

    @Override
    public void deleteTodo(String jobId, String todoId, Callback<Void> callback) {
        try {
            requireId(jobId);
            ElaitRecordingSummaryMapping.require(!ElaitRecordingSummaryMapping.empty(todoId), "\u7f3a\u5c11\u5f85\u529e ID");
            JsonObject inner = new JsonObject(); inner.addProperty("jobId", jobId); inner.addProperty("todoId", todoId);
            JsonObject body = identity(); body.add("_requestBody", inner);
            rpc.call("rpcDeleteRecordingTodo", body.toString(), (response, error) -> callback.complete(null, error));
        } catch (RuntimeException error) { callback.complete(null, error); }
    }

    @Override
    public void scheduleTodo(String jobId, String todoId, String title, String content, String categoryCode,
                             String timezone, JsonObject triggerRule, Callback<String> callback) {
        try {
            requireId(jobId);
            ElaitRecordingSummaryMapping.require(!ElaitRecordingSummaryMapping.empty(todoId), "\u7f3a\u5c11\u5f85\u529e ID");
            JsonObject inner = new JsonObject();
            // taskType is fixed to SCHEDULE; with Gson, a null title, content, timezone or
            // triggerRule is still sent as a JSON null field.
            inner.addProperty("jobId", jobId); inner.addProperty("todoId", todoId); inner.addProperty("taskType", "SCHEDULE");
            inner.addProperty("title", title); inner.addProperty("content", content);
            // categoryCode is the only optional field and is omitted when empty.
            if (!empty(categoryCode)) inner.addProperty("categoryCode", categoryCode);
            inner.addProperty("timezone", timezone); inner.add("triggerRule", triggerRule);
            JsonObject body = identity(); body.add("_requestBody", inner);
            dataRpc("rpcScheduleRecordingTodo", body, callback);
        } catch (RuntimeException error) { callback.complete(null, error); }
    }

    /**
     * Forwards the raw response string and turns a null response into an empty string, so a
     * successful callback never receives null.
     */
    private void dataRpc(String method, JsonObject body, Callback<String> callback) {
        rpc.call(method, body.toString(), (response, error) -> {
            if (error != null) { callback.complete(null, error); return; }
            callback.complete(response == null ? "" : response, null);
        });
    }
    private static boolean empty(String value) { return ElaitRecordingSummaryMapping.empty(value); }

    /**
     * Only errors from rpcCreateRecordingSummary are converted with ClawTaskLimitException.fromServer.
     * Errors from other methods pass through unchanged. A response without a jobId takes
     * fallbackId when there is one.
     */
    private void taskRpc(String method, JsonObject body, String fallbackId, Callback<ClawRecordingSummary> callback) {
        rpc.call(method, body.toString(), (response, error) -> {
            if (error != null) {
                callback.complete(null, "rpcCreateRecordingSummary".equals(method)
                        ? ClawTaskLimitException.fromServer(error, 20)
                        : error);
                return;
            }
            try {
                JsonObject object = ElaitRecordingSummaryMapping.object(response);
                // Only a missing or empty jobId is replaced, so a jobId present in the response
                // always wins over fallbackId.
                if (empty(ElaitRecordingSummaryMapping.text(object, "jobId")) && !empty(fallbackId)) object.addProperty("jobId", fallbackId);
                callback.complete(ElaitRecordingSummaryMapping.summary(object), null);
            } catch (RuntimeException parseError) { callback.complete(null, parseError); }
        });
    }
    /**
     * Shared check for job ids; it throws through the mapping's require, so callers must run it
     * inside their try block.
     */
    private static void requireId(String id) { ElaitRecordingSummaryMapping.require(!ElaitRecordingSummaryMapping.empty(id), "\u7f3a\u5c11\u670d\u52a1\u7aef\u65e5\u7a0b ID"); }
    /**
     * Returns false if either session is null; otherwise true only when both came from the same
     * owner object, compared by identity rather than equals.
     */
    private boolean sameSession(Session captured) { Session current = sessions.get(); return captured != null && current != null && captured.owner == current.owner; }
}
