/*
 * Implements the reminder-task service over asynchronous RPC routes and reports results and errors
 * through the supplied Callback, whether an error is thrown while the request is built or arrives
 * in the RPC reply. Each request starts from identity(), which needs a live session, and replies
 * are mapped and checked by ElaitTimerMapping. list fetches pages of 100 one RPC at a time,
 * gathering ids and tasks across replies, and aborts if the session owner or the reported total
 * changes between pages. Routes that return a task check that it carries the expected id.
 */
package com.selviro.claw.elait;

import static com.selviro.claw.elait.ElaitScheduleMapping.empty;
import static com.selviro.claw.elait.ElaitScheduleMapping.require;
import static com.selviro.claw.elait.ElaitScheduleMapping.text;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selviro.claw.business.ClawScheduleService.Callback;
import com.selviro.claw.business.ClawTaskLimitException;
import com.selviro.claw.business.ClawTimerService;
import com.selviro.claw.data.response.ClawTimerTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

final class ElaitTimerService implements ClawTimerService {
    private final ElaitScheduleService.Rpc rpc;
    private final Supplier<ElaitScheduleService.Session> session;

    /**
     * The default wiring reads the runtime on each call; a missing config yields a null session,
     * which identity turns into a require failure.
     */
    ElaitTimerService() {
        this(ElaitRuntime::rpc, () -> {
            ElaitRuntime.Config config = ElaitRuntime.config();
            return config == null ? null
                    : new ElaitScheduleService.Session(config,
                    config.user, config.device);
        });
    }

    ElaitTimerService(ElaitScheduleService.Rpc rpc,
                      Supplier<ElaitScheduleService.Session> session) {
        this.rpc = rpc;
        this.session = session;
    }

    /**
     * Callers add route-specific fields to the returned object before sending it.
     */
    private JsonObject identity() {
        ElaitScheduleService.Session current = session.get();
        require(current != null, "定时任务会话未就绪");
        return ElaitScheduleMapping.identity(current.user);
    }

    @Override
    public void list(Callback<List<ClawTimerTask>> callback) {
        // Captures the current session as the owner for every page; the -1 expected total means no
        // total is known yet.
        page(1, -1L, session.get(), new HashSet<>(),
                new ArrayList<>(), callback);
    }

    private void page(int page, long expectedTotal,
                      ElaitScheduleService.Session owner,
                      Set<String> ids, List<ClawTimerTask> tasks,
                      Callback<List<ClawTimerTask>> callback) {
        try {
            // The owner is checked both before sending and after each reply, so pages from two
            // different sessions are never merged.
            require(same(owner), "定时任务会话已变更");
            JsonObject request = identity();
            request.addProperty("task_type", "PERIODIC_REMINDER");
            request.addProperty("page_num", Integer.toString(page));
            request.addProperty("page_size", "100");
            rpc.call("rpcFetchTaskList", request.toString(), (json, throwable) -> {
                if (throwable != null) {
                    callback.complete(null, throwable);
                    return;
                }
                try {
                    require(same(owner), "定时任务会话已变更");
                    JsonObject data = ElaitScheduleMapping.object(json);
                    // pageNum must echo the requested page, so a reply for some other page is not
                    // merged.
                    require(data.has("list")
                                    && data.get("list").isJsonArray()
                                    && data.get("pageNum").getAsInt() == page,
                            "定时任务分页响应无效");
                    long total = data.get("total").getAsLong();
                    // The first page fixes the total; a later page that reports a different total
                    // aborts, since rows may have shifted between pages.
                    require(total >= 0L
                                    && (expectedTotal < 0L || expectedTotal == total),
                            "定时任务列表已变更，请刷新重试");
                    int count = data.getAsJsonArray("list").size();
                    for (JsonElement value : data.getAsJsonArray("list")) {
                        JsonObject item = value.getAsJsonObject();
                        String id = text(item, "taskId");
                        // ids.add returns false on a repeat, so a task seen on two pages fails the
                        // whole list. Deleted tasks still count toward ids but are not returned.
                        require(!empty(id) && ids.add(id), "定时任务分页重复或缺少 ID");
                        if (!"DELETED".equals(text(item, "status"))) {
                            tasks.add(ElaitTimerMapping.task(item));
                        }
                    }
                    require(ids.size() <= total, "定时任务分页总数无效");
                    // Completion is judged by distinct ids against total; e.g. total 250 finishes
                    // on page 3, after 100, 200, then 250 ids. An empty page, or page 1000 without
                    // reaching the total, reports an incomplete fetch instead of looping.
                    if (ids.size() == total) {
                        callback.complete(tasks, null);
                    } else if (count == 0 || page >= 1000) {
                        callback.complete(null, new IllegalStateException(
                                "未完整获取定时任务，请重试"));
                    } else {
                        // The next page is requested from inside this reply callback, so pages are
                        // strictly sequential and share the same ids and tasks collections.
                        page(page + 1, total, owner, ids, tasks, callback);
                    }
                } catch (RuntimeException exc) {
                    callback.complete(null, exc);
                }
            });
        } catch (RuntimeException exc) {
            callback.complete(null, exc);
        }
    }

    @Override
    public void detail(String taskId, Callback<ClawTimerTask> callback) {
        try {
            requireId(taskId);
            JsonObject request = identity();
            request.addProperty("task_id", taskId);
            taskRpc("rpcFetchTaskDetail", request, taskId, callback);
        } catch (RuntimeException exc) {
            callback.complete(null, exc);
        }
    }

    @Override
    public void create(ClawTimerTask task, String requestId,
                       Callback<ClawTimerTask> callback) {
        try {
            require(!empty(requestId), "缺少创建任务幂等键");
            JsonObject request = identity();
            // device_sn comes from a second session lookup, made after identity has confirmed that
            // a session exists.
            request.addProperty("device_sn", session.get().device);
            JsonObject body = ElaitTimerMapping.body(task);
            body.addProperty("taskType", "PERIODIC_REMINDER");
            // requestId must be non-empty and is sent inside the body next to the task type.
            body.addProperty("requestId", requestId);
            request.add("_requestBody", body);
            // No expected id is passed, since the server assigns it on create.
            taskRpc("rpcCreateTask", request, null, callback);
        } catch (RuntimeException exc) {
            callback.complete(null, exc);
        }
    }

    @Override
    public void update(ClawTimerTask task,
                       Callback<ClawTimerTask> callback) {
        try {
            requireId(task.taskId);
            JsonObject request = identity();
            request.addProperty("device_sn", session.get().device);
            JsonObject body = ElaitTimerMapping.body(task);
            // taskId is added to the body separately from the mapped task fields, and the reply
            // must carry the same id.
            body.addProperty("taskId", task.taskId);
            request.add("_requestBody", body);
            taskRpc("rpcUpdateTask", request, task.taskId,
                    callback);
        } catch (RuntimeException exc) {
            callback.complete(null, exc);
        }
    }

    @Override
    public void delete(String taskId, Callback<Void> callback) {
        try {
            requireId(taskId);
            JsonObject request = identity();
            JsonObject body = new JsonObject();
            body.addProperty("taskId", taskId);
            request.add("_requestBody", body);
            rpc.call("rpcDeleteTask", request.toString(), (json, throwable) -> {
                if (throwable != null) {
                    callback.complete(null, throwable);
                    return;
                }
                try {
                    // Only an empty object confirms the deletion.
                    require(ElaitScheduleMapping.object(json).size() == 0,
                            "删除定时任务未确认成功");
                    callback.complete(null, null);
                } catch (RuntimeException exc) {
                    callback.complete(null, exc);
                }
            });
        } catch (RuntimeException exc) {
            callback.complete(null, exc);
        }
    }

    @Override
    public void setEnabled(String taskId, boolean enabled,
                           Callback<ClawTimerTask> callback) {
        try {
            requireId(taskId);
            JsonObject request = identity();
            request.addProperty("device_sn", session.get().device);
            JsonObject body = new JsonObject();
            body.addProperty("taskId", taskId);
            body.addProperty("action", enabled ? "ENABLE" : "DISABLE");
            request.add("_requestBody", body);
            taskRpc("rpcTaskAction", request, taskId, (task, throwable) -> {
                if (throwable != null) {
                    callback.complete(null, throwable);
                    return;
                }
                // The action route's reply must show the requested state; a reply that maps
                // correctly but still shows the old state is reported as unconfirmed.
                if (task.enabled != enabled) {
                    callback.complete(null, new IllegalStateException(
                            "任务开关状态未确认，请重试"));
                    return;
                }
                callback.complete(task, null);
            });
        } catch (RuntimeException exc) {
            callback.complete(null, exc);
        }
    }

    private void taskRpc(String route, JsonObject request, String expected,
                         Callback<ClawTimerTask> callback) {
        rpc.call(route, request.toString(), (json, throwable) -> {
            if (throwable != null) {
                // Only create failures pass through ClawTaskLimitException.fromServer with the
                // TIMERS kind; other routes return the RPC error unchanged.
                callback.complete(null,
                        "rpcCreateTask".equals(route)
                                ? ClawTaskLimitException.fromServer(throwable, ClawTaskLimitException.TIMERS)
                                : throwable);
                return;
            }
            try {
                ClawTimerTask task = ElaitTimerMapping.task(json);
                // expected is null only for create; otherwise a reply for a different task is
                // rejected.
                require(expected == null || expected.equals(task.taskId),
                        "返回的任务 ID 不一致");
                callback.complete(task, null);
            } catch (RuntimeException exc) {
                callback.complete(null, exc);
            }
        });
    }

    private boolean same(ElaitScheduleService.Session owner) {
        ElaitScheduleService.Session current = session.get();
        // Sessions match by reference equality of their owner field; a null on either side counts
        // as a change.
        return owner != null && current != null
                && owner.owner == current.owner;
    }

    private static void requireId(String value) {
        require(!empty(value), "缺少服务端任务 ID");
    }
}
