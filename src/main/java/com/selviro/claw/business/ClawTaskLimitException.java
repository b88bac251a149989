/*
 * Turns server errors that mean a task domain is full into one local exception carrying the
 * client-side limit. Errors without that signal are returned unchanged.
 */
package com.selviro.claw.business;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.regex.Pattern;

/** Explicit, stable local error for a full task domain. */
public final class ClawTaskLimitException extends IllegalStateException {

  /** Client task limits. */
  public static final int TIMERS = 10;

  public static final int SCHEDULES = 20;
  /** Stable server code; the message is matched only as a fallback. */
  private static final String SERVER_CODE = "TASK_LIMIT_EXCEEDED";

  /**
   * Matches the code only as a whole token: "X_TASK_LIMIT_EXCEEDED" does not match, but "error:
   * TASK_LIMIT_EXCEEDED." does.
   */
  private static final Pattern LEGACY_MESSAGE =
      Pattern.compile("(?<![A-Za-z0-9_])TASK_LIMIT_EXCEEDED(?![A-Za-z0-9_])");
  public final int limit;

  public ClawTaskLimitException(int limit) {
    super("Task limit reached (" + limit + "). Delete an existing task before creating another.");
    this.limit = limit;
  }

  /** Unwraps known server-limit causes into a stable actionable business error. */
  public static Throwable fromServer(Throwable error, int limit) {
    if (error instanceof ClawTaskLimitException) return error;
    // An identity set ends the walk if the cause chain loops back on itself.
    Set<Throwable> seen = Collections.newSetFromMap(new IdentityHashMap<>());
    boolean serverLimit = false;
    for (Throwable current = error;
        current != null && seen.add(current);
        current = current.getCause()) {
      // The first ClawBusinessException with a non-blank code decides the result outright and
      // overrides any earlier message match; its own message is not checked.
      if (current instanceof ClawBusinessException) {
        String code = ((ClawBusinessException) current).businessCode;
        if (code != null && !code.trim().isEmpty()) {
          serverLimit = SERVER_CODE.equals(code.trim());
          break;
        }
      }
      String message = current.getMessage();
      if (message != null && LEGACY_MESSAGE.matcher(message).find()) serverLimit = true;
    }
    if (!serverLimit) return error;
    ClawTaskLimitException translated = new ClawTaskLimitException(limit);
    // The original error stays reachable through getCause().
    translated.initCause(error);
    return translated;
  }
}
