/*
 * Implements the schedule service over an asynchronous RPC. Each operation builds a JSON body that
 * starts from the current session's user identity, sends it through Rpc, and maps the reply with
 * ElaitScheduleMapping before reporting to the Callback. Every failure, whether thrown while
 * building the request, returned by the RPC or raised while parsing, is delivered as
 * completion.complete(null, error) rather than thrown to the caller. Listing fetches pages one
 * after another, carrying the accumulated tasks and seen ids through recursion, and aborts if the
 * session changes, the total moves or an id repeats. The Supplier is queried on each use, so the
 * session can change between calls.
 */
package com.selviro.claw.elait;

import static com.selviro.claw.elait.ElaitScheduleMapping.empty;
import static com.selviro.claw.elait.ElaitScheduleMapping.require;

import com.google.gson.JsonObject;
import com.selviro.claw.business.ClawScheduleService;
import com.selviro.claw.business.ClawTaskLimitException;
import com.selviro.claw.data.response.ClawScheduleTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

final class ElaitScheduleService implements ClawScheduleService {
    /**
     * The callbacks treat a non-null error as failure and otherwise parse data as the JSON
     * response.
     */
    interface Rpc {
        void call(String method, String body, ElaitRuntime.RpcResult completion);
    }

    static final class Session {
        /**
         * Compared by reference in sameSession to detect that the configuration was replaced
         * during a paged listing.
         */
        final Object owner;
        final String user;
        final String device;

        Session(Object owner, String user, String device) {
            this.owner = owner;
            this.user = user;
            this.device = device;
        }
    }

    private final Rpc rpc;
    private final Supplier<Session> config;

    /**
     * By default the runtime's current Config object itself serves as owner, so a new Config
     * instance counts as a new session; a null config yields a null Session.
     */
    ElaitScheduleService() {
        this(ElaitRuntime::rpc, () -> {
            ElaitRuntime.Config value = ElaitRuntime.config();
            return value == null ? null : new Session(value, value.user, value.device);
        });
    }

    ElaitScheduleService(Rpc rpc, Supplier<Session> config) {
        this.rpc = rpc;
        this.config = config;
    }

    /**
     * Reads the session fresh on each call; the exception thrown when none is configured is turned
     * into a callback error by each public method's catch.
     */
    private JsonObject identity() {
        Session session = config.get();
        if (session == null) throw new IllegalStateException("日程会话未就绪");
        return ElaitScheduleMapping.identity(session.user);
    }

    @Override
    public void list(Callback<List<ClawScheduleTask>> completion) {
        // A total of -1 means the total is not yet known; the session captured here is compared
        // with the live one on every page.
        listPage(1, -1L, config.get(), new ArrayList<>(), new HashSet<>(), completion);
    }

    private void listPage(int pageNum, long total, Session session,
                          List<ClawScheduleTask> tasks, Set<String> ids,
                          Callback<List<ClawScheduleTask>> completion) {
        try {
            // The session is checked before sending and again in the reply, so pages from two
            // sessions are never merged.
            if (!sameSession(session)) throw new IllegalStateException("日程会话已变更");
            JsonObject body = identity();
            body.addProperty("task_type", "SCHEDULE");
            body.addProperty("page_num", Integer.toString(pageNum));
            // Numeric paging values are sent as strings.
            body.addProperty("page_size", "100");
            rpc.call("rpcFetchTaskList", body.toString(), (data, error) -> {
                if (error != null) {
                    completion.complete(null, error);
                    return;
                }
                try {
                    if (!sameSession(session)) throw new IllegalStateException("日程会话已变更");
                    ElaitScheduleMapping.Page page =
                            ElaitScheduleMapping.page(data, pageNum);
                    // The total from page 1 must stay the same on every later page; a change means
                    // the list was edited while paging.
                    require(total < 0L || total == page.total, "日程列表发生变更，请刷新重试");
                    for (String id : page.ids) {
                        // Set.add returns false for an id already seen on an earlier page, which
                        // signals shifted paging.
                        if (!ids.add(id)) throw new IllegalStateException("日程分页重复，请刷新重试");
                    }
                    tasks.addAll(page.tasks);
                    require(ids.size() <= page.total, "日程分页条数与总数不一致");
                    // Completion is decided by counting distinct ids, deleted and unparsable rows
                    // included, against total, so tasks can hold fewer entries than total. For
                    // example, a total of 230 at page size 100 finishes when page 3 adds the last
                    // 30 ids.
                    if (ids.size() == page.total) {
                        completion.complete(tasks, null);
                    } else if (page.ids.isEmpty() || pageNum >= 1000) {
                        completion.complete(null, new IllegalStateException("日程列表未完整获取，请重试"));
                    } else {
                        // Passes page.total forward so the next page is checked against it.
                        listPage(pageNum + 1, page.total, session, tasks, ids, completion);
                    }
                } catch (RuntimeException error1) {
                    completion.complete(null, error1);
                }
            });
        } catch (RuntimeException error) {
            completion.complete(null, error);
        }
    }

    @Override
    public void detail(String taskId, Callback<ClawScheduleTask> completion) {
        try {
            requireId(taskId);
            JsonObject body = identity();
            body.addProperty("task_id", taskId);
            taskRpc("rpcFetchTaskDetail", body, taskId, completion);
        } catch (RuntimeException error) {
            completion.complete(null, error);
        }
    }

    @Override
    public void create(ClawScheduleTask draft, String requestId,
                       Callback<ClawScheduleTask> completion) {
        try {
            // requestId is placed inside the task body as the idempotency key; expectedId is null
            // because the server assigns the id.
            require(!empty(requestId), "创建日程缺少幂等键");
            JsonObject body = identity();
            body.addProperty("device_sn", config.get().device);
            JsonObject task = ElaitScheduleMapping.body(draft);
            task.addProperty("taskType", "SCHEDULE");
            task.addProperty("requestId", requestId);
            body.add("_requestBody", task);
            taskRpc("rpcCreateTask", body, null, completion);
        } catch (RuntimeException error) {
            completion.complete(null, error);
        }
    }

    @Override
    public void update(ClawScheduleTask draft, Callback<ClawScheduleTask> completion) {
        try {
            // Completed schedules are refused locally before any request is made, and the draft's
            // version is sent along with the update.
            require(!draft.completed, "已完成日程不能修改");
            requireId(draft.taskId);
            JsonObject body = identity();
            body.addProperty("device_sn", config.get().device);
            JsonObject task = ElaitScheduleMapping.body(draft);
            task.addProperty("taskId", draft.taskId);
            task.addProperty("version", draft.version);
            body.add("_requestBody", task);
            taskRpc("rpcUpdateTask", body, draft.taskId, completion);
        } catch (RuntimeException error) {
            completion.complete(null, error);
        }
    }

    @Override
    public void delete(String taskId, Callback<Void> completion) {
        try {
            requireId(taskId);
            JsonObject body = identity();
            JsonObject request = new JsonObject();
            request.addProperty("taskId", taskId);
            body.add("_requestBody", request);
            rpc.call("rpcDeleteTask", body.toString(), (data, error) -> {
                if (error != null) completion.complete(null, error);
                else try {
                    // Success is accepted only when the reply is an empty JSON object; any
                    // content, or a reply that is not an object, is reported as an error.
                    require(ElaitScheduleMapping.object(data).size() == 0, "删除日程响应未确认成功");
                    completion.complete(null, null);
                } catch (RuntimeException error1) { completion.complete(null, error1); }
            });
        } catch (RuntimeException error) {
            completion.complete(null, error);
        }
    }

    /**
     * For create, a transport error passes through ClawTaskLimitException.fromServer with the
     * schedules category before it is reported; other methods forward the error unchanged. A reply
     * whose taskId differs from expectedId is rejected.
     */
    private void taskRpc(String method, JsonObject body, String expectedId,
                         Callback<ClawScheduleTask> completion) {
        rpc.call(method, body.toString(), (data, error) -> {
            if (error != null) {
                completion.complete(null, "rpcCreateTask".equals(method)
                        ? ClawTaskLimitException.fromServer(error, ClawTaskLimitException.SCHEDULES) : error);
                return;
            }
            try {
                ClawScheduleTask task = ElaitScheduleMapping.task(data);
                require(expectedId == null || expectedId.equals(task.taskId), "返回的日程 ID 不一致");
                completion.complete(task, null);
            } catch (RuntimeException error1) {
                completion.complete(null, error1);
            }
        });
    }

    private static void requireId(String taskId) {
        require(!ElaitScheduleMapping.empty(taskId), "缺少服务端日程 ID");
    }

    /**
     * Compares owner by reference; a null on either side counts as a different session.
     */
    private boolean sameSession(Session query) {
        Session current = config.get();
        return query != null && current != null && query.owner == current.owner;
    }
}
