// Stand-in for the ALIBABA (CalriRa) business RPC gateway, on one loopback MockWebServer: each POST
// carries the operation in the Operation-Type header and the request object as a one-element JSON
// array, and gets back the {code, data} envelope. Tasks (schedules and periodic reminders),
// memories, the task and memory category dictionaries, overview counts, operation-log statistics and read marks, the push setting and the
// runtime prewarm, the persona (with its preset catalogue), the skills square and recording summaries
// (jobs, raw part uploads at /api/v1/recording-summary/part/upload checked against X-Part-Sha256,
// completion (failing when no audio was voiced), transcript, summary and to-dos made from what was
// uploaded (a to-do can be made a schedule task or deleted), served with the audio at signed download addresses) are kept in memory per user and
// computed from the requests; a missing token gets code 401, an unknown id 404, a stale task
// version 409, a task past the per-user limit (20 schedules, 10 periodic reminders)
// TASK_LIMIT_EXCEEDED.
package com.selviro.claw.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Works as one synchronized dispatcher, and saveVoiceMemory locks the same instance, so the plain
 * LinkedHashMaps and the unread list are only touched one call at a time. Signed content paths are
 * served before the token check; every other request needs a non-empty token header, and part
 * uploads are routed by path ahead of the Operation-Type switch. Rows keep their owner in a user
 * field that view strips, and a lookup by another user answers 404 as if the id were unknown. The
 * requests map makes task creation (by requestId) and job creation (by externalId) idempotent.
 */
public class ClawRpcGatewayStandIn extends Dispatcher {
    private static final String OP = "com.elAgent.business.";

    private final MockWebServer server = new MockWebServer();
    /** Ids stay unique across stand-in instances, as a server's do (the app keeps deleted ids). */
    private static final AtomicLong IDS = new AtomicLong(1000);
    private final AtomicLong ids = IDS;
    /** taskId → task row */
    private final Map<String, JsonObject> tasks = new LinkedHashMap<>();
    /** memoryId → memory row */
    private final Map<String, JsonObject> memories = new LinkedHashMap<>();
    /** requestId → id already created for it */
    private final Map<String, String> requests = new LinkedHashMap<>();
    /** unread creation logs: {user, bizType} */
    private final List<String[]> unread = new ArrayList<>();
    private final Map<String, Boolean> pushEnabled = new LinkedHashMap<>();
    /** jobId → recording-summary job; its "bytes" field counts the uploaded audio */
    private final Map<String, JsonObject> jobs = new LinkedHashMap<>();
    /** user → persona as last applied */
    private final Map<String, JsonObject> personas = new LinkedHashMap<>();
    /** jobId → the audio uploaded for it */
    private final Map<String, okio.Buffer> audio = new LinkedHashMap<>();
    /** Signs download addresses (recording content paths start with CONTENT). */
    private final String secret = java.util.UUID.randomUUID().toString();
    private static final String CONTENT = "/recording-content/";
    /** memory categories: key, Chinese label, English label, colour */
    private static final String[][] MEMORY_CATEGORIES = {
            {"WORK", "工作", "Work", "#0A84FF"}, {"LIFE", "生活", "Life", "#34C759"},
            {"STUDY", "学习", "Study", "#FF9500"}, {"HEALTH", "健康", "Health", "#FF3B35"}};
    /** persona presets: group, key, Chinese label */
    private static final String[][] PERSONA_PRESETS = {
            {"personality", "hardcore", "硬核激励"}, {"personality", "gentle", "温柔体贴"},
            {"personality", "calm", "冷静务实"}, {"personality", "witty", "幽默风趣"},
            {"speech_style", "concise", "简洁不寒暄"}, {"speech_style", "detailed", "详细有温度"},
            {"speech_style", "playful", "俏皮活泼"}};
    /** skills square: categoryId, skillId, name, summary */
    private static final String[][] SKILLS = {
            {"life", "skill-weather", "天气助手", "查询城市天气"}, {"life", "skill-recipe", "菜谱", "按食材推荐菜谱"},
            {"work", "skill-meeting", "会议纪要", "整理会议要点与待办"}};

    /** Starts the server and returns the gateway URL to put into the RPC invoke context. */
    public String start() throws IOException {
        server.setDispatcher(this);
        server.start();
        return server.url("/mgw.htm").toString();
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        if (request.getPath() != null && request.getPath().startsWith(CONTENT)) return content(request);
        String token = request.getHeader("token");
        if (token == null || token.isEmpty()) return envelope(401, null, "token required");
        if (request.getPath() != null && request.getPath().startsWith("/api/v1/recording-summary/part/upload")) {
            return uploadPart(request);
        }
        String operation = String.valueOf(request.getHeader("Operation-Type"));
        JsonArray args = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonArray();
        JsonObject req = args.size() == 0 ? new JsonObject() : args.get(0).getAsJsonObject();
        JsonObject body = req.has("_requestBody") && req.get("_requestBody").isJsonObject()
                ? req.getAsJsonObject("_requestBody") : new JsonObject();
        String user = text(req, "user_id");
        if (!operation.startsWith(OP)) return envelope(404, null, "unknown operation " + operation);
        switch (operation.substring(OP.length())) {
            case "tasks.create": return createTask(user, body);
            case "tasks.list": return listTasks(user, text(req, "task_type"));
            case "tasks.detail": return found(tasks.get(text(req, "task_id")), user);
            case "tasks.update": return updateTask(user, body);
            case "tasks.action": return actionTask(user, body);
            case "tasks.delete": return delete(tasks, user, text(body, "taskId"));
            case "tasks.overview.count": return overview(user);
            case "memories.create": return createMemory(user, body);
            case "memories.list": return listMemories(user, text(req, "category"));
            case "memories.list.cursor": return listMemories(user, text(req, "category"));
            case "memories.categories": return memoryCategories(text(req, "language"));
            case "categories.list": return taskCategories(text(req, "type"), text(req, "language"));
            case "skill.categories.list": return skillCategories();
            case "skills.list": return skills(text(req, "categoryId"));
            case "skills.detail": return skill(text(req, "skillId"));
            case "persona.enums": return personaEnums();
            case "persona.detail": return persona(user);
            case "persona.apply": {
                if (!body.has("persona") || !body.get("persona").isJsonObject()) return envelope(400, null, "persona required");
                personas.put(user, body.getAsJsonObject("persona").deepCopy());
                JsonObject applied = new JsonObject();
                applied.addProperty("request_id", text(body, "request_id"));
                applied.addProperty("sync_status", "SYNCED");
                return envelope(200, applied, null);
            }
            case "memories.detail": return found(memories.get(text(req, "memory_id")), user);
            case "memories.update": return updateMemory(user, body);
            case "memories.delete": return delete(memories, user, text(body, "memoryId"));
            case "operation.logs.stats": return stats(user);
            case "operation.logs.mark.read": return markRead(user, text(body, "biz_type"));
            case "notifications.push.setting": return pushSetting(user);
            case "notifications.push.setting.update":
                pushEnabled.put(user, body.has("pushEnabled") && body.get("pushEnabled").getAsBoolean());
                return pushSetting(user);
            case "runtime.prewarm": return envelope(200, new JsonObject(), null);
            case "recording.summary.create": return createJob(user, body);
            case "recording.summary.complete": return completeJob(user, text(body, "jobId"));
            case "recording.summary.list": return listJobs(user);
            case "recording.summary.detail": return found(jobs.get(text(req, "job_id")), user);
            case "recording.summary.rename": {
                JsonObject job = jobs.get(text(body, "jobId"));
                if (job == null || !user.equals(text(job, "user"))) return envelope(404, null, "job not found");
                if (text(body, "title").trim().isEmpty()) return envelope(400, null, "title required");
                job.addProperty("title", text(body, "title").trim());
                return envelope(200, view(job), null);
            }
            case "recording.summary.delete": return delete(jobs, user, text(body, "jobId"));
            case "recording.summary.retry":
            case "recording.summary.regenerate": {
                JsonObject job = jobs.get(text(body, "jobId"));
                if (job != null && !text(body, "templateId").isEmpty()) job.addProperty("templateId", text(body, "templateId"));
                return completeJob(user, text(body, "jobId"));
            }
            case "recording.summary.summary": return contentUrl(request, user, text(req, "job_id"), "summary");
            case "recording.summary.transcription": return contentUrl(request, user, text(req, "job_id"), "transcript");
            case "recording.summary.audio": return contentUrl(request, user, text(req, "job_id"), "audio");
            case "recording.summary.template.list": {
                JsonArray templates = new JsonArray();
                for (String[] template : new String[][]{{"general", "通用"}, {"meeting", "会议"}}) {
                    JsonObject item = new JsonObject();
                    item.addProperty("templateId", template[0]);
                    item.addProperty("name", template[1]);
                    item.addProperty("isDefault", "general".equals(template[0]));
                    templates.add(item);
                }
                JsonObject data = new JsonObject();
                data.add("list", templates);
                return envelope(200, data, null);
            }
            case "recording.summary.todo.list": return todos(user, text(req, "job_id"));
            case "recording.summary.todo.schedule": return scheduleTodo(user, body);
            case "recording.summary.todo.delete": return deleteTodo(user, body);
            default: return envelope(404, null, "unknown operation " + operation);
        }
    }

    private MockResponse createTask(String user, JsonObject body) {
        String title = text(body, "title").trim();
        if (title.isEmpty()) return envelope(400, null, "title required");
        String requestId = text(body, "requestId");
        if (!requestId.isEmpty() && requests.containsKey(requestId)) return found(tasks.get(requests.get(requestId)), user);
        if (taskLimitReached(user, text(body, "taskType"))) return envelope(400, null, "TASK_LIMIT_EXCEEDED");
        String id = "task-" + ids.incrementAndGet();
        JsonObject row = new JsonObject();
        row.addProperty("user", user);
        row.addProperty("taskId", id);
        row.addProperty("taskType", text(body, "taskType").isEmpty() ? "SCHEDULE" : text(body, "taskType"));
        row.addProperty("status", "NORMAL");
        row.addProperty("enabled", true);
        row.addProperty("version", 1);
        row.addProperty("executionOwner", "CLIENT_SDK");
        copyTaskFields(body, row);
        tasks.put(id, row);
        if (!requestId.isEmpty()) requests.put(requestId, id);
        unread.add(new String[]{user, "PERIODIC_REMINDER".equals(text(row, "taskType")) ? "TIMER" : "SCHEDULE"});
        return envelope(200, view(row), null);
    }

    /** A user keeps at most 20 schedules and 10 periodic reminders. */
    private boolean taskLimitReached(String user, String type) {
        boolean timer = "PERIODIC_REMINDER".equals(type);
        int count = 0;
        for (JsonObject row : tasks.values()) {
            if (user.equals(text(row, "user")) && timer == "PERIODIC_REMINDER".equals(text(row, "taskType"))) count++;
        }
        return count >= (timer ? 10 : 20);
    }

    private MockResponse updateTask(String user, JsonObject body) {
        JsonObject row = tasks.get(text(body, "taskId"));
        if (row == null || !user.equals(text(row, "user"))) return envelope(404, null, "task not found");
        if (body.has("version") && body.get("version").getAsLong() != row.get("version").getAsLong()) {
            return envelope(409, null, "version conflict");
        }
        copyTaskFields(body, row);
        row.addProperty("version", row.get("version").getAsLong() + 1);
        return envelope(200, view(row), null);
    }

    private MockResponse actionTask(String user, JsonObject body) {
        JsonObject row = tasks.get(text(body, "taskId"));
        if (row == null || !user.equals(text(row, "user"))) return envelope(404, null, "task not found");
        String action = text(body, "action");
        if (!"ENABLE".equals(action) && !"DISABLE".equals(action)) return envelope(400, null, "bad action");
        row.addProperty("enabled", "ENABLE".equals(action));
        row.addProperty("version", row.get("version").getAsLong() + 1);
        return envelope(200, view(row), null);
    }

    private static void copyTaskFields(JsonObject body, JsonObject row) {
        for (String field : new String[]{"title", "content", "categoryCode", "timezone"}) {
            if (body.has(field)) row.add(field, body.get(field));
        }
        if (body.has("triggerRule")) row.add("triggerRule", body.get("triggerRule"));
        row.addProperty("updateTime", java.time.Instant.now().toString());
    }

    private MockResponse listTasks(String user, String type) {
        JsonArray list = new JsonArray();
        for (JsonObject row : tasks.values()) {
            if (user.equals(text(row, "user")) && (type.isEmpty() || type.equals(text(row, "taskType")))) list.add(view(row));
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("total", list.size());
        data.addProperty("pageNum", 1);
        return envelope(200, data, null);
    }

    private MockResponse createMemory(String user, JsonObject body) {
        String content = text(body, "content").trim();
        if (content.isEmpty()) return envelope(400, null, "content required");
        String id = "memory-" + ids.incrementAndGet();
        JsonObject row = new JsonObject();
        row.addProperty("user", user);
        row.addProperty("memoryId", id);
        row.addProperty("title", text(body, "title").isEmpty() ? content.substring(0, Math.min(12, content.length())) : text(body, "title"));
        row.addProperty("content", content);
        row.addProperty("category", text(body, "category"));
        row.addProperty("categoryLabel", categoryLabel(text(body, "category")));
        row.addProperty("source", text(body, "source"));
        row.addProperty("status", "ACTIVE");
        row.addProperty("version", 1);
        row.addProperty("createdAt", java.time.Instant.now().toString());
        memories.put(id, row);
        unread.add(new String[]{user, "MEMORY"});
        return envelope(200, view(row), null);
    }

    /** Saves a memory the realtime voice service took from what the user said; returns it as the list shows it. */
    public synchronized JsonObject saveVoiceMemory(String user, String content) {
        JsonObject body = new JsonObject();
        body.addProperty("content", content);
        body.addProperty("source", "VOICE");
        return JsonParser.parseString(createMemory(user, body).getBody().readUtf8()).getAsJsonObject().getAsJsonObject("data");
    }

    private MockResponse updateMemory(String user, JsonObject body) {
        JsonObject row = memories.get(text(body, "memoryId"));
        if (row == null || !user.equals(text(row, "user"))) return envelope(404, null, "memory not found");
        for (String field : new String[]{"title", "content", "category"}) {
            if (body.has(field)) row.add(field, body.get(field));
        }
        row.addProperty("categoryLabel", categoryLabel(text(row, "category")));
        row.addProperty("version", row.get("version").getAsInt() + 1);
        return envelope(200, view(row), null);
    }

    private MockResponse listMemories(String user, String category) {
        JsonArray list = new JsonArray();
        for (JsonObject row : memories.values()) {
            if (user.equals(text(row, "user")) && (category.isEmpty() || category.equals(text(row, "category")))) list.add(view(row));
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("total", list.size());
        data.addProperty("hasMore", false);
        data.addProperty("nextCursor", "");
        return envelope(200, data, null);
    }

    private MockResponse createJob(String user, JsonObject body) {
        String externalId = text(body, "externalId");
        if (!externalId.isEmpty() && requests.containsKey(externalId)) return found(jobs.get(requests.get(externalId)), user);
        String id = "job-" + ids.incrementAndGet();
        JsonObject job = new JsonObject();
        job.addProperty("user", user);
        job.addProperty("jobId", id);
        job.addProperty("title", text(body, "title").isEmpty() ? "录音" : text(body, "title"));
        job.addProperty("status", "UPLOADING");
        job.addProperty("durationMs", body.has("durationMs") ? body.get("durationMs").getAsLong() : 0L);
        job.addProperty("recordedAt", text(body, "meetingStartedAt").isEmpty()
                ? java.time.OffsetDateTime.now().toString() : text(body, "meetingStartedAt"));
        job.addProperty("bytes", 0L);
        job.addProperty("templateId", text(body, "templateId"));
        jobs.put(id, job);
        if (!externalId.isEmpty()) requests.put(externalId, id);
        return envelope(200, view(job), null);
    }

    private MockResponse uploadPart(RecordedRequest request) {
        okhttp3.HttpUrl url = request.getRequestUrl();
        JsonObject job = url == null ? null : jobs.get(url.queryParameter("job_id"));
        if (job == null || !text(job, "user").equals(url.queryParameter("user_id"))) return envelope(404, null, "job not found");
        byte[] bytes = request.getBody().readByteArray();
        String expected = request.getHeader("X-Part-Sha256");
        if (expected == null || !expected.equals(okio.ByteString.of(bytes).sha256().hex())) {
            JsonObject refusal = new JsonObject();
            refusal.addProperty("code", 400);
            refusal.addProperty("success", false);
            refusal.addProperty("resultCode", "RS_HASH_MISMATCH");
            return new MockResponse().setResponseCode(400).setBody(refusal.toString());
        }
        job.addProperty("bytes", job.get("bytes").getAsLong() + bytes.length);
        audio.computeIfAbsent(text(job, "jobId"), id -> new okio.Buffer()).write(bytes);
        JsonObject data = new JsonObject();
        data.addProperty("jobId", text(job, "jobId"));
        data.addProperty("partNumber", url.queryParameter("part_number"));
        data.addProperty("received", bytes.length);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 200);
        reply.addProperty("success", true);
        reply.add("data", data);
        return new MockResponse().setBody(reply.toString());
    }

    private MockResponse completeJob(String user, String jobId) {
        JsonObject job = jobs.get(jobId);
        if (job == null || !user.equals(text(job, "user"))) return envelope(404, null, "job not found");
        long seconds = job.get("durationMs").getAsLong() / 1000;
        okio.Buffer uploaded = audio.get(jobId);
        byte[] pcm = uploaded == null ? new byte[0] : uploaded.clone().readByteArray();
        // A WAV upload is read past its 44-byte header.
        int from = pcm.length > 44 && pcm[0] == 'R' && pcm[1] == 'I' && pcm[2] == 'F' && pcm[3] == 'F' ? 44 : 0;
        if (VolcAsrStandIn.voicedMs(pcm, from, pcm.length) == 0) {
            // Nothing voiced in the audio: the transcription fails, and so does every retry.
            job.addProperty("status", "FAILED");
            job.addProperty("failedStage", "TRANSCRIPTION");
            job.addProperty("safeErrorCode", "MEETING_TRANSCRIPTION_FAILED");
            return envelope(200, view(job), null);
        }
        job.remove("failedStage");
        job.remove("safeErrorCode");
        job.addProperty("status", "SUCCEEDED");
        JsonObject sentence = new JsonObject();
        sentence.addProperty("text", "《" + text(job, "title") + "》录音 " + seconds + " 秒，收到 "
                + job.get("bytes").getAsLong() + " 字节音频。");
        sentence.addProperty("startMs", 0);
        sentence.addProperty("speakerId", "1");
        JsonObject transcript = new JsonObject();
        transcript.add("sentences", new JsonArray());
        transcript.getAsJsonArray("sentences").add(sentence);
        job.addProperty("transcript", transcript.toString());
        job.addProperty("summary", "《" + text(job, "title") + "》：" + seconds + " 秒的录音已整理"
                + ("meeting".equals(text(job, "templateId")) ? "成会议纪要。" : "。"));
        JsonObject insights = new JsonObject();
        for (String part : new String[]{"SUMMARY", "TODO"}) {
            JsonObject status = new JsonObject();
            status.addProperty("status", "SUCCEEDED");
            insights.add(part, status);
        }
        job.add("insights", insights);
        return envelope(200, view(job), null);
    }

    private MockResponse listJobs(String user) {
        JsonArray list = new JsonArray();
        for (JsonObject job : jobs.values()) if (user.equals(text(job, "user"))) list.add(view(job));
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("hasMore", false);
        data.addProperty("nextPageToken", "");
        return envelope(200, data, null);
    }

    /** A signed download address for the job's summary, transcript or audio. */
    private MockResponse contentUrl(RecordedRequest request, String user, String jobId, String field) {
        JsonObject job = jobs.get(jobId);
        if (job == null || !user.equals(text(job, "user"))) return envelope(404, null, "job not found");
        if (!"SUCCEEDED".equals(text(job, "status"))) return envelope(409, null, "RS_NOT_READY");
        JsonObject data = new JsonObject();
        data.addProperty("jobId", jobId);
        data.addProperty("url", request.getRequestUrl().resolve(CONTENT + jobId + "/" + field)
                .newBuilder().addQueryParameter("sig", signature(jobId + "/" + field)).toString());
        return envelope(200, data, null);
    }

    /** What a signed download address names; a wrong signature gets 403. */
    private MockResponse content(RecordedRequest request) {
        String[] parts = request.getRequestUrl().encodedPath().substring(CONTENT.length()).split("/");
        JsonObject job = parts.length == 2 ? jobs.get(parts[0]) : null;
        if (job == null) return new MockResponse().setResponseCode(404);
        if (!signature(parts[0] + "/" + parts[1]).equals(request.getRequestUrl().queryParameter("sig"))) {
            return new MockResponse().setResponseCode(403);
        }
        if ("audio".equals(parts[1])) {
            okio.Buffer bytes = audio.get(parts[0]);
            return new MockResponse().setBody(bytes == null ? new okio.Buffer() : bytes.clone());
        }
        return new MockResponse().setBody(text(job, parts[1]));
    }

    private String signature(String name) {
        return okio.ByteString.encodeUtf8(secret + name).sha256().hex();
    }

    /** The job's to-dos: one follow-up a day after the recording, for an hour; less the deleted ones. */
    private MockResponse todos(String user, String jobId) {
        JsonObject job = jobs.get(jobId);
        if (job == null || !user.equals(text(job, "user"))) return envelope(404, null, "job not found");
        JsonObject data = new JsonObject();
        data.add("list", todoRows(job));
        return envelope(200, data, null);
    }

    /** The to-dos made of a summarised job, each with the schedule made of it (relationId). */
    private static JsonArray todoRows(JsonObject job) {
        JsonArray list = new JsonArray();
        String id = text(job, "jobId") + "-todo-1";
        if ("SUCCEEDED".equals(text(job, "status")) && !job.has("deleted:" + id)) {
            java.time.OffsetDateTime start = java.time.OffsetDateTime.parse(text(job, "recordedAt")).plusDays(1);
            JsonObject todo = new JsonObject();
            todo.addProperty("todoId", id);
            todo.addProperty("title", "跟进《" + text(job, "title") + "》");
            todo.addProperty("content", text(job, "summary"));
            todo.addProperty("startTime", start.toString());
            todo.addProperty("endTime", start.plusHours(1).toString());
            if (job.has("scheduled:" + id)) {
                todo.addProperty("relationType", "SCHEDULE");
                todo.addProperty("relationId", text(job, "scheduled:" + id));
            }
            list.add(todo);
        }
        return list;
    }

    /** The job's to-do named in the body, or null. */
    private JsonObject todo(String user, JsonObject body) {
        JsonObject job = jobs.get(text(body, "jobId"));
        if (job == null || !user.equals(text(job, "user"))) return null;
        for (JsonElement todo : todoRows(job)) {
            if (text(todo.getAsJsonObject(), "todoId").equals(text(body, "todoId"))) return todo.getAsJsonObject();
        }
        return null;
    }

    /** Makes a schedule of a to-do (the form's title, time and category) and keeps it as its relation. */
    private MockResponse scheduleTodo(String user, JsonObject body) {
        JsonObject todo = todo(user, body);
        if (todo == null) return envelope(404, null, "todo not found");
        if (todo.has("relationId")) return envelope(409, null, "todo already scheduled");
        MockResponse created = createTask(user, body);
        JsonObject reply = JsonParser.parseString(created.getBody().clone().readUtf8()).getAsJsonObject();
        if (reply.get("code").getAsInt() != 200) return created;
        String taskId = text(reply.getAsJsonObject("data"), "taskId");
        jobs.get(text(body, "jobId")).addProperty("scheduled:" + text(body, "todoId"), taskId);
        JsonObject data = new JsonObject();
        data.addProperty("relationId", taskId);
        data.addProperty("taskId", taskId);
        return envelope(200, data, null);
    }

    private MockResponse deleteTodo(String user, JsonObject body) {
        if (todo(user, body) == null) return envelope(404, null, "todo not found");
        jobs.get(text(body, "jobId")).addProperty("deleted:" + text(body, "todoId"), true);
        return envelope(200, new JsonObject(), null);
    }

    private static String categoryLabel(String key) {
        for (String[] category : MEMORY_CATEGORIES) if (category[0].equals(key)) return category[1];
        return "";
    }

    private MockResponse memoryCategories(String language) {
        boolean english = language.startsWith("en");
        JsonArray list = new JsonArray();
        for (String[] category : MEMORY_CATEGORIES) {
            JsonObject item = new JsonObject();
            item.addProperty("categoryKey", category[0]);
            item.addProperty("label", english ? category[2] : category[1]);
            item.addProperty("color", category[3]);
            item.addProperty("status", "ACTIVE");
            list.add(item);
        }
        return envelope(200, list, null);
    }

    /** The task category dictionary of one type (SCHEDULE or PERIODIC_REMINDER). */
    private MockResponse taskCategories(String type, String language) {
        if (!"SCHEDULE".equals(type) && !"PERIODIC_REMINDER".equals(type)) return envelope(400, null, "unknown type");
        boolean english = language.startsWith("en");
        JsonArray list = new JsonArray();
        for (String[] category : MEMORY_CATEGORIES) {
            JsonObject item = new JsonObject();
            item.addProperty("category_key", category[0]);
            item.addProperty("label", english ? category[2] : category[1]);
            item.addProperty("color", category[3]);
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return envelope(200, data, null);
    }

    private MockResponse skillCategories() {
        JsonArray items = new JsonArray();
        int order = 0;
        for (String id : new String[]{"life", "work"}) {
            JsonObject item = new JsonObject();
            item.addProperty("categoryId", id);
            item.addProperty("name", "life".equals(id) ? "生活" : "工作");
            item.addProperty("sortOrder", order++);
            items.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("items", items);
        return envelope(200, data, null);
    }

    private MockResponse skills(String categoryId) {
        JsonArray items = new JsonArray();
        for (String[] skill : SKILLS) {
            if (!categoryId.isEmpty() && !categoryId.equals(skill[0])) continue;
            JsonObject item = new JsonObject();
            item.addProperty("skillId", skill[1]);
            item.addProperty("name", skill[2]);
            item.addProperty("summary", skill[3]);
            item.addProperty("marketVisible", true);
            items.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("items", items);
        return envelope(200, data, null);
    }

    private MockResponse skill(String skillId) {
        for (String[] skill : SKILLS) {
            if (!skill[1].equals(skillId)) continue;
            JsonObject data = new JsonObject();
            data.addProperty("skillId", skill[1]);
            data.addProperty("name", skill[2]);
            data.addProperty("detail", skill[3]);
            data.addProperty("creationExample", "帮我" + skill[3]);
            return envelope(200, data, null);
        }
        return envelope(404, null, "skill not found");
    }

    private MockResponse personaEnums() {
        JsonObject data = new JsonObject();
        for (String[] preset : PERSONA_PRESETS) {
            if (!data.has(preset[0])) data.add(preset[0], new JsonArray());
            JsonObject item = new JsonObject();
            item.addProperty("key", preset[1]);
            item.addProperty("label", preset[2]);
            item.addProperty("description", preset[2]);
            data.getAsJsonArray(preset[0]).add(item);
        }
        return envelope(200, data, null);
    }

    private MockResponse persona(String user) {
        JsonObject persona = personas.containsKey(user) ? personas.get(user).deepCopy() : new JsonObject();
        persona.addProperty("sync_status", "SYNCED");
        return envelope(200, persona, null);
    }

    private MockResponse delete(Map<String, JsonObject> rows, String user, String id) {
        JsonObject row = rows.get(id);
        if (row == null || !user.equals(text(row, "user"))) return envelope(404, null, "not found");
        rows.remove(id);
        return envelope(200, new JsonObject(), null);
    }

    private MockResponse overview(String user) {
        int memoryCount = 0, scheduleCount = 0, reminderCount = 0;
        for (JsonObject row : memories.values()) if (user.equals(text(row, "user"))) memoryCount++;
        for (JsonObject row : tasks.values()) {
            if (!user.equals(text(row, "user"))) continue;
            if ("PERIODIC_REMINDER".equals(text(row, "taskType"))) reminderCount++; else scheduleCount++;
        }
        JsonObject data = new JsonObject();
        data.addProperty("memoryCount", memoryCount);
        data.addProperty("scheduleCount", scheduleCount);
        data.addProperty("periodicReminderCount", reminderCount);
        data.addProperty("skillCount", SKILLS.length);
        return envelope(200, data, null);
    }

    private MockResponse stats(String user) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (String[] log : unread) if (log[0].equals(user)) counts.merge(log[1], 1, Integer::sum);
        JsonArray items = new JsonArray();
        int total = 0;
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("cnt", entry.getValue());
            item.addProperty("operation", "CREATE");
            item.addProperty("bizType", entry.getKey());
            items.add(item);
            total += entry.getValue();
        }
        JsonObject data = new JsonObject();
        data.addProperty("degraded", false);
        data.addProperty("total", total);
        data.add("items", items);
        return envelope(200, data, null);
    }

    private MockResponse markRead(String user, String type) {
        int before = unread.size();
        unread.removeIf(log -> log[0].equals(user) && (type.isEmpty() || log[1].equals(type)));
        int remaining = 0;
        for (String[] log : unread) if (log[0].equals(user)) remaining++;
        JsonObject data = new JsonObject();
        data.addProperty("updated", before - unread.size());
        data.addProperty("remainingUnread", remaining);
        return envelope(200, data, null);
    }

    private MockResponse pushSetting(String user) {
        JsonObject data = new JsonObject();
        data.addProperty("pushEnabled", pushEnabled.getOrDefault(user, true));
        return envelope(200, data, null);
    }

    private MockResponse found(JsonObject row, String user) {
        if (row == null || !user.equals(text(row, "user"))) return envelope(404, null, "not found");
        return envelope(200, view(row), null);
    }

    /** The row as sent to clients (without the owner field). */
    private static JsonObject view(JsonObject row) {
        JsonObject copy = row.deepCopy();
        copy.remove("user");
        return copy;
    }

    private static String text(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static MockResponse envelope(int code, JsonElement data, String message) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", code);
        if (message != null) envelope.addProperty("message", message);
        if (data != null) envelope.add("data", data);
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(envelope.toString());
    }
}
