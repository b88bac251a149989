/*
 * Runs recording-summary backend requests on background threads and hands each result or error to
 * a Callback on the main thread. Every public async method wraps its work in start(), which spawns
 * a thread; inside it, awaitRpc and awaitDownload turn ClawBusinessManager's callback calls into
 * blocking calls that time out. pollDetail repeats fetchDetail every 5 s until the job and its
 * insights settle, ten minutes pass, or cancel() is called. The cancelled flag is shared by all
 * work from one loader, and results that finish after cancel() are dropped. Static helpers turn
 * summary and transcript JSON into display text, falling back to the raw string.
 */
package com.selviro.claw.ui.recording_summary;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selviro.claw.business.ClawBusinessManager;
import com.selviro.claw.ui.recording_summary.utils.RSLog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** Polling/fetch/download loader for recording summary results. */
public final class ClawRecordingSummaryResultLoader {

  private static final String TAG = "RS-Result";
  /**
   * Pause between detail polls; with the ten-minute timeout below this allows at most about 120
   * rounds.
   */
  private static final long POLL_INTERVAL_MS = 5000L;
  private static final long POLL_TIMEOUT_MS = 10 * 60 * 1000L;
  /**
   * Wait limit for one RPC; downloads get twice this (120 s). The poll deadline is only checked at
   * the top of the loop, so a poll can run past it by one RPC plus one sleep.
   */
  private static final long RPC_TIMEOUT_MS = 60 * 1000L;

  /**
   * On success error is null; on failure result is null. Always invoked on the main looper.
   */
  public interface Callback<T> {
    void complete(T result, Throwable error);
  }

  /**
   * Lets the lambdas passed to start() throw checked exceptions, which start() turns into Callback
   * errors.
   */
  private interface Work<T> {
    T run() throws Exception;
  }

  private final Handler main = new Handler(Looper.getMainLooper());
  /**
   * Volatile because cancel() writes it on the caller's thread while worker threads read it.
   */
  private volatile boolean cancelled;

  /**
   * One-way: nothing clears the flag, so a cancelled loader drops the results of every later
   * request too.
   */
  public void cancel() {
    cancelled = true;
  }

  public void pollDetail(String jobId, Callback<Detail> cb) {
    start(
        () -> {
          long deadline = System.currentTimeMillis() + POLL_TIMEOUT_MS;
          Detail last = null;
          boolean observedInProgress = false;
          while (!cancelled && System.currentTimeMillis() < deadline) {
            last = fetchDetail(jobId);
            // The flag is sticky across rounds: if the first poll sees RUNNING and the second
            // SUCCEEDED, the returned Detail reports true; if the very first poll is already
            // settled, it stays false.
            if (!isTerminal(last.status) || last.insightsGenerating()) observedInProgress = true;
            // Records whether this poll has seen the job or its insights still in progress.
            last.observedInProgress = observedInProgress;
            // Checked before the terminal test so an upload-limit error ends polling at once, and
            // the status is forced to FAILED whatever the server reported.
            if (isUploadExceeded(last)) {
              last.status = "FAILED";
              return last; // terminal failure to avoid endless polling
            }
            RSLog.log(
                "RS-Result poll jobId="
                    + jobId
                    + " status="
                    + last.status
                    + " summary="
                    + last.summaryInsightStatus
                    + " todo="
                    + last.todoInsightStatus);
            // FAILED, EXPIRED and SUBMIT_UNKNOWN return at once even with insights still pending,
            // while SUCCEEDED or SUCCEEDED_WITH_WARNINGS wait until neither insight is generating;
            // e.g. SUCCEEDED with summary RUNNING keeps polling.
            if (isTerminal(last.status)
                && ("FAILED".equals(last.status)
                    || "EXPIRED".equals(last.status)
                    || "SUBMIT_UNKNOWN".equals(last.status)
                    || !last.insightsGenerating())) {
              return last;
            }
            // An interrupt here throws InterruptedException, which start() delivers as the error.
            Thread.sleep(POLL_INTERVAL_MS);
          }
          // last is null in the timeout message only when the loop never ran.
          if (cancelled) throw new IOException("cancelled");
          throw new IOException("summary poll timeout, last=" + (last == null ? "null" : last.status));
        },
        cb);
  }

  /** Fetch Detail once without polling. */
  public void fetchDetailAsync(String jobId, Callback<Detail> cb) {
    start(() -> fetchDetail(jobId), cb);
  }

  /** Fetches the summary content for the given job. */
  public void fetchSummaryText(String jobId, Callback<String> cb) {
    // Delivers the downloaded body as is; parseSummaryText can then pull the text out of a JSON
    // body.
    start(() -> fetchUrlContent("rpcFetchRecordingSummary", jobId), cb);
  }

  /** Fetches the transcription content for the given job. */
  public void fetchTranscriptionText(String jobId, Callback<String> cb) {
    start(() -> fetchUrlContent("rpcFetchRecordingTranscription", jobId), cb);
  }

  /**
   * The language property is sent only when non-empty. A missing list gives an empty result, not
   * an error, and array elements that are not objects are skipped.
   */
  public void fetchTodoItems(String jobId, String language, Callback<List<JsonObject>> cb) {
    start(
        () -> {
          JsonObject req = baseRequest(jobId);
          if (language != null && !language.isEmpty()) req.addProperty("language", language);
          JsonObject resp = awaitRpc("rpcFetchRecordingTodoList", req);
          // Accepts the list either wrapped in a "data" object or at the top level, and takes
          // "list" before "items".
          JsonObject root =
              resp.has("data") && resp.get("data").isJsonObject()
                  ? resp.getAsJsonObject("data")
                  : resp;
          JsonArray arr = findArray(root, "list", "items");
          List<JsonObject> out = new ArrayList<>();
          if (arr != null) {
            for (JsonElement e : arr) {
              if (e.isJsonObject()) out.add(e.getAsJsonObject());
            }
          }
          return out;
        },
        cb);
  }

  private Detail fetchDetail(String jobId) throws Exception {
    // Unlike the URL fetches, fields are read from the top level with no "data" unwrapping; any
    // missing field becomes "".
    JsonObject r = awaitRpc("rpcFetchRecordingSummaryDetail", baseRequest(jobId));
    Detail d = new Detail();
    d.jobId = text(r, "jobId");
    d.status = text(r, "status");
    d.title = text(r, "title");
    d.templateId = text(r, "templateId");
    d.failedStage = text(r, "failedStage");
    d.safeErrorCode = text(r, "safeErrorCode");
    // Without an insights object both insight statuses stay "", which counts as not generating.
    if (r.has("insights") && r.get("insights").isJsonObject()) {
      JsonObject ins = r.getAsJsonObject("insights");
      d.summaryInsightStatus = insightStatus(ins, "SUMMARY");
      d.todoInsightStatus = insightStatus(ins, "TODO");
    }
    return d;
  }

  /**
   * Blocks the calling thread for up to the RPC timeout, so call it from a background thread.
   */
  public String fetchUrlBlocking(String rpc, String jobId) throws Exception {
    JsonObject r = awaitRpc(rpc, baseRequest(jobId));
    JsonObject data = r.has("data") && r.get("data").isJsonObject() ? r.getAsJsonObject("data") : r;
    String url = text(data, "url");
    if (url.isEmpty()) throw new IOException(rpc + " returned empty url");
    return url;
  }

  /**
   * Blocks for up to 120 s and throws on an empty or missing body.
   */
  public byte[] downloadBlocking(String url) throws Exception {
    return awaitDownload(url);
  }

  /**
   * Two steps: an RPC to get a download URL, then the download itself, decoded as UTF-8.
   */
  private String fetchUrlContent(String rpc, String jobId) throws Exception {
    JsonObject r = awaitRpc(rpc, baseRequest(jobId));
    JsonObject data = r.has("data") && r.get("data").isJsonObject() ? r.getAsJsonObject("data") : r;
    String url = text(data, "url");
    if (url.isEmpty()) throw new IOException(rpc + " returned empty url");
    byte[] bytes = awaitDownload(url);
    return new String(bytes, StandardCharsets.UTF_8);
  }

  private JsonObject baseRequest(String jobId) {
    JsonObject r = new JsonObject();
    r.addProperty("job_id", jobId);
    // Device serial and tenant code are read again on every request, not cached here.
    r.addProperty("device_sn", ClawBusinessManager.getResolvedDeviceSn());
    r.addProperty("tenant_code", ClawBusinessManager.getResolvedTenantCode());
    return r;
  }

  /**
   * Blocks on a one-shot latch until the callback fires. An empty or null body yields an empty
   * JsonObject, so callers see every field as "", while a body that is JSON but not an object
   * throws.
   */
  private JsonObject awaitRpc(String rpc, JsonObject req) throws Exception {
    CountDownLatch latch = new CountDownLatch(1);
    AtomicReference<String> body = new AtomicReference<>();
    AtomicReference<Throwable> err = new AtomicReference<>();
    ClawBusinessManager.rpc(
        rpc,
        req.toString(),
        (resp, error) -> {
          body.set(resp);
          err.set(error);
          latch.countDown();
        });
    // On timeout the RPC is left running; its late callback only fills references nobody reads.
    if (!latch.await(RPC_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
      throw new IOException(rpc + " timeout");
    }
    if (err.get() != null) {
      Throwable t = err.get();
      // Errors that are not Exceptions are wrapped so callers only deal with Exception.
      throw t instanceof Exception ? (Exception) t : new IOException(t);
    }
    String s = body.get();
    if (s == null || s.isEmpty()) return new JsonObject();
    return JsonParser.parseString(s).getAsJsonObject();
  }

  private byte[] awaitDownload(String url) throws Exception {
    CountDownLatch latch = new CountDownLatch(1);
    AtomicReference<byte[]> data = new AtomicReference<>();
    AtomicReference<Throwable> err = new AtomicReference<>();
    ClawBusinessManager.downloadRecordingContent(
        url,
        (bytes, error) -> {
          data.set(bytes);
          err.set(error);
          latch.countDown();
        });
    if (!latch.await(2 * RPC_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
      throw new IOException("download timeout");
    }
    if (err.get() != null) {
      Throwable t = err.get();
      throw t instanceof Exception ? (Exception) t : new IOException(t);
    }
    byte[] bytes = data.get();
    // An empty body counts as a failure, so callers never receive a zero-length array.
    if (bytes == null || bytes.length == 0) throw new IOException("empty content");
    return bytes;
  }

  /** Whether the job failed because the device exceeded its concurrent upload limit. */
  public static boolean isUploadExceeded(Detail d) {
    // Either field may carry the code; a null Detail yields false.
    return d != null
        && ("MEETING_DEVICE_CONCURRENT_UPLOAD_EXCEEDED".equals(d.safeErrorCode)
            || "MEETING_DEVICE_CONCURRENT_UPLOAD_EXCEEDED".equals(d.failedStage));
  }

  private static boolean isTerminal(String status) {
    // Only these five statuses end polling; any other value, including "" from a missing field,
    // counts as still running.
    return "SUCCEEDED".equals(status)
        || "SUCCEEDED_WITH_WARNINGS".equals(status)
        || "FAILED".equals(status)
        || "EXPIRED".equals(status)
        || "SUBMIT_UNKNOWN".equals(status);
  }

  private static String insightStatus(JsonObject ins, String key) {
    if (ins.has(key) && ins.get(key).isJsonObject()) {
      return text(ins.getAsJsonObject(key), "status");
    }
    return "";
  }

  private static String text(JsonObject o, String k) {
    JsonElement e = o.get(k);
    // JsonNull, objects and arrays give ""; numbers and booleans come back as their string form.
    return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
  }

  private <T> void start(Work<T> work, Callback<T> cb) {
    // One new thread per request with no pool, so concurrent calls run in parallel and finish in
    // any order.
    new Thread(
            () -> {
              try {
                T result = work.run();
                // Dropping the result after cancel() means no callback fires, neither success nor
                // error.
                if (cancelled) return;
                main.post(() -> cb.complete(result, null));
              } catch (Throwable t) {
                if (cancelled) return;
                main.post(() -> cb.complete(null, t));
              }
            },
            "claw-rs-result")
        .start();
  }

  /**
   * Parses transcript JSON into [time, text] paragraphs. Adjacent sentences that share the same
   * speakerId and are within 3 seconds of each other are merged; a paragraph is broken once it
   * spans more than roughly 30 seconds.
   */
  public static List<String[]> parseTranscript(String text) {
    List<String[]> out = new ArrayList<>();
    try {
      JsonObject root = JsonParser.parseString(text).getAsJsonObject();
      JsonObject transcript =
          root.has("transcript") && root.get("transcript").isJsonObject()
              ? root.getAsJsonObject("transcript")
              : root;
      // The first key holding an array wins; later keys are not looked at.
      JsonArray arr = findArray(transcript, "sentences", "segments", "utterances", "items");
      if (arr != null) {
        StringBuilder seg = new StringBuilder();
        long segStart = -1;
        long segEnd = -1;
        String lastSpk = "";
        for (JsonElement el : arr) {
          if (!el.isJsonObject()) continue;
          JsonObject o = el.getAsJsonObject();
          String content = text(o, "text");
          if (content.isEmpty()) continue;
          // A missing or unparsable time becomes 0, so the negative-time guards below matter only
          // for negative values in the data.
          long st = firstLong(o, "startMs", "startTime", "beginTime", "start");
          long et = firstLong(o, "endMs", "endTime", "end");
          String spk = text(o, "speakerId");
          // Example with one speaker: 0–2000 and 4000–6000 merge (gap 2000, span 6000); a next
          // sentence at 9500–11000 starts a new paragraph since 9500 − 6000 = 3500 > 3000. Merged
          // text is joined with no separator.
          boolean merge =
              seg.length() > 0
                  && spk.equals(lastSpk)
                  && (segEnd < 0 || st - segEnd <= 3000)
                  && (segStart < 0 || et - segStart <= 30000);
          if (merge) {
            seg.append(content);
          } else {
            // Flushes the previous paragraph, labelled with its first sentence's start time.
            if (seg.length() > 0) out.add(new String[] {formatMs(segStart), seg.toString()});
            seg = new StringBuilder(content);
            segStart = st;
            lastSpk = spk;
          }
          // Updated for every sentence, merged or not, so the gap is always measured from the
          // latest sentence.
          segEnd = et;
        }
        if (seg.length() > 0) out.add(new String[] {formatMs(segStart), seg.toString()});
      }
    } catch (RuntimeException ignored) {
      // fall through
    }
    // A parse error after some paragraphs keeps them, and the raw fallback applies only when none
    // were made; null or empty input yields an empty list.
    if (out.isEmpty()
        && text != null
        && !text.isEmpty()) { // nothing parsed -> show raw text as one paragraph
      out.add(new String[] {"", text});
    }
    return out;
  }

  /**
   * Extracts the summary text from a JSON response by trying common field names (inside "data"
   * when present); falls back to the raw string if none match or the input is not JSON.
   */
  public static String parseSummaryText(String text) {
    try {
      JsonElement parsed = JsonParser.parseString(text);
      if (parsed.isJsonObject()) {
        JsonObject root = parsed.getAsJsonObject();
        JsonObject data =
            root.has("data") && root.get("data").isJsonObject()
                ? root.getAsJsonObject("data")
                : root;
        // Keys are tried in order, so "summary" wins over "markdown" and the rest; an empty hit
        // falls back to the raw input.
        String hit =
            firstText(data, "summary", "markdown", "text", "content", "result");
        if (!hit.isEmpty()) return hit;
      }
    } catch (RuntimeException ignored) {
      // fall through
    }
    // Any parse failure, including null input, returns the input unchanged.
    return text;
  }

  private static JsonArray findArray(JsonObject o, String... keys) {
    for (String k : keys) {
      if (o.has(k) && o.get(k).isJsonArray()) return o.getAsJsonArray(k);
    }
    return null;
  }

  private static String firstText(JsonObject o, String... keys) {
    for (String k : keys) {
      JsonElement e = o.get(k);
      // A key holding an object or array is skipped, but a primitive "" ends the search with an
      // empty result.
      if (e != null && e.isJsonPrimitive()) return e.getAsString();
    }
    return "";
  }

  private static long firstLong(JsonObject o, String... keys) {
    for (String k : keys) {
      JsonElement e = o.get(k);
      if (e != null && e.isJsonPrimitive()) {
        try {
          // Numeric strings such as "1500" parse too; a non-numeric string throws and the next key
          // is tried.
          return e.getAsLong();
        } catch (RuntimeException ignored) {
          // try next key
        }
      }
    }
    return 0L;
  }

  /**
   * Example: 3725000 ms gives "01:02:05", 65000 ms gives "01:05", and a negative value gives "".
   */
  private static String formatMs(long ms) {
    if (ms < 0) return "";
    long s = ms / 1000;
    return s >= 3600
        ? String.format(
            Locale.getDefault(), "%02d:%02d:%02d", s / 3600, (s % 3600) / 60, s % 60)
        : String.format(Locale.getDefault(), "%02d:%02d", (s % 3600) / 60, s % 60);
  }

  /**
   * Mutable holder: fetchDetail sets each string field, with "" for any missing value, and
   * pollDetail may rewrite status and observedInProgress.
   */
  public static final class Detail {
    public String jobId = "";
    public String status = "";
    public String title = "";
    public String templateId = "";
    public String failedStage = "";
    public String safeErrorCode = "";
    public String summaryInsightStatus = "";
    public String todoInsightStatus = "";
    /** Whether polling has seen the job or its insights in progress before returning. */
    public boolean observedInProgress;

    boolean insightsGenerating() {
      return isGenerating(summaryInsightStatus) || isGenerating(todoInsightStatus);
    }

    /**
     * Unknown or empty statuses count as not generating, so a job without insights does not hold
     * up polling.
     */
    private static boolean isGenerating(String status) {
      return "GENERATING".equals(status)
          || "PENDING".equals(status)
          || "QUEUED".equals(status)
          || "RUNNING".equals(status);
    }
  }
}
