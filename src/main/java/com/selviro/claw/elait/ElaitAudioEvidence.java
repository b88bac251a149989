/*
 * Captures the audio of each response at named stages (wire, sdk, accepted, decoder_input,
 * decoded, saved, written and reject.*) and judges whether the bytes pass unchanged from one stage
 * to the next. The entry methods run on caller threads, where they copy data, stamp times and
 * queue a task. Queued tasks alone update per-response state, append PCM files, add rows to
 * events.ndjson and periodically rewrite manifest.json with stage digests and a verdict per
 * response. Queue slots and queued bytes are bounded, and dropped calls are counted so that
 * verdicts turn inconclusive. close() stops intake and queues a final snapshot behind pending
 * work.
 */
package com.selviro.claw.elait;

import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.LongSupplier;
import java.util.zip.CRC32;

/**
 * Records the audio bytes of each response at every stage as raw PCM files, an event log and a
 * manifest with per-stage digests, all written on a single background worker.
 */
final class ElaitAudioEvidence implements AutoCloseable {
    /**
     * This is one thread with a FIFO queue of at most 2048 tasks, so tasks run one at a time in
     * submission order. Apart from the atomics and closing, mutable fields are touched only by
     * those tasks or by the finalizer once the worker has terminated.
     */
    private final ThreadPoolExecutor worker = new ThreadPoolExecutor(
            1, 1, 0L, TimeUnit.MILLISECONDS,
            new ArrayBlockingQueue<>(2048),
            runnable -> new Thread(runnable, "claw-audio-evidence"));
    /**
     * Holds the sum of chunk copies in tasks not yet finished; submit adds before queuing, and
     * every path that drops or finishes a task subtracts the same amount.
     */
    private final AtomicLong queuedBytes = new AtomicLong();
    /**
     * Counts calls dropped while disabled, over the byte budget or refused by the full queue; any
     * nonzero value makes every verdict inconclusive at the next snapshot.
     */
    private final AtomicLong lostEvents = new AtomicLong();
    private final File directory;
    private final Consumer<String> logger;
    private final LongSupplier clock;
    private final BooleanSupplier enabled;
    private final Map<String, Turn> turns = new LinkedHashMap<>();
    private final Gson gson = new Gson();
    /**
     * Stays null if the opening task failed, and rows are then skipped.
     */
    private Writer events;
    /**
     * A single row counter is shared by all responses, so seq orders rows across the whole log.
     */
    private long sequence;
    /**
     * Set by any failed task; from then on no more PCM is saved and verdicts are inconclusive.
     */
    private boolean ioFailed;
    private volatile boolean closing;
    private boolean wireAttached;
    /**
     * Clock reading at the end of the last manifest write, used to limit routine snapshots to one
     * per 1000 clock units.
     */
    private long lastSnapshot;
    private long savedBytes;
    /**
     * Set when a chunk of a saved stage is skipped because of the size cap or an earlier I/O
     * failure; nothing clears it.
     */
    private boolean archiveTruncated;
    /**
     * Set by the finalizer; read and written only where tasks run after the worker has started.
     */
    private boolean finalized;
    /**
     * Total PCM kept on disk across all responses is 96 MiB (100,663,296 bytes), about 52 minutes
     * at 16 kHz mono 16-bit.
     */
    private static final long MAX_SAVED_BYTES = 96L * 1024L * 1024L;
    /**
     * Limits bytes held in queued tasks to 16 MiB; past it, bytes() calls are dropped and counted
     * instead of blocking the caller.
     */
    private static final long MAX_QUEUED_BYTES = 16L * 1024L * 1024L;

    /**
     * Returns null unless the host is debuggable and capture is enabled right now, so callers must
     * null-check; the same supplier is checked again on every later call.
     */
    static ElaitAudioEvidence forDebugHost(
            boolean debuggable,
            File directory,
            Consumer<String> logger,
            LongSupplier clock,
            BooleanSupplier enabled) {
        return debuggable && enabled.getAsBoolean() ? new ElaitAudioEvidence(directory, logger, clock, enabled) : null;
    }

    ElaitAudioEvidence(File directory, Consumer<String> logger, LongSupplier clock) {
        // Capture stays enabled for the object's whole life.
        this(directory, logger, clock, () -> true);
    }

    ElaitAudioEvidence(File directory, Consumer<String> logger, LongSupplier clock, BooleanSupplier enabled) {
        this.directory = directory;
        this.logger = logger;
        this.clock = clock;
        this.enabled = enabled;
        // This task is queued first, so it runs before any later task; if it throws, ioFailed is
        // set and neither event rows nor PCM are written afterwards.
        submit(0, () -> {
            if (!directory.isDirectory() && !directory.mkdirs()) {
                throw new IOException("Cannot create evidence directory");
            }
            events = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(new File(directory, "events.ndjson")), StandardCharsets.UTF_8));
            log("event=evidence_open directory=" + directory.getAbsolutePath()
                    + " schema=1 format=pcm_s16le rate=16000 channels=1");
        });
    }

    /** Records whether the wire stage is captured; the timestamp is taken on the worker. */
    void transport(boolean attached, String detail) {
        submit(0, () -> {
            // Without an attached wire stage, every response's verdict becomes
            // INCONCLUSIVE_CAPTURE_COVERAGE.
            wireAttached = attached;
            write("", attached ? "wire_attached" : "wire_unavailable", detail, clock.getAsLong());
            snapshot("coverage");
        });
    }

    void event(String responseId, String event, String detail) {
        // Time is read on the caller thread so queueing delay does not shift the recorded marker.
        long at = clock.getAsLong();
        submit(0, () -> {
            Turn turn = turn(responseId);
            // A repeated event name overwrites its earlier time, so markers keep the latest
            // occurrence.
            turn.markers.put(event, at);
            write(responseId, event, detail, at);
            // Player, lifecycle and any *.done events always refresh the manifest; other events
            // refresh it only when 1000 clock units have passed, measured from the caller-side
            // time.
            if (event.startsWith("player.") || event.startsWith("lifecycle.") || event.endsWith(".done") || at - lastSnapshot >= 1_000) {
                snapshot(event);
            }
            // After playback drains, the response's PCM files are closed and forgotten; a later
            // chunk for the same stage reopens its file in append mode instead of truncating it.
            if ("player.drained".equals(event)) {
                for (OutputStream file : turn.files.values()) {
                    file.close();
                }
                turn.files.clear();
            }
        });
    }

    void text(String responseId, String text) {
        submit(0, () -> {
            Turn turn = turn(responseId);
            // The cap is checked before appending, so one chunk can overrun it: at 262,143 chars,
            // a 1,000-char chunk still lands and leaves 263,143.
            if (text != null && turn.text.length() < 256 * 1024) {
                turn.text.append(text);
            }
        });
    }

    void bytes(String responseId, String stage, byte[] data) {
        // The detail is empty here, so these chunks are never counted as wire continuations.
        bytes(responseId, stage, data, 0, data.length, "");
    }

    void bytes(String responseId, String stage, byte[] data, int offset, int length, String detail) {
        // Empty or negative lengths are ignored entirely: no digest, row or packet count.
        if (length <= 0) {
            return;
        }
        // The slice is copied before queuing so the caller may reuse its buffer at once; this copy
        // is what the byte budget measures.
        byte[] copy = Arrays.copyOfRange(data, offset, offset + length);
        long at = clock.getAsLong();
        submit(copy.length, () -> {
            Turn turn = turn(responseId);
            // Every stage name gets a digest, including saved and reject.* stages that are never
            // written to disk.
            Digest digest = turn.stages.computeIfAbsent(stage, ignored -> new Digest());
            digest.add(copy);
            if (stage.equals("wire") && detail.contains("opcode=continuation")) {
                turn.continuationBytes += copy.length;
            }
            int saved = 0;
            // These stages, plus wire, are kept as PCM files; saved and reject.* chunks are
            // digested and logged only.
            boolean wavCapacityReserved = "sdk".equals(stage) || "accepted".equals(stage)
                    || "decoded".equals(stage) || "written".equals(stage)
                    || "decoder_input".equals(stage);
            // Each chunk is checked on its own against the cap: with 100 bytes of room, a 200-byte
            // chunk is skipped and marks truncation, while a following 50-byte chunk is still
            // saved.
            if ((wavCapacityReserved || "wire".equals(stage)) && !ioFailed
                    && savedBytes + copy.length <= MAX_SAVED_BYTES) {
                OutputStream file = turn.files.get(stage);
                if (file == null) {
                    file = new BufferedOutputStream(new FileOutputStream(
                            new File(directory, safe(turn.id) + "." + stage + ".pcm"), true));
                    turn.files.put(stage, file);
                }
                file.write(copy);
                savedBytes += copy.length;
                saved = copy.length;
            } else if (wavCapacityReserved || "wire".equals(stage)) {
                archiveTruncated = true;
            }
            Map<String, Object> row = base(responseId, "audio_packet", at);
            row.put("stage", stage);
            row.put("bytes", copy.length);
            row.put("saved_bytes", (long) saved);
            // These flags come from markers set by event tasks queued earlier, showing whether the
            // chunk arrived after each end marker.
            row.put("after_wire_audio_done", turn.markers.containsKey("wire.response.audio.done"));
            row.put("after_sdk_audio_done", turn.markers.containsKey("sdk.response.audio.done"));
            row.put("after_wire_response_done", turn.markers.containsKey("wire.response.done"));
            // chunk_crc32 covers only this chunk, while total_bytes is the stage's running count.
            row.put("chunk_crc32", crc(copy));
            row.put("total_bytes", digest.bytes);
            row.put("detail", detail);
            writeRow(row);
            // Rejected-stage chunks always force a snapshot; other stages wait for 1000 clock
            // units, checked with a fresh clock read on the worker.
            if (!stage.startsWith("reject.") && clock.getAsLong() - lastSnapshot < 1_000) {
                return;
            }
            snapshot(stage);
        });
    }

    private Turn turn(String responseId) {
        // Null and empty IDs share one bucket, so their audio is digested and compared together.
        String id = responseId == null || responseId.isEmpty() ? "unattributed" : responseId;
        return turns.computeIfAbsent(id, Turn::new);
    }

    private void submit(int bytes, IoAction action) {
        // After close starts, calls return silently and are not counted as lost.
        if (closing) {
            return;
        }
        // Each call made while disabled counts as lost, which makes later verdicts inconclusive.
        if (!enabled.getAsBoolean()) {
            lostEvents.incrementAndGet();
            return;
        }
        // The reservation is made before the check: with 15.9 MiB queued, a 200 KiB chunk would
        // pass 16 MiB, so it is undone and the call counted as lost.
        if (queuedBytes.addAndGet(bytes) > MAX_QUEUED_BYTES) {
            queuedBytes.addAndGet(-bytes);
            lostEvents.incrementAndGet();
            return;
        }
        try {
            worker.execute(() -> {
                try {
                    // A task that passed the closing check but was queued after the finalizer is dropped.
                    if (!finalized) action.run();
                } catch (Exception error) {
                    // Any failure, including a failed open or snapshot, stops further PCM saving
                    // and makes verdicts inconclusive; the task's bytes are still released below.
                    ioFailed = true;
                    log("event=evidence_error error=" + error);
                } finally {
                    queuedBytes.addAndGet(-bytes);
                }
            });
        } catch (RejectedExecutionException closed) {
            // The queue is full or the worker is shut down, so the reservation is released and the
            // loss counted.
            queuedBytes.addAndGet(-bytes);
            lostEvents.incrementAndGet();
        }
    }

    private Map<String, Object> base(String responseId, String event, long at) {
        Map<String, Object> row = new LinkedHashMap<>();
        // Pre-increment makes the first row's seq 1.
        row.put("seq", ++sequence);
        row.put("mono_ms", at);
        row.put("response_id", responseId);
        row.put("event", event);
        return row;
    }

    private void write(String responseId, String event, String detail, long at) throws IOException {
        Map<String, Object> row = base(responseId, event, at);
        row.put("detail", detail);
        writeRow(row);
        log("response=" + responseId + " event=" + event + " mono_ms=" + at + " " + detail);
    }

    private void writeRow(Map<String, Object> row) throws IOException {
        if (events != null) {
            events.write(gson.toJson(row));
            events.write('\n');
        }
    }

    private void snapshot(String reason) throws IOException {
        Map<String, Object> manifest = new LinkedHashMap<>();
        manifest.put("schema", 1);
        manifest.put("wire_attached", wireAttached);
        manifest.put("evidence_version", "20261025-v1");
        manifest.put("expected_output_format", "pcm_raw");
        manifest.put("sample_rate", 16000);
        manifest.put("channels", 1);
        manifest.put("sample_width", 2);
        manifest.put("lost_events", lostEvents.get());
        manifest.put("io_failed", ioFailed);
        manifest.put("archive_truncated", archiveTruncated);
        manifest.put("saved_bytes", savedBytes);
        manifest.put("save_limit_bytes", MAX_SAVED_BYTES);
        List<Map<String, Object>> responses = new ArrayList<>();
        // Turns are listed in the order their responses were first seen.
        for (Turn turn : turns.values()) {
            // PCM files are flushed first so their on-disk content matches the digests in this
            // manifest.
            for (OutputStream file : turn.files.values()) {
                file.flush();
            }
            Map<String, Object> digest = new LinkedHashMap<>();
            Map<String, Object> stages = new LinkedHashMap<>();
            for (Map.Entry<String, Digest> entry : turn.stages.entrySet()) {
                stages.put(entry.getKey(), entry.getValue().snapshot());
            }
            digest.put("response_id", turn.id);
            digest.put("stages", stages);
            digest.put("markers", turn.markers);
            digest.put("wire_continuation_bytes", turn.continuationBytes);
            digest.put("reply_text", turn.text.toString());
            // Losslessness is global: one dropped call, failure or truncation makes every response
            // inconclusive.
            String verdict = verdict(turn.stages, wireAttached && lostEvents.get() == 0
                    && !ioFailed && !archiveTruncated, turn.markers.containsKey("player.drained"));
            if ("CLIENT_BYTES_MATCH_VERIFY_WIRE_CONTENT_AND_SERVER_TTS".equals(verdict)
                    && !(turn.markers.containsKey("wire.response.audio.done")
                    && turn.markers.containsKey("wire.response.done"))) {
                // Without both wire end markers a full match is still inconclusive.
                verdict = "INCONCLUSIVE_WIRE_END_NOT_SEEN";
            }
            digest.put("boundary_result", verdict);
            responses.add(digest);
            // Only these reasons log a per-response summary; throttled snapshots stay silent.
            if (reason.startsWith("player.") || "sdk.response.audio.done".equals(reason) || "close".equals(reason)
                    || reason.startsWith("reject.")) {
                log("event=evidence_summary response=" + turn.id + " reason=" + reason
                        + " boundary=" + verdict + " wire_continuation_bytes=" + turn.continuationBytes
                        + " stages=" + gson.toJson(stages));
            }
        }
        manifest.put("responses", responses);
        // The manifest goes to a pending file first and is then moved over manifest.json; with an
        // atomic move, readers see the whole old or whole new file, and otherwise a plain
        // replacing move is used.
        File temporary = new File(directory, "manifest.pending");
        File manifestFile = new File(directory, "manifest.json");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(temporary), StandardCharsets.UTF_8)) {
            gson.toJson(manifest, writer);
        }
        try {
            Files.move(temporary.toPath(), manifestFile.toPath(),
                    StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException unsupported) {
            Files.move(temporary.toPath(), manifestFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Event rows reach disk here; between snapshots they stay in the buffered writer.
        if (events != null) {
            events.flush();
        }
        // Read after all writing, so the throttle interval starts when the snapshot ends.
        lastSnapshot = clock.getAsLong();
    }

    /** The first mismatch owns the deterministic diagnostic class; missing stages are inconclusive. */
    static String verdict(Map<String, Digest> stages, boolean capturedTransportLossless, boolean drained) {
        // Undrained responses and incomplete capture return before any digest is compared.
        if (!drained) return "PENDING_OR_INTERRUPTED";
        if (!capturedTransportLossless) return "INCONCLUSIVE_CAPTURE_COVERAGE";
        // Adjacent pairs are compared, six in all, and the switch uses the index of the later
        // stage; if wire matches sdk but accepted differs from sdk, the index is 1 and the result
        // is APP_SESSION_FILTER_MISMATCH.
        String[] order = {"wire", "sdk", "accepted", "decoder_input", "decoded", "saved", "written"};
        for (int index = 0; index < order.length - 1; index++) {
            Digest left = stages.get(order[index]);
            Digest right = stages.get(order[index + 1]);
            // A missing left stage is reported before a missing right one, so a missing wire wins
            // over a missing sdk.
            if (left == null) return "INCONCLUSIVE_MISSING_STAGE_" + order[index];
            if (right == null) return "INCONCLUSIVE_MISSING_STAGE_" + order[index + 1];
            if (!left.same(right)) {
                return switch (index + 1) {
                    case 1 -> "SDK_DELIVERY_MISMATCH";
                    case 2 -> "APP_SESSION_FILTER_MISMATCH";
                    case 3 -> "APP_PLAYER_INPUT_MISMATCH";
                    case 4 -> "DECODER_TRANSFORM_OR_LOSS";
                    case 5 -> "APP_WAV_SAVE_MISMATCH";
                    // Index 6 compares saved with written.
                    default -> "APP_WRITE_MISMATCH";
                };
            }
        }
        return "CLIENT_BYTES_MATCH_VERIFY_WIRE_CONTENT_AND_SERVER_TTS";
    }

    private void log(String line) {
        // Logger exceptions are swallowed so a failing logger cannot mark the capture failed or
        // break a task.
        try { logger.accept(line); } catch (RuntimeException ignored) {}
    }
    /**
     * Every character outside ASCII letters, digits, underscore and hyphen becomes an underscore,
     * so resp.1 becomes resp_1.
     */
    static String safe(String id) { return id.replaceAll("[^a-zA-Z0-9_-]", "_"); }
    static String hex(byte[] value) {
        StringBuilder out = new StringBuilder();
        // Masking with 0xff stops sign extension, so byte -1 prints as ff, not ffffffff.
        for (byte item : value) out.append(String.format(Locale.ROOT, "%02x", item & 0xff));
        return out.toString();
    }

    private static String crc(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        // The hex has no zero padding, so a CRC of 0x0000abcd prints as abcd.
        return Long.toHexString(crc.getValue());
    }

    @Override
    public void close() {
        // Only the first call proceeds; setting closing also makes submit drop new work.
        if (closing) return;
        closing = true;
        // Writes the last manifest, then marks the capture finalized and closes every PCM file and
        // the event log, even when that snapshot failed.
        Runnable finalize = () -> {
            try { snapshot("close"); }
            catch (Exception error) { log("event=evidence_finalize_error error=" + error); }
            finally {
                finalized = true;
                for (Turn turn : turns.values()) {
                    for (OutputStream file : turn.files.values()) {
                        try { file.close(); } catch (IOException ignored) {}
                    }
                }
                if (events != null) {
                    try { events.close(); } catch (IOException ignored) {}
                }
            }
        };
        try {
            worker.execute(finalize);
            // Shut down without waiting; the finalizer runs after the already queued work.
            worker.shutdown();
        } catch (RejectedExecutionException closed) {
            // The full queue refused the finalizer, so it is counted as lost and run on a separate
            // thread once the worker drains, waiting at most 30 seconds.
            lostEvents.incrementAndGet();
            worker.shutdown();
            Thread finalizer = new Thread(() -> {
                try {
                    if (worker.awaitTermination(30, TimeUnit.SECONDS)) {
                        finalize.run();
                    } else {
                        log("event=evidence_finalize_timeout");
                    }
                } catch (InterruptedException interrupted) {
                    // The interrupt flag is restored, and the finalizer does not run in this case.
                    Thread.currentThread().interrupt();
                }
            }, "claw-evidence-overflow-finalize");
            finalizer.start();
        }
    }

    /** Waits for the worker to terminate. */
    boolean awaitClosed(long timeoutMs) throws InterruptedException {
        // In the overflow path the finalizer runs on its own thread after termination, so a true
        // result there does not mean the final manifest is written.
        return worker.awaitTermination(timeoutMs, TimeUnit.MILLISECONDS);
    }

    /**
     * Lets task bodies throw checked exceptions, which submit records as an I/O failure.
     */
    private interface IoAction { void run() throws Exception; }

    /**
     * Holds per-response state: stage digests, open PCM streams by stage, event times by name and
     * reply text.
     */
    private static final class Turn {
        final String id;
        final Map<String, Digest> stages = new LinkedHashMap<>();
        final Map<String, OutputStream> files = new LinkedHashMap<>();
        final Map<String, Long> markers = new LinkedHashMap<>();
        final StringBuilder text = new StringBuilder();
        /**
         * Sum of wire bytes whose detail marked them as continuation frames.
         */
        long continuationBytes;
        Turn(String id) { this.id = id; }
    }

    /**
     * Keeps a running fingerprint of one stage's bytes: length, packet count, CRC32 and SHA-256.
     */
    static final class Digest {
        final CRC32 crc = new CRC32();
        final MessageDigest sha;
        long bytes;
        long packets;
        Digest() {
            // SHA-256 is required of every Java platform, so a lookup failure here becomes an
            // unchecked error.
            try { sha = MessageDigest.getInstance("SHA-256"); }
            catch (Exception error) { throw new IllegalStateException(error); }
        }
        void add(byte[] data) {
            add(data, 0, data.length);
        }
        void add(byte[] data, int offset, int length) {
            bytes += length;
            packets++;
            crc.update(data, offset, length);
            sha.update(data, offset, length);
        }
        Map<String, Object> snapshot() {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("bytes", bytes);
            out.put("packets", packets);
            out.put("crc32", Long.toHexString(crc.getValue()));
            try {
                // Digesting a clone leaves the running hash untouched, so data can still be added
                // after a snapshot.
                MessageDigest copy = (MessageDigest) sha.clone();
                out.put("sha256", hex(copy.digest()));
            } catch (CloneNotSupportedException unavailable) {
                // Both sides of same() then hold this same text, so only length and CRC decide the
                // match.
                out.put("sha256", "unavailable_use_crc32_and_raw_file");
            }
            return out;
        }
        boolean same(Digest other) {
            // Packet counts are not compared, so the same bytes split differently, such as two
            // 100-byte packets against one 200-byte packet, still match.
            return other != null && bytes == other.bytes && crc.getValue() == other.crc.getValue()
                    && snapshot().get("sha256").equals(other.snapshot().get("sha256"));
        }
    }
}
