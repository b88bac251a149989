/*
 * Mutable recurring-timer definition: window, category, interval, owner, status and optional
 * repeat days. It defaults to a 45-minute interval. copy gives the new instance its own repeatDays
 * list, so changing one list leaves the other untouched.
 */
package com.selviro.claw.data.response;

import java.util.ArrayList;
import java.util.List;

public final class ClawTimerTask {
    public long endAtMillis;
    public String status = "NORMAL";
    public String timezone = "Asia/Shanghai";
    public String categoryLabel = "";
    public String categoryColor = "";
    public long version;
    public String taskId = "";
    public String title = "";
    public String content = "";
    public String categoryCode = "";
    public long startAtMillis;
    /**
     * Default owner value; this class attaches no behavior to it.
     */
    public String executionOwner = "CLIENT_SDK";
    /**
     * Together with intervalUnit below, the default period is 45 MINUTE. Neither value is checked
     * here.
     */
    public int intervalValue = 45;
    public String intervalUnit = "MINUTE";
    public boolean enabled = true;
    /**
     * May be null, and has no default list. Code that reads it must handle null.
     */
    public List<Integer> repeatDays;

    public ClawTimerTask copy() {
        final ClawTimerTask copy = new ClawTimerTask();
        copy.taskId = taskId;
        copy.title = title;
        copy.content = content;
        copy.categoryCode = categoryCode;
        copy.timezone = timezone;
        copy.startAtMillis = startAtMillis;
        copy.endAtMillis = endAtMillis;
        copy.categoryLabel = categoryLabel;
        copy.categoryColor = categoryColor;
        copy.version = version;
        copy.status = status;
        copy.executionOwner = executionOwner;
        copy.intervalValue = intervalValue;
        copy.intervalUnit = intervalUnit;
        copy.enabled = enabled;
        // null stays null. Otherwise a new ArrayList is built, so adding or removing days on the
        // copy leaves the original's list unchanged. The Integer elements are immutable, so
        // sharing them causes no problem.
        copy.repeatDays = repeatDays == null ? null : new ArrayList<>(repeatDays);
        return copy;
    }
}
