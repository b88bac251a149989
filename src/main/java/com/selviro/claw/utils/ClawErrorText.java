/*
 * Turns failures into localized "operation failed" strings that show only a code, never the
 * exception text. displayCode first looks for a textual or numeric business code, either from
 * ClawBusinessException fields or from JSON-like or "code=" fragments in messages. Without one it
 * uses code, which walks the cause chain for typed status codes, then numbers parsed from
 * messages, then timeout or network exception types. Both walks track visited throwables by
 * identity, so a cyclic cause chain still ends. Every public formatter goes through the same two
 * string resources.
 */
package com.selviro.claw.utils;

import android.content.Context;

import com.selviro.claw.business.ClawBusinessException;
import com.selviro.claw.business.ClawTaskLimitException;
import com.selviro.claw.constant.ErrorCode;
import com.selviro.claw.core.R;
import com.selviro.claw.profile.ClawProfileRepository;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.HttpException;

/** Formats caller-visible failures without exposing low-level causes. */
public final class ClawErrorText {
    /**
     * Matches "code: 500", "status=\"404\"" or "HTTP 503". The lookbehind keeps "errorCode" or
     * "x.code" from matching, and the lookahead rejects "1.5" or "12abc".
     */
    private static final Pattern LABELLED_CODE = Pattern.compile(
            "(?i)(?:(?<![\\w.])(?:code|status)\"?\\s*[:=]\\s*\"?|\\bHTTP\\s+)(-?\\d{1,10})(?![\\w.])");
    /**
     * Accepts "error_code", "error code" and "errorcode" in any case, optionally quoted, as in
     * "error_code\": -7".
     */
    private static final Pattern NUMERIC_ERROR_CODE = Pattern.compile(
            "(?i)(?<![\\w.])error[_ ]?code\"?\\s*[:=]\\s*\"?"
                    + "(-?\\d{1,10})(?![\\w.])");
    /**
     * Anchored at the start of the message, so "getLoginSign failed: 401: denied" yields 401,
     * while a number later in the text never matches here.
     */
    private static final Pattern PREFIX_CODE = Pattern.compile(
            "\\A\\s*(?:(?:createWsQueue|getWsQueue|getLoginSign) "
                    + "(?:failed|error):\\s*)?(-?\\d{1,10})(?=\\s*(?:[:,]|$))");
    /**
     * Either a signed integer of up to ten digits or a letter-led identifier of at most 64
     * characters; the empty string fails both.
     */
    private static final Pattern BUSINESS_CODE =
            Pattern.compile("-?\\d{1,10}|[A-Za-z][A-Za-z0-9_.-]{0,63}");
    /**
     * Only quoted values starting with a letter match, so "errorCode":"E_AUTH" is found but
     * "errorCode":"5" is left to the numeric patterns.
     */
    private static final Pattern BUSINESS_CODE_FIELD = Pattern.compile(
            "\"(?:errorCode|resultCode|safeErrorCode)\"\\s*:\\s*"
                    + "\"([A-Za-z][A-Za-z0-9_.-]{0,63})\"");
    private static final Pattern BUSINESS_CODE_LABEL = Pattern.compile(
            "(?<![\\w.])(?:code|businessCode)=([A-Za-z][A-Za-z0-9_.-]{0,63})"
                    + "(?![\\w.-])");

    private ClawErrorText() {
    }

    /** Formats the failure message with the given error code. */
    public static String format(Context context, int code) {
        // A zero code is shown as ErrorCode.UNKNOWN instead of 0.
        return context.getString(
                R.string.claw_operation_failed_code,
                Integer.toString(code == 0 ? ErrorCode.UNKNOWN : code));
    }

    public static String format(Context context, Throwable throwable) {
        return context.getString(R.string.claw_operation_failed_code,
                displayCode(throwable));
    }

    public static String formatDetail(Context context, String detail) {
        return context.getString(R.string.claw_operation_failed_code,
                displayCodeFromDetail(detail));
    }

    /** Appends a sanitized error code to a localized failure message. */
    public static String withCode(Context context, String message, Throwable throwable) {
        return withCode(context, message, displayCode(throwable));
    }

    public static String withCode(Context context, String message, String code) {
        // Any code failing isBusinessCode, including null, "0" or "OK", is replaced by
        // ErrorCode.UNKNOWN.
        return context.getString(
                R.string.claw_message_with_error_code,
                message,
                isBusinessCode(code) ? code : Integer.toString(ErrorCode.UNKNOWN));
    }

    /** Returns a business-safe code when present, otherwise a numeric transport code. */
    public static String displayCode(Throwable throwable) {
        String businessCode = businessCode(throwable);
        // An empty business code means none was found on the chain, so the numeric result of code
        // supplies the text.
        return businessCode.isEmpty()
                ? Integer.toString(code(throwable))
                : businessCode;
    }

    public static String displayCodeFromDetail(String detail) {
        String businessCode = businessCodeFromDetail(detail);
        return businessCode.isEmpty()
                ? Integer.toString(codeFromDetail(detail))
                : businessCode;
    }

    public static String businessCode(Throwable throwable) {
        Set<Throwable> visited = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Throwable cursor = throwable; cursor != null && visited.add(cursor);
                cursor = cursor.getCause()) {
            // For each throwable the typed business code is tried before that throwable's message,
            // and the first hit from the outermost throwable inward wins.
            if (cursor instanceof ClawBusinessException) {
                String code = ((ClawBusinessException) cursor).businessCode;
                if (isBusinessCode(code)) {
                    return code;
                }
            }
            String parsed = businessCodeFromDetail(cursor.getMessage());
            if (!parsed.isEmpty()) {
                return parsed;
            }
        }
        return "";
    }

    private static String businessCodeFromDetail(String detail) {
        if (detail == null) {
            return "";
        }
        Matcher field = BUSINESS_CODE_FIELD.matcher(detail);
        // Every JSON field match is tried in turn, so a leading "resultCode":"SUCCESS" is skipped
        // in favour of a later real code.
        while (field.find()) {
            if (isBusinessCode(field.group(1))) {
                return field.group(1);
            }
        }
        Matcher label = BUSINESS_CODE_LABEL.matcher(detail);
        // Only the first label match is examined; if it names a success value the result is empty.
        return label.find() && isBusinessCode(label.group(1))
                ? label.group(1) : "";
    }

    private static boolean isBusinessCode(String code) {
        // Rejects success markers, so a payload reporting success never surfaces as an error code.
        return code != null && !"0".equals(code)
                && !"SUCCESS".equalsIgnoreCase(code)
                && !"OK".equalsIgnoreCase(code)
                && BUSINESS_CODE.matcher(code).matches();
    }

    /** Returns the nearest error code found along the cause chain. */
    public static int code(Throwable throwable) {
        int fallback = ErrorCode.UNKNOWN;
        int parsed = ErrorCode.UNKNOWN;
        Set<Throwable> visited = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Throwable cursor = throwable; cursor != null && visited.add(cursor);
                cursor = cursor.getCause()) {
            // A typed code on any throwable returns at once, even if an outer message already gave
            // a parsed number, because the parsed value is used only after the whole chain has
            // been walked.
            if (cursor instanceof ClawBusinessException
                    && ((ClawBusinessException) cursor).errorCode != 0) {
                return ((ClawBusinessException) cursor).errorCode;
            }
            if (cursor instanceof ClawProfileRepository.Failure
                    && ((ClawProfileRepository.Failure) cursor).code != 0) {
                return ((ClawProfileRepository.Failure) cursor).code;
            }
            // The HTTP status is returned as is, without the zero check the other typed codes get.
            if (cursor instanceof HttpException) {
                return ((HttpException) cursor).code();
            }
            // Only the first message that yields a code is kept.
            if (parsed == ErrorCode.UNKNOWN) {
                parsed = codeFromDetail(cursor.getMessage());
            }
            // A timeout anywhere on the chain wins over a socket or unknown-host error seen
            // earlier, and the network fallback never replaces an existing timeout.
            if (cursor instanceof SocketTimeoutException) {
                fallback = ErrorCode.TIMEOUT;
            } else if (fallback == ErrorCode.UNKNOWN
                    && (cursor instanceof SocketException
                    || cursor instanceof UnknownHostException)) {
                fallback = ErrorCode.NETWORK_ERROR;
            }
        }
        // Example: an IOException with message "code=42" caused by a SocketTimeoutException gives
        // 42, since a parsed code beats the timeout fallback.
        return parsed == ErrorCode.UNKNOWN ? fallback : parsed;
    }

    public static String taskLimit(
            Context context, ClawTaskLimitException exception, String message) {
        String code = displayCode(exception);
        // When no code is found on the chain, the task-limit message shows the fixed text
        // TASK_LIMIT_EXCEEDED instead of the unknown code.
        if (Integer.toString(ErrorCode.UNKNOWN).equals(code)) {
            code = "TASK_LIMIT_EXCEEDED";
        }
        return withCode(context, message, code);
    }

    static int codeFromDetail(String detail) {
        if (detail == null) {
            return ErrorCode.UNKNOWN;
        }
        Matcher numeric = NUMERIC_ERROR_CODE.matcher(detail);
        // error_code is tried first. If its value parses to zero or overflows, the prefix and
        // labelled patterns still get a chance.
        if (numeric.find()) {
            int code = parseCode(numeric.group(1));
            if (code != ErrorCode.UNKNOWN) {
                return code;
            }
        }
        Matcher matcher = PREFIX_CODE.matcher(detail);
        // The prefix pattern takes precedence over the labelled one, so "500: code=7" yields 500.
        if (!matcher.find()) {
            matcher = LABELLED_CODE.matcher(detail);
            if (!matcher.find()) {
                return ErrorCode.UNKNOWN;
            }
        }
        return parseCode(matcher.group(1));
    }

    private static int parseCode(String code) {
        try {
            // Ten digits can exceed int range, as "9999999999" does, which lands in the catch and
            // becomes ErrorCode.UNKNOWN. A literal 0 is also mapped to unknown.
            int parsed = Integer.parseInt(code);
            return parsed == 0 ? ErrorCode.UNKNOWN : parsed;
        } catch (NumberFormatException ignored) {
            return ErrorCode.UNKNOWN;
        }
    }
}
