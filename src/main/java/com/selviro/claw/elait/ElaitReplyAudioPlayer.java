/*
 * Streams one reply at a time from encoded packets to the speaker, with status updates tied to
 * what the track actually plays. A turn is opened with begin(), fed with append() and sealed with
 * finish() or finishCanceled(). Packets are decoded in order on one decode thread and queued as
 * 16-bit mono PCM. The first decoded PCM triggers a main-thread focus request, and a single output
 * thread then writes and drains an AudioTrack. The volatile current turn is shared state: begin,
 * interrupt, close or completion replace it, and every stage checks active() so work left over
 * from a stale turn stops quietly.
 */
package com.selviro.claw.elait;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFocusRequest;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTimestamp;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.selviro.claw.assistant.ClawAssistant;
import com.selviro.claw.assistant.ClawAudioInputSource;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

/** Serialized playback of raw PCM reply audio; visible status follows actual speaker output. */
final class ElaitReplyAudioPlayer implements AutoCloseable {
  /**
   * Mono 16-bit at 16 kHz is 32,000 bytes per second, the basis of every byte/millisecond
   * conversion here.
   */
  private static final int SAMPLE_RATE = 16_000;
  private static final int REFILL_WAIT_MS = 1_500;
  /**
   * One warmup silence packet is 16000 * 2 * 20 / 1000 = 640 bytes.
   */
  private static final int WARMUP_PACKET_MS = 20;
  /**
   * The warmup prime is 640 * 800 / 20 = 25,600 bytes, which is 800 ms of silence.
   */
  private static final int NOTIFICATION_WARMUP_MS = 800;

  /**
   * The main-thread handler runs focus handling, status callbacks, failure handling and
   * completion, so client callbacks are serialized there.
   */
  private final Handler main = new Handler(Looper.getMainLooper());
  /**
   * A single thread keeps packets, the finish step and trace closing in submission order.
   */
  private final ExecutorService decoding = Executors.newSingleThreadExecutor(
      runnable -> new Thread(runnable, "claw-reply-decode"));
  private final ExecutorService output = Executors.newSingleThreadExecutor(
      runnable -> new Thread(runnable, "claw-reply-playback"));
  private final Consumer<String> state;
  private final Consumer<String> error;
  private final Consumer<Boolean> playing;
  private final Consumer<String> drained;
  private final boolean warmupSpeech;
  private final Runnable speechStarted;
  private final AudioManager audio;
  private final File traceDirectory;
  private ElaitAudioEvidence evidence;
  private AudioFocusRequest focus;
  /**
   * The turn that may still make progress; any other Turn is treated as dead by active().
   */
  private volatile Turn current;
  private volatile boolean closed;
  /**
   * Attributes evidence for packets that arrive when no turn exists, and names the final evidence
   * event on close.
   */
  private String lastResponseId = "unattributed";

  private void evidence(String id, String stage, String detail) {
    ElaitAudioEvidence value = evidence;
    if (value != null) value.event(id, stage, detail);
  }

  private void evidenceBytes(
      String id, String stage, byte[] bytes, int offset, int length, String detail) {
    ElaitAudioEvidence value = evidence;
    if (value != null) value.bytes(id, stage, bytes, offset, length, detail);
  }

  ElaitReplyAudioPlayer(Context context, Consumer<String> state, Consumer<String> error,
      Consumer<Boolean> playing, Consumer<String> drained) {
    this(context, state, error, playing, drained, false);
  }

  /**
   * Defaults speechStarted to a no-op.
   */
  ElaitReplyAudioPlayer(Context context, Consumer<String> state, Consumer<String> error,
      Consumer<Boolean> playing, Consumer<String> drained, boolean warmupSpeech) {
    this(context, state, error, playing, drained, warmupSpeech, () -> {});
  }

  ElaitReplyAudioPlayer(Context context, Consumer<String> state, Consumer<String> error,
      Consumer<Boolean> playing, Consumer<String> drained, boolean warmupSpeech,
      Runnable speechStarted) {
    this.state = state;
    this.error = error;
    this.playing = playing;
    this.drained = drained;
    this.warmupSpeech = warmupSpeech;
    this.speechStarted = speechStarted;
    audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    File files = context.getExternalFilesDir(null);
    // Raw PCM traces are kept only for debuggable builds, under the app's external files
    // directory, or under the cache directory when that is unavailable.
    traceDirectory = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
        ? new File(files == null ? context.getCacheDir() : files, "claw/reply-audio") : null;
  }

  void setEvidence(ElaitAudioEvidence value) {
    evidence = value;
  }

  void begin(String id) {
    begin(id, 0L);
  }

  /**
   * The previous turn is interrupted first. The id is recorded even after close so rejected
   * packets are still attributed, but no new turn is created once closed.
   */
  void begin(String id, long submittedAt) {
    interrupt();
    lastResponseId = id;
    if (!closed) current = new Turn(id, submittedAt);
  }

  private void timing(Turn turn, String message) {
    long now = SystemClock.elapsedRealtime();
    // A submittedAt of 0 means no submit time was given, logged as -1.
    ElaitRuntime.voiceTiming("response=" + turn.responseId
        + " since_response_ms=" + (now - turn.createdAt)
        + " since_submit_ms=" + (turn.submittedAt == 0L ? -1L : now - turn.submittedAt)
        + " " + message);
  }

  void append(byte[] packet) {
    // The turn is captured once so the reject checks and the decode task all refer to the same
    // turn, even if begin() swaps it concurrently.
    Turn turn = current;
    if (packet == null || packet.length == 0) return;
    String id = turn == null ? lastResponseId : turn.responseId;
    // Rejection reasons are checked in priority order: closed player, no turn, canceled turn, then
    // input already sealed by finish().
    String reject = closed ? "closed" : turn == null ? "no_turn"
        : turn.canceled ? "canceled" : turn.finishQueued ? "audio_done" : null;
    if (reject != null) {
      evidenceBytes(id, "reject.player." + reject, packet, 0, packet.length, "");
      return;
    }
    // Bytes are reserved before queueing so hasPendingAudio() reports work that is still waiting
    // for the decoder. Every exit path gives the reservation back.
    long pending = turn.pendingDecodeBytes.addAndGet(packet.length);
    // At most 8 MiB of encoded audio may wait for the decoder.
    if (pending > 8_388_608L) {
      // The over-limit packet is not queued, so its reservation is returned and the whole turn is
      // failed instead of losing audio silently.
      turn.pendingDecodeBytes.addAndGet(-packet.length);
      evidenceBytes(id, "reject.player.decode_limit", packet, 0, packet.length, "");
      failTurn(turn, "回复音频缓存已满，请重试");
      return;
    }
    long receivedAt = SystemClock.elapsedRealtime();
    try {
      decoding.execute(() -> {
        long queued = SystemClock.elapsedRealtime() - receivedAt;
        // Measures how long the packet sat behind earlier packets on the decode thread.
        turn.maxDecodeQueueMs = Math.max(turn.maxDecodeQueueMs, queued);
        try {
          // The turn may have been interrupted while the task waited, so the check is repeated on
          // the decode thread.
          if (active(turn)) {
            evidenceBytes(id, "decoder_input", packet, 0, packet.length, "");
            appendPcm(turn, turn.decoder.accept(packet));
          } else {
            evidenceBytes(id, "reject.player.inactive_decode", packet, 0, packet.length, "");
          }
        } catch (RuntimeException error) {
          evidence(id, "player.decode_error", error.toString());
          failTurn(turn, "回复音频格式异常，请重试");
        } finally {
          turn.pendingDecodeBytes.addAndGet(-packet.length);
        }
      });
    } catch (RejectedExecutionException ignored) {
      turn.pendingDecodeBytes.addAndGet(-packet.length);
      evidenceBytes(id, "reject.player.worker_closed", packet, 0, packet.length, "");
    }
  }

  /**
   * Runs on the decode thread. It keeps output sample-aligned by holding back a trailing odd byte
   * in turn.carry. For example, 5 bytes with no carry queue 4 and keep 1. The next 3 bytes become
   * 4 with the carried byte in front, and carry resets to -1.
   */
  private void appendPcm(Turn turn, byte[] pcm) {
    if (pcm.length == 0 || !active(turn)) return;
    if (turn.carry >= 0) {
      byte[] merged = new byte[pcm.length + 1];
      merged[0] = (byte) turn.carry;
      System.arraycopy(pcm, 0, merged, 1, pcm.length);
      pcm = merged;
      turn.carry = -1;
    }
    int aligned = pcm.length & ~1;
    if (aligned < pcm.length) turn.carry = pcm[pcm.length - 1] & 0xff;
    // A lone byte becomes the carry and nothing is queued yet.
    if (aligned == 0) return;
    // The array is copied only when a trailing byte must be trimmed.
    byte[] ready = aligned == pcm.length ? pcm : Arrays.copyOf(pcm, aligned);
    evidenceBytes(turn.responseId, "decoded", ready, 0, ready.length,
        "carry_bytes=" + (turn.carry >= 0 ? 1 : 0));
    // A refused offer fails the turn, and the bytes are not added to the decoded total.
    if (!turn.buffer.offer(ready)) {
      failTurn(turn, "回复音频缓存已满，请重试");
      return;
    }
    turn.bytes += aligned;
    if (traceDirectory != null && !turn.traceFailed) {
      try {
        // Opened lazily on the first aligned chunk. After an I/O error, traceFailed stops further
        // attempts for this turn.
        if (turn.trace == null) turn.trace = new ElaitReplyAudioTrace(traceDirectory, turn.responseId);
        long before = turn.trace.bytes();
        turn.trace.append(ready);
        evidenceBytes(turn.responseId, "saved", ready, 0,
            (int) (turn.trace.bytes() - before), "");
      }
      catch (IOException error) {
        evidence(turn.responseId, "player.save_error", error.toString());
        turn.traceFailed = true;
        closeTrace(turn);
      }
    }
    // Only the first aligned chunk starts playback. started is volatile because the main and
    // output threads read it.
    if (!turn.started) {
      turn.firstPcmAt = SystemClock.elapsedRealtime();
      turn.started = true;
      timing(turn, "event=first_decoded_pcm bytes=" + aligned
          + " max_decode_queue_ms=" + turn.maxDecodeQueueMs);
      main.post(() -> startPlayback(turn));
    }
  }

  /**
   * Runs on the main thread. Bluetooth input selects voice-communication usage, other input
   * selects media usage, and the same attributes are reused for the AudioTrack.
   */
  private void startPlayback(Turn turn) {
    if (!active(turn)) return;
    timing(turn, "event=playback_main_dispatched first_pcm_dispatch_ms="
        + (SystemClock.elapsedRealtime() - turn.firstPcmAt));
    try {
      boolean bluetooth = ClawAssistant.state().audioInputSource == ClawAudioInputSource.BLUETOOTH;
      turn.attributes = new AudioAttributes.Builder()
          .setUsage(bluetooth ? AudioAttributes.USAGE_VOICE_COMMUNICATION : AudioAttributes.USAGE_MEDIA)
          .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build();
      focus = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
          .setAudioAttributes(turn.attributes)
          .setOnAudioFocusChangeListener(changeValue -> {
            if (active(turn) && (changeValue == AudioManager.AUDIOFOCUS_LOSS
                || changeValue == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)) {
              timing(turn, "event=audio_focus_lost change=" + changeValue);
              interrupt();
              error.accept("播放被其他音频打断，请重试");
            }
          }, main).build();
      long focusStartedAt = SystemClock.elapsedRealtime();
      // Without an AudioManager the request is treated as failed.
      int result = audio == null ? AudioManager.AUDIOFOCUS_REQUEST_FAILED : audio.requestAudioFocus(focus);
      timing(turn, "event=audio_focus_result result=" + result
          + " elapsed_ms=" + (SystemClock.elapsedRealtime() - focusStartedAt));
      if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
        interrupt();
        error.accept("音频被其他应用占用，请重试");
        return;
      }
      turn.outputQueuedAt = SystemClock.elapsedRealtime();
      // The output thread may be shut down by close(). The resulting RuntimeException reaches
      // failTurn, which ignores turns that are no longer active.
      output.execute(() -> play(turn));
    } catch (RuntimeException exception) {
      failTurn(turn, "回复音频暂时无法播放");
    }
  }

  void finish() {
    finish(false);
  }

  void finishCanceled() {
    finish(true);
  }

  boolean hasPendingAudio() {
    Turn turn = current;
    // False for inactive turns, and true once decoding has produced PCM or packets are still
    // waiting for the decoder.
    return turn != null && active(turn)
        && (turn.started || turn.pendingDecodeBytes.get() > 0L);
  }

  private void finish(boolean canceledStream) {
    Turn turn = current;
    // The canceled flag is set before the early return, so a cancel that follows an earlier
    // finish() still lets the queued finish step discard a partial tail.
    if (turn != null && canceledStream) turn.canceledStream = true;
    if (closed || turn == null || turn.canceled || turn.finishQueued) return;
    // Sealing makes append() reject later packets for this turn.
    turn.finishQueued = true;
    evidence(turn.responseId, "player.input_sealed",
        "canceled_stream=" + canceledStream + " pending_decode_bytes="
            + turn.pendingDecodeBytes.get());
    try {
      // The finish step goes through the decode executor, so it runs after every packet already
      // queued.
      decoding.execute(() -> finishDecoded(turn));
    } catch (RejectedExecutionException ignored) {
    }
  }

  /**
   * Flushes the decoder. A leftover carry byte means an odd total byte count. That is a failure
   * for a normally finished stream, but for a canceled stream the partial tail is dropped and
   * playback proceeds with what was decoded.
   */
  private void finishDecoded(Turn turn) {
    if (!active(turn)) return;
    try {
      appendPcm(turn, turn.decoder.finish());
      if (turn.carry >= 0) throw new IllegalArgumentException("Incomplete PCM sample");
    } catch (RuntimeException error) {
      evidence(turn.responseId, "player.decode_finish_error", error.toString());
      if (!turn.canceledStream) {
        failTurn(turn, "回复音频数据不完整，请重试");
        return;
      }
      timing(turn, "event=canceled_partial_tail_discarded error=" + error);
      turn.carry = -1;
    }
    // Sealing the buffer lets the output thread's take() end once the queue is empty.
    turn.buffer.finish();
    turn.streamDoneAt = SystemClock.elapsedRealtime();
    closeTrace(turn);
    ElaitRuntime.voiceTiming("voice audio_received response=" + turn.responseId
        + " elapsed_ms=" + (SystemClock.elapsedRealtime() - turn.createdAt)
        + " bytes=" + turn.bytes
        + " pcm_ms=" + pcmMillis(turn.bytes)
        + " format=pcm_raw sample_rate=" + SAMPLE_RATE);
    // If no PCM was ever decoded, play() never runs, so completion is delivered directly.
    if (!turn.started) main.post(() -> completePlayback(turn));
  }

  private void play(Turn turn) {
    AudioTrack track = null;
    try {
      long prebufferWaitStartedAt = SystemClock.elapsedRealtime();
      timing(turn, "event=prebuffer_wait_start output_dispatch_ms="
              + (prebufferWaitStartedAt - turn.outputQueuedAt)
              + " queued_pcm_ms=" + pcmMillis(turn.buffer.queuedBytes())
              + " target_ms=1000");
      // In warmup mode the prebuffer wait is skipped because silence is written first while speech
      // accumulates.
      boolean ready = warmupSpeech || turn.buffer.awaitStart();
      timing(turn, "event=prebuffer_wait_end ready=" + ready
              + " wait_ms=" + (SystemClock.elapsedRealtime() - prebufferWaitStartedAt)
              + " queued_pcm_ms=" + pcmMillis(turn.buffer.queuedBytes())
              + " warmup_overlap=" + warmupSpeech);
      if (!ready || !active(turn)) return;
      long trackStartedAt = SystemClock.elapsedRealtime();
      // A non-positive minimum means the device rejects this format.
      int min = AudioTrack.getMinBufferSize(SAMPLE_RATE,
          AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
      if (min <= 0) throw new IllegalStateException("Unsupported output format");
      // The buffer is at least 8 KiB, which is 4,096 frames or 256 ms at this rate.
      track = new AudioTrack.Builder().setAudioAttributes(turn.attributes)
          .setAudioFormat(new AudioFormat.Builder().setSampleRate(SAMPLE_RATE)
              .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
              .setEncoding(AudioFormat.ENCODING_PCM_16BIT).build())
          .setTransferMode(AudioTrack.MODE_STREAM).setBufferSizeInBytes(Math.max(min, 8 * 1024)).build();
      AudioTrack created = track;
      int silenceBytes = SAMPLE_RATE * 2 * WARMUP_PACKET_MS / 1_000;
      // The prime is 800 ms of silence in warmup mode, or otherwise the first queued PCM chunk.
      byte[] first = warmupSpeech ? new byte[silenceBytes * NOTIFICATION_WARMUP_MS / WARMUP_PACKET_MS]
              : turn.buffer.take();
      if (first == null || !active(turn)) return;
      int firstWritten;
      long written;
      // Publishing the track under the turn's lock lets interrupt() pause and flush it safely. The
      // active check after publishing catches an interrupt that ran just before.
      synchronized (turn) {
        turn.track = created;
        if (!active(turn)) return;
        if (created.getState() != AudioTrack.STATE_INITIALIZED) throw new IllegalStateException("Output initialization failed");
        // A non-blocking prime may accept only part of the array, and the rest is written by
        // writePcm from firstWritten onward.
        firstWritten = created.write(first, 0, first.length, AudioTrack.WRITE_NON_BLOCKING);
        if (firstWritten < 0) throw new IllegalStateException("Output prime " + firstWritten);
        written = firstWritten;
        if (warmupSpeech) turn.leadingSilenceBytes = written;
        else { turn.contentWrittenBytes = written; turn.contentQueued = firstWritten > 0; }
        evidenceBytes(turn.responseId, warmupSpeech ? "padding" : "written",
            first, 0, firstWritten, "write=prime");
        created.play();
        turn.playStartedAt = SystemClock.elapsedRealtime();
      }
      outputEvidence(turn, created, "start");
      // The playing status is reported only once the track has been started, and is skipped if the
      // turn ended meanwhile.
      main.post(() -> {
        if (active(turn)) {
          playing.accept(true);
          state.accept("正在回复…");
          if (warmupSpeech) pollSpeechStart(turn);
        }
      });
      ElaitRuntime.voiceTiming("voice audio_playback started response=" + turn.responseId
          + " elapsed_ms=" + (SystemClock.elapsedRealtime() - turn.createdAt)
          + " first_pcm_to_play_ms=" + (SystemClock.elapsedRealtime() - turn.firstPcmAt)
          + " buffer_frames=" + created.getBufferSizeInFrames()
          + " prebuffer_target_ms=1000"
          + " buffered_pcm_ms=" + pcmMillis(turn.bytes)
          + " track_init_ms=" + (SystemClock.elapsedRealtime() - trackStartedAt)
          + " since_submit_ms=" + (turn.submittedAt == 0L ? -1L : turn.playStartedAt - turn.submittedAt)
          + " format=pcm_raw sample_rate=" + SAMPLE_RATE);
      // Finishes the prime. Warmup silence is counted as padding, not content.
      written = writePcm(turn, created, first, firstWritten, written, 0L, !warmupSpeech);
      if (warmupSpeech) {
        byte[] silence = new byte[silenceBytes];
        // Keeps writing 640-byte silence packets until the buffer says startup audio is ready.
        // Blocking writes pace this at real time.
        while (active(turn) && !turn.buffer.startupReady()) written =
            writePcm(turn, created, silence, 0, written, 0L, false);
        timing(turn, "event=notification_warmup_complete leading_silence_ms="
            + pcmMillis(turn.leadingSilenceBytes)
            + " queued_speech_ms=" + pcmMillis(turn.buffer.queuedBytes()));
      }
      while (active(turn)) {
        long waitStartedAt = SystemClock.elapsedRealtime();
        // A null chunk ends the loop, so a sealed, emptied or canceled buffer leads to the padding
        // and drain steps below.
        byte[] pcm = turn.buffer.take();
        if (!active(turn) || pcm == null) break;
        long queueWaitMs = SystemClock.elapsedRealtime() - waitStartedAt;
        // The head is masked to read the int frame counter as unsigned. When the wait lasted 200
        // ms or more and the head had reached every written frame (written / 2), the track has
        // starved, so awaitRefill is consulted and the wait is re-measured to include it.
        if (!warmupSpeech && queueWaitMs >= 200L
            && (created.getPlaybackHeadPosition() & 0xffff_ffffL) >= written / 2L) {
          turn.buffer.awaitRefill(pcm.length, REFILL_WAIT_MS);
          if (!active(turn)) break;
          queueWaitMs = SystemClock.elapsedRealtime() - waitStartedAt;
        }
        turn.maxQueueWaitMs = Math.max(turn.maxQueueWaitMs, queueWaitMs);
        if (queueWaitMs >= 200L) {
          playbackTiming("audio_buffer_resumed", turn, created, written, queueWaitMs, 0L);
        }
        written = writePcm(turn, created, pcm, 0, written, queueWaitMs);
      }
      // Tops output up to one full track buffer with silence. For example, a 4,096-frame buffer is
      // 8,192 bytes, so 3,000 written bytes get 5,192 bytes of padding; larger outputs get none.
      int finalPadding = (int) Math.max(0L,
          created.getBufferSizeInFrames() * 2L - written);
      if (active(turn) && finalPadding > 0) written = writePcm(turn, created, new byte[finalPadding],
          0, written, 0L, false);
      long playedFrames = created.getPlaybackHeadPosition() & 0xffff_ffffL;
      long lastPlaybackProgressAt = SystemClock.elapsedRealtime();
      timing(turn, "event=playback_drain_start written_pcm_ms="
          + pcmMillis(turn.contentWrittenBytes)
          + " output_written_pcm_ms=" + pcmMillis(written)
          + " output_played_pcm_ms=" + (playedFrames * 1_000 / SAMPLE_RATE));
      // Drains by polling the head every 20 ms until it reaches every written frame, padding
      // included. If the head does not move for 5 s, the turn fails.
      while (active(turn) && playedFrames < written / 2L) {
        Thread.sleep(20L);
        long position = created.getPlaybackHeadPosition() & 0xffff_ffffL;
        if (position != playedFrames) {
          playedFrames = position;
          lastPlaybackProgressAt = SystemClock.elapsedRealtime();
        } else if (SystemClock.elapsedRealtime() - lastPlaybackProgressAt >= 5_000L) {
          throw new IllegalStateException("Output playback stalled before all PCM was played");
        }
      }
      if (!active(turn)) return;
      playbackTiming("audio_playback_complete", turn, created, written, 0L, 0L);
      outputEvidence(turn, created, "end");
      turn.drainAt = SystemClock.elapsedRealtime();
      // Completion is handed to the main thread, where callbacks run.
      main.post(() -> completePlayback(turn));
    } catch (Exception exception) {
      if (active(turn)) {
        timing(turn, "event=audio_playback_failed error=" + exception);
        failTurn(turn, "回复音频暂时无法播放");
      }
    } finally {
      // Clearing and releasing under the lock keeps interrupt() and pollSpeechStart() from
      // touching a released track.
      synchronized (turn) {
        turn.track = null;
        if (track != null) track.release();
      }
    }
  }

  private long writePcm(Turn turn, AudioTrack track, byte[] pcm, int offset,
      long writtenBytes, long queueWaitMs) {
    return writePcm(turn, track, pcm, offset, writtenBytes, queueWaitMs, true);
  }

  /**
   * Loops blocking writes until the array is written or the turn stops; a result of zero or less
   * aborts playback. When content is false, bytes count as leading silence only before any content
   * was queued.
   */
  private long writePcm(Turn turn, AudioTrack track, byte[] pcm, int offset,
      long writtenBytes, long queueWaitMs, boolean content) {
    int count = offset;
    long written = writtenBytes;
    while (count < pcm.length && active(turn)) {
      long writeStartedAt = SystemClock.elapsedRealtime();
      int result = track.write(pcm, count, pcm.length - count, AudioTrack.WRITE_BLOCKING);
      long writeMs = SystemClock.elapsedRealtime() - writeStartedAt;
      turn.maxWriteMs = Math.max(turn.maxWriteMs, writeMs);
      if (result <= 0) throw new IllegalStateException("Output write " + result);
      if (content) {
        if (!turn.contentQueued) {
          turn.contentQueued = true;
          timing(turn, "event=first_speech_pcm_written leading_silence_ms="
              + pcmMillis(turn.leadingSilenceBytes));
        }
        turn.contentWrittenBytes += result;
      } else if (!turn.contentQueued) turn.leadingSilenceBytes += result;
      evidenceBytes(turn.responseId, content ? "written" : "padding",
          pcm, count, result, "write=blocking");
      count += result;
      written += result;
      long now = SystemClock.elapsedRealtime();
      if (!turn.progressObserved && track.getPlaybackHeadPosition() > 0) {
        turn.progressObserved = true;
        timing(turn, "event=first_playback_progress observed_after_play_ms="
            + (now - turn.playStartedAt));
      }
      // Stats are logged at most about once per second, or immediately when the underrun count has
      // grown since the last stats line.
      if (now - turn.lastStatsAt >= 1_000L
          || track.getUnderrunCount() > turn.lastUnderruns) {
        playbackTiming("audio_playback_stats", turn, track, written, queueWaitMs, writeMs);
      }
    }
    return written;
  }

  /**
   * Polls on the main thread every 20 ms until the head passes the leading-silence frames, meaning
   * speech is audible. For example, 25,600 silence bytes are 12,800 frames, so the head must
   * exceed 12,800. A released track throws and ends polling.
   */
  private void pollSpeechStart(Turn turn) {
    if (!active(turn) || turn.speechStartDelivered) return;
    boolean ready;
    synchronized (turn) {
      AudioTrack track = turn.track;
      if (track == null || turn.contentWrittenBytes <= 0L) ready = false;
      else try {
        long frames = track.getPlaybackHeadPosition() & 0xffff_ffffL;
        ready = frames > turn.leadingSilenceBytes / 2L;
      } catch (IllegalStateException ignored) {
        return;
      }
    }
    if (ready) reportSpeechStart(turn);
    else main.postDelayed(() -> pollSpeechStart(turn), WARMUP_PACKET_MS);
  }

  private void reportSpeechStart(Turn turn) {
    // Ensures speechStarted runs at most once per turn.
    if (!active(turn) || turn.speechStartDelivered) return;
    turn.speechStartDelivered = true;
    timing(turn, "event=speech_playback_started leading_silence_ms="
        + pcmMillis(turn.leadingSilenceBytes));
    speechStarted.run();
  }

  private void completePlayback(Turn turn) {
    if (!active(turn)) return;
    // In warmup mode, if content was written but polling has not fired yet, speech start is
    // reported now so it precedes the drained callback.
    if (warmupSpeech && turn.contentWrittenBytes > 0L) reportSpeechStart(turn);
    evidence(turn.responseId, "player.drained",
        "decoded_bytes=" + turn.bytes + " format=pcm_raw");
    timing(turn, "event=playback_completion_delivered played_for_ms="
            + (turn.playStartedAt == 0L ? -1L : SystemClock.elapsedRealtime() - turn.playStartedAt)
            + " stream_done_ago_ms="
            + (turn.streamDoneAt == 0L ? -1L : SystemClock.elapsedRealtime() - turn.streamDoneAt)
            + " callback_dispatch_ms="
            + (turn.drainAt == 0L ? -1L : SystemClock.elapsedRealtime() - turn.drainAt));
    // Clearing current first makes any late work for this turn inactive before focus is released
    // and the callbacks run.
    current = null;
    releaseFocus();
    playing.accept(false);
    drained.accept(turn.responseId);
  }

  /**
   * Idempotent, because trace is nulled afterwards; callers reach it from the decode thread and
   * from the end of a turn.
   */
  private void closeTrace(Turn turn) {
    if (turn.trace == null) return;
    try {
      turn.trace.close();
      evidence(turn.responseId, "player.wav_closed",
          "saved_bytes=" + turn.trace.bytes() + " decoded_bytes=" + turn.bytes
              + " failed=" + turn.traceFailed
              + " file=" + turn.trace.file().getAbsolutePath());
      ElaitRuntime.voiceTiming("voice audio_trace response=" + turn.responseId
          + " file=" + turn.trace.file().getAbsolutePath()
          + " saved_bytes=" + turn.trace.bytes()
          + " decoded_bytes=" + turn.bytes
          + " failed=" + turn.traceFailed);
    }
    catch (IOException ignored) {
      ElaitRuntime.voiceTiming("voice audio_trace failed response=" + turn.responseId);
    }
    turn.trace = null;
  }

  /**
   * Failures from any thread go to the main thread. Only the first failure for a still-current
   * turn interrupts it and reports the error, and later ones see it inactive.
   */
  private void failTurn(Turn turn, String message) {
    main.post(() -> {
      if (active(turn)) {
        interrupt();
        error.accept(message);
      }
    });
  }

  private static long pcmMillis(long bytes) {
    // Negative byte counts clamp to 0. For example, 32,000 bytes is 1,000 ms.
    return Math.max(0L, bytes) * 1_000L / (SAMPLE_RATE * 2L);
  }

  private void outputEvidence(Turn turn, AudioTrack track, String stage) {
    // Skips the device and timestamp queries when no evidence sink is set.
    if (evidence == null) return;
    try {
      AudioDeviceInfo device = track.getRoutedDevice();
      AudioTimestamp timestamp = new AudioTimestamp();
      boolean hasTimestamp = track.getTimestamp(timestamp);
      evidence(turn.responseId, "player.output_" + stage,
          "sample_rate=" + track.getSampleRate()
              + " routed_device_id=" + (device == null ? -1 : device.getId())
              + " routed_device_type=" + (device == null ? -1 : device.getType())
              + " head_frames=" + (track.getPlaybackHeadPosition() & 0xffff_ffffL)
              + " timestamp_available=" + hasTimestamp
              + " timestamp_frames=" + (hasTimestamp ? timestamp.framePosition : -1L)
              + " timestamp_monotonic_ns=" + (hasTimestamp ? timestamp.nanoTime : -1L)
              + " now_monotonic_ns=" + System.nanoTime());
    } catch (RuntimeException error) {
      evidence(turn.responseId, "player.output_unavailable", error.toString());
    }
  }

  private void playbackTiming(String event, Turn turn, AudioTrack track, long written,
      long queueWaitMs, long writeMs) {
    long now = SystemClock.elapsedRealtime();
    long headFrames = track.getPlaybackHeadPosition() & 0xffff_ffffL;
    // Played speech frames are the head position minus the leading-silence frames, clamped to the
    // range from 0 to the content frames written.
    long played = Math.min(turn.contentWrittenBytes / 2L,
        Math.max(0L, headFrames - turn.leadingSilenceBytes / 2L));
    int underruns = track.getUnderrunCount();
    ElaitRuntime.voiceTiming("voice " + event
        + " response=" + turn.responseId
        + " mono_ms=" + now
        + " elapsed_ms=" + (now - turn.createdAt)
        + " since_submit_ms=" + (turn.submittedAt == 0L ? -1L : now - turn.submittedAt)
        + " since_play_ms=" + (turn.playStartedAt == 0L ? -1L : now - turn.playStartedAt)
        + " max_decode_queue_ms=" + turn.maxDecodeQueueMs
        + " received_pcm_ms=" + pcmMillis(turn.bytes)
        + " written_pcm_ms=" + pcmMillis(turn.contentWrittenBytes)
        + " played_pcm_ms=" + (played * 1_000L / SAMPLE_RATE)
        + " pending_pcm_ms=" + pcmMillis(turn.bytes - turn.contentWrittenBytes)
        + " leading_silence_ms=" + pcmMillis(turn.leadingSilenceBytes)
        + " output_written_pcm_ms=" + pcmMillis(written)
        + " track_buffer_ms=" + (Math.max(0L, written / 2L - headFrames) * 1_000L
            / SAMPLE_RATE)
        + " queue_chunks=" + turn.buffer.size()
        + " queue_wait_ms=" + queueWaitMs
        + " write_ms=" + writeMs
        + " underruns=" + underruns
        + " underrun_delta=" + Math.max(0, underruns - turn.lastUnderruns)
        + " max_queue_wait_ms=" + turn.maxQueueWaitMs
        + " max_write_ms=" + turn.maxWriteMs);
    // Updates the baseline that writePcm uses to throttle stats and detect new underruns.
    turn.lastStatsAt = now;
    turn.lastUnderruns = underruns;
  }

  private boolean active(Turn turn) {
    // A turn is live only while the player is open, the turn is not canceled and it is still the
    // current turn.
    return !closed && !turn.canceled && current == turn;
  }

  void interrupt() {
    Turn turn = current;
    // current is cleared before anything else, so worker checks fail as soon as possible.
    current = null;
    if (turn != null) {
      evidence(turn.responseId, "player.interrupted",
          "decoded_bytes=" + turn.bytes
              + " pending_decode_bytes=" + turn.pendingDecodeBytes.get());
      ElaitRuntime.voiceTiming("voice audio_playback_interrupt response=" + turn.responseId
          + " elapsed_ms=" + (SystemClock.elapsedRealtime() - turn.createdAt)
          + " received_pcm_ms=" + pcmMillis(turn.bytes));
      turn.canceled = true;
      // Canceling the buffer is expected to release an output thread blocked in take().
      turn.buffer.cancel();
      // The trace is closed on the decode thread so the close runs after any in-flight append to
      // the same trace.
      try { decoding.execute(() -> closeTrace(turn)); } catch (RejectedExecutionException ignored) {}
      synchronized (turn) {
        AudioTrack track = turn.track;
        if (track != null) {
          try {
            // Pause and flush discard audio already queued in the track. An ISE from an
            // uninitialized or released track is ignored.
            track.pause();
            track.flush();
            track.stop();
          } catch (IllegalStateException ignored) {
          }
        }
      }
    }
    // Focus release and the not-playing status happen even when there was no turn.
    releaseFocus();
    playing.accept(false);
  }

  private void releaseFocus() {
    if (focus != null && audio != null) audio.abandonAudioFocusRequest(focus);
    focus = null;
  }

  /**
   * Waits on a background thread up to 5 s each for both executors to terminate, recording a
   * transport failure if either is still running or the wait is interrupted, then closes the sink.
   */
  void closeEvidence(ElaitAudioEvidence value) {
    new Thread(() -> {
      try {
        boolean decoderDone = decoding.awaitTermination(5, TimeUnit.SECONDS);
        boolean outputDone = output.awaitTermination(5, TimeUnit.SECONDS);
        if (!decoderDone || !outputDone) {
          value.transport(false, "workers_not_quiescent decode="
              + decoderDone + " output=" + outputDone);
        }
      } catch (InterruptedException interrupted) {
        Thread.currentThread().interrupt();
        value.transport(false, "finalizer_interrupted");
      }
      value.event(lastResponseId, "lifecycle.evidence_closed", "post_close_capture_ms=2500");
      value.close();
    }, "claw-evidence-finalize").start();
  }

  @Override
  public void close() {
    // Idempotent. Decode tasks already queued still run but find their turn inactive, while
    // shutdownNow interrupts a blocked output thread.
    if (closed) return;
    closed = true;
    interrupt();
    decoding.shutdown();
    output.shutdownNow();
  }

  /**
   * Per-reply state shared by the decode, main and output threads. Fields touched from several
   * threads are volatile, and the track is also guarded by the Turn's monitor.
   */
  private static final class Turn {
    final long createdAt = SystemClock.elapsedRealtime();
    final String responseId;
    final long submittedAt;
    final ElaitPcmPlaybackBuffer buffer = new ElaitPcmPlaybackBuffer();
    final AtomicLong pendingDecodeBytes = new AtomicLong();
    final ElaitPcmDecoder decoder = new ElaitPcmDecoder();
    /**
     * -1 means no held byte; otherwise it holds one unsigned byte, 0 to 255.
     */
    int carry = -1;
    /**
     * Total aligned PCM bytes queued for playback.
     */
    volatile long bytes;
    boolean traceFailed;
    ElaitReplyAudioTrace trace;
    boolean finishQueued;
    volatile long contentWrittenBytes;
    /**
     * Silence bytes written before the first content byte, used to map the head position to
     * speech.
     */
    volatile long leadingSilenceBytes;
    boolean contentQueued;
    boolean speechStartDelivered;
    AudioAttributes attributes;
    boolean progressObserved;
    volatile long outputQueuedAt;
    volatile long playStartedAt;
    volatile long firstPcmAt;
    volatile long streamDoneAt;
    volatile long drainAt;
    long lastStatsAt;
    int lastUnderruns;
    volatile long maxDecodeQueueMs;
    long maxQueueWaitMs;
    long maxWriteMs;
    volatile AudioTrack track;
    volatile boolean started;
    volatile boolean canceled;
    volatile boolean canceledStream;
    Turn(String responseId, long submittedAt) {
      this.responseId = responseId;
      this.submittedAt = submittedAt;
    }
  }
}
