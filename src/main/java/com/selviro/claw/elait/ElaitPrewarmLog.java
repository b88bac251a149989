/*
 * Enqueues a runtime prewarm RPC through a dedicated proxy and logs its request, response or
 * failure, passing header values, messages and bodies through safeDetail so the session's
 * authorization value is masked. enqueue seeds the proxy's own invoke context from the
 * application's context, then hands ELRpcClient.enqueueCall a call lambda and a completion
 * callback. The call lambda checks the session supplier before dispatch, logs the request, calls
 * the proxy and classifies the body's code. Errors thrown by the call, or reported to the
 * completion callback, go to logFailure. enqueue returns true once the call is enqueued and false
 * when setup cannot proceed.
 */
package com.selviro.claw.elait;

import android.content.Context;
import android.text.TextUtils;

import com.alipay.mobile.common.rpc.RpcException;
import com.alipay.mobile.common.rpc.RpcInvokeContext;
import com.alipay.mobile.common.rpc.transport.InnerRpcInvokeContext;
import com.alipay.mobile.common.transport.utils.MpaasPropertiesUtil;
import com.alipay.mobile.common.transport.utils.ReadSettingServerUrl;
import com.alipay.mobile.framework.service.common.MpaasRpcService;
import com.alipay.mobile.framework.service.common.MpaasRpcServiceFactory;
import com.calrira.business.ELError;
import com.calrira.business.ELServerResponse;
import com.calrira.business.rpc.AiWorkServiceClient;
import com.calrira.business.rpc.ELRpcClient;
import com.calrira.business.rpc.request.ApiV1RuntimePrewarmPostReq;
import com.google.gson.JsonObject;
import com.selviro.claw.utils.AuthLogRedactor;
import com.selviro.claw.utils.ClawApiLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

final class ElaitPrewarmLog {
    /**
     * Only written into the request log line; the actual call goes through
     * apiV1RuntimePrewarmPost.
     */
    private static final String OPERATION = "com.elAgent.business.runtime.prewarm";
    /**
     * Allow-list of response headers to log, looked up case-insensitively; the array order sets
     * the property order of the logged JSON.
     */
    private static final String[] RESPONSE_HEADERS = {
        "x-mgw-http-code", "Result-Status", "Mgw-TraceId", "client_trace_id",
        "x-request-id", "Request-Id", "Tips", "Memo", "Date", "Server-Time", "Content-Type"
    };

    private ElaitPrewarmLog() {}

    /**
     * sessionCurrent is read before dispatch, where a false result skips the call, and again when
     * each outcome is logged, where a false result marks that entry stale rather than dropping it.
     */
    static boolean enqueue(
        Context context,
        ApiV1RuntimePrewarmPostReq request,
        RpcInvokeContext applicationContext,
        String authorization,
        BooleanSupplier sessionCurrent
    ) {
        ClawApiLogger.Trace trace = ClawApiLogger.begin("RPC", "runtime_prewarm");
        try {
            MpaasRpcService service = MpaasRpcServiceFactory.getInstance();
            AiWorkServiceClient client = service.getRpcProxy(AiWorkServiceClient.class);
            RpcInvokeContext isolated = service.getRpcInvokeContext(client);
            // Rejects the case where the proxy shares the application's context object, and guards
            // the cast below, whose fields supply the timeouts and ids.
            if (isolated == applicationContext || !(applicationContext instanceof InnerRpcInvokeContext)) {
                trace.log("isolated RPC context unavailable");
                return false;
            }

            InnerRpcInvokeContext source = (InnerRpcInvokeContext) applicationContext;
            // Copy the application context's settings into the prewarm proxy's own context.
            isolated.setRequestHeaders(new HashMap<String, String>(applicationContext.getRequestHeaders()));
            isolated.setTimeout(source.timeout);
            isolated.setSocketTimeout(source.socketTimeout);
            // Kept in a local because logRequest takes the app id as a separate argument.
            String appId = source.appId;
            isolated.setAppId(appId);
            isolated.setWorkspaceId(source.workspaceId);
            // Without a custom gateway the isolated context keeps its default, and logRequest then
            // resolves the address through ReadSettingServerUrl.
            if (applicationContext.isCustomGwUrl()) {
                isolated.setGwUrl(applicationContext.getGwUrl());
            }

            ELRpcClient rpc = ELRpcClient.INSTANCE;
            rpc.enqueueCall(
                AiWorkServiceClient.class,
                ignored -> {
                    // Runs at dispatch time, so a session that ended while the call was queued
                    // produces only this log line and no network call.
                    if (!sessionCurrent.getAsBoolean()) {
                        trace.log("skipped: business session changed before dispatch");
                        return Unit.INSTANCE;
                    }
                    logRequest(trace, context, request, isolated, appId, authorization);
                    String body;
                    try {
                        body = rpc.call(
                            AiWorkServiceClient.class,
                            ignoredClient -> client.apiV1RuntimePrewarmPost(request)
                        );
                    } catch (RuntimeException error) {
                        logFailure(trace, isolated, error, authorization, !sessionCurrent.getAsBoolean());
                        return Unit.INSTANCE;
                    }
                    // For example, the body {"code":202} logs "accepted body_code=202", while a
                    // null or unparsable body yields -1 and is logged as failed; only 401 triggers
                    // the auth-expired notification.
                    int code = responseCode(body);
                    if (code == 401) {
                        rpc.notifyAuthExpiredFromEnvelope();
                    }
                    trace.response(
                        (code == 200 || code == 202
                            ? "accepted"
                            : "failed") + " body_code=" + code,
                        responseHeaders(isolated, authorization),
                        safeDetail(body, authorization),
                        !sessionCurrent.getAsBoolean()
                    );
                    return Unit.INSTANCE;
                },
                (ignoredResult, error) -> {
                    // The completion callback logs only errors; successful results were already
                    // logged inside the call lambda.
                    if (error != null) {
                        logFailure(trace, isolated, error, authorization, !sessionCurrent.getAsBoolean());
                    }
                    return Unit.INSTANCE;
                }
            );
            return true;
        } catch (RuntimeException | LinkageError error) {
            trace.log("detailed logging unavailable error_type=" + error.getClass().getSimpleName());
            return false;
        }
    }

    /**
     * authorization must be non-null, since equals is called on it; the token header is compared
     * to it and reported only as two booleans, never printed.
     */
    private static void logRequest(
        ClawApiLogger.Trace trace,
        Context context,
        ApiV1RuntimePrewarmPostReq request,
        RpcInvokeContext invoke,
        String appId,
        String authorization
    ) {
        String endpoint = invoke.isCustomGwUrl()
            ? invoke.getGwUrl()
            : ReadSettingServerUrl.getInstance().getGWFURL(context);
        String workspace = invoke.getWorkspaceId();
        Map<String, String> headers = invoke.getRequestHeaders();
        String header = headers.get("token");
        trace.log("requested method=POST"
            + " operation_type=" + OPERATION
            + " gateway=" + ElaitRuntime.endpointAddress(endpoint)
            + " workspace=" + (TextUtils.isEmpty(workspace)
                ? MpaasPropertiesUtil.getWorkspaceId(context) : workspace)
            + " app_id=" + (TextUtils.isEmpty(appId)
                ? MpaasPropertiesUtil.getAppId(context) : appId)
            + " auth_header_present=" + !TextUtils.isEmpty(header)
            + " auth_header_matches_session=" + authorization.equals(header)
            + " sign_required=true"
            + " language=" + safeDetail(headers.get("language"), authorization));
        // Even the unredacted debug channel receives only a placeholder for the token.
        ClawApiLogger.logUnredactedDebug(trace.scope(),
            "request header token=" + (TextUtils.isEmpty(header) ? "[unavailable]" : "[redacted]"));
        // Only these four request fields are logged.
        JsonObject body = new JsonObject();
        body.addProperty("user_id", request.user_id);
        body.addProperty("device_sn", request.device_sn);
        body.addProperty("tenant_code", request.tenant_code);
        body.addProperty("llm_chat_code", request.llm_chat_code);
        trace.log("request body=" + body);
    }

    /**
     * Adds the RpcException code when there is one, then converts the error with toFailure: an
     * ELError contributes its codes and response body, an ELServerResponse its message as the
     * body, and anything else a null body that safeDetail reports as "[unavailable]".
     */
    private static void logFailure(
        ClawApiLogger.Trace trace,
        RpcInvokeContext invoke,
        Throwable error,
        String authorization,
        boolean stale
    ) {
        String result = "failed " + error.getClass().getSimpleName();
        if (error instanceof RpcException) {
            RpcException rpc = (RpcException) error;
            result += " rpc_error_code=" + rpc.getCode();
            trace.log("rpc_error_message=" + safeDetail(rpc.getMsg(), authorization));
        }
        Throwable typed = ELRpcClient.INSTANCE.toFailure(error);
        String body;
        if (typed instanceof ELError) {
            ELError business = (ELError) typed;
            trace.log("error code=" + business.getCode()
                + " http_code=" + business.getHttpCode()
                + " error_code=" + safeDetail(business.getErrorCode(), authorization)
                + " request_id=" + safeDetail(business.getRequestId(), authorization)
                + " message=" + safeDetail(business.getMessage(), authorization));
            body = business.getResponseBody();
        } else {
            body = typed instanceof ELServerResponse ? typed.getMessage() : null;
        }
        trace.response(result, responseHeaders(invoke, authorization), safeDetail(body, authorization), stale);
    }

    private static String responseHeaders(RpcInvokeContext invoke, String authorization) {
        Map<String, String> source = invoke.getResponseHeaders();
        if (source == null) return "[unavailable]";
        // A case-insensitive copy lets "mgw-traceid" in the response match "Mgw-TraceId" in the
        // allow-list; for example {"date":"x"} logs as {"Date":"x"}, and headers that are absent
        // are omitted.
        Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        headers.putAll(source);
        JsonObject selected = new JsonObject();
        for (String name : RESPONSE_HEADERS) {
            String value = headers.get(name);
            if (value != null) selected.addProperty(name, safeDetail(value, authorization));
        }
        return selected.toString();
    }

    private static int responseCode(String body) {
        if (body == null) return -1;
        try {
            // Non-object JSON also throws JSONException and gives -1, as does an object without a
            // "code" field.
            return new JSONObject(body).optInt("code", -1);
        } catch (JSONException ignored) {
            return -1;
        }
    }

    /**
     * Null or empty input gives "[unavailable]". Text that starts with { or [ after trimming goes
     * to AuthLogRedactor.json in trimmed form. Other text keeps its whitespace, with each literal
     * occurrence of authorization replaced; for example, with authorization "abc", "Bearer abc"
     * becomes "Bearer [redacted]".
     */
    private static String safeDetail(String value, String authorization) {
        if (value == null || value.isEmpty()) return "[unavailable]";
        String text = value.trim();
        if (text.startsWith("{") || text.startsWith("[")) {
            return AuthLogRedactor.json(text, authorization);
        }
        return value.replace(authorization, "[redacted]");
    }
}
