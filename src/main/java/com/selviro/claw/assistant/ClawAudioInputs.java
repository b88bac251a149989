/*
 * Builds audio inputs that choose between device PCM, a Bluetooth headset and the phone
 * microphone. configure stores the requested source and device and clears the failure history.
 * Each Routed input from create resolves a source when it starts, builds a backend through the
 * factory, and forwards that backend's events only while it is still the current candidate. In
 * AUTO mode, a failing non-phone backend is added to the failed set and the next source is tried.
 * The failed set and notice live on this object, so every Routed input created from it shares them
 * until reset or configure.
 */
package com.selviro.claw.assistant;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selviro.claw.core.R;

import java.util.EnumSet;

/** 选择手机麦克风、蓝牙或设备 PCM 输入后端，自动模式下失败时回退到其他输入。 */
final class ClawAudioInputs {
  private final Context context;
  /**
   * The production dispatcher runs a task inline when already on the main looper and posts it
   * otherwise, so backend callbacks reach Routed state on the main thread.
   */
  private final java.util.function.Consumer<Runnable> dispatch;
  private final ClawAssistantController.Scheduler scheduler;
  private final java.util.function.BooleanSupplier bluetoothAvailable;
  private final java.util.function.Function<ClawAudioInputSource,
      ClawAssistantController.AudioInput> factory;
  /**
   * Sources that failed in the current round are excluded from resolution until reset. A restart
   * request in AUTO mode removes BLUETOOTH again.
   */
  private final EnumSet<ClawAudioInputSource> failed = EnumSet.noneOf(ClawAudioInputSource.class);

  private ClawAudioInputSource requested = ClawAudioInputSource.AUTO;
  private ClawDeviceAudioSource device;
  private String notice = "";

  ClawAudioInputs(Context context) {
    this.context = context;
    Handler handler = new Handler(Looper.getMainLooper());
    dispatch = task -> {
      if (Looper.myLooper() == Looper.getMainLooper()) {
        task.run();
      } else {
        handler.post(task);
      }
    };
    // The returned Runnable cancels the timer by removing the posted task from the handler.
    scheduler = (delay, task) -> {
      handler.postDelayed(task, delay);
      return () -> handler.removeCallbacks(task);
    };
    bluetoothAvailable = () -> ClawBluetoothAudioRoute.available(context);
    // Opening PHONE in AUTO mode without Bluetooth permission records the permission fallback
    // notice, but only when no notice is set yet. DEVICE gets a device PCM input bound to the
    // configured source, and every other source gets a continuous input flagged for Bluetooth and
    // auto mode.
    factory = source -> {
      if (source == ClawAudioInputSource.PHONE && requested == ClawAudioInputSource.AUTO
          && !ClawBluetoothAudioRoute.permitted(context) && notice.isEmpty()) {
        notice = context.getString(R.string.claw_assistant_bluetooth_permission_fallback);
      }
      return source == ClawAudioInputSource.DEVICE
          ? new ClawDevicePcmInput(context, device)
          : new ClawContinuousAudioInput(context,
          source == ClawAudioInputSource.BLUETOOTH, requested == ClawAudioInputSource.AUTO);
    };
  }

  /** 供测试注入线程调度、定时器、输入工厂和蓝牙可用性。 */
  ClawAudioInputs(Context context, java.util.function.Consumer<Runnable> dispatch,
      ClawAssistantController.Scheduler scheduler,
      java.util.function.Function<ClawAudioInputSource,
          ClawAssistantController.AudioInput> factory,
      java.util.function.BooleanSupplier bluetoothAvailable) {
    this.context = context;
    this.dispatch = dispatch;
    this.scheduler = scheduler;
    this.factory = factory;
    this.bluetoothAvailable = bluetoothAvailable;
  }

  void configure(ClawAudioInputSource source, ClawDeviceAudioSource audioSource) {
    requested = source;
    device = audioSource;
    reset();
  }

  /** 清除上一轮的失败历史和提示。 */
  void reset() {
    failed.clear();
    notice = "";
  }

  ClawAssistantController.AudioInput create() {
    return new Routed();
  }

  /**
   * Returns false when no device is configured, when DEVICE already failed this round, or when the
   * availability check throws.
   */
  private boolean deviceAvailable() {
    try {
      return device != null && !failed.contains(ClawAudioInputSource.DEVICE) &&
          device.isAvailable();
    } catch (RuntimeException ignored) {
      return false;
    }
  }

  private final class Routed implements ClawAssistantController.AudioInput {
    private ClawAssistantController.AudioInput candidate;
    private ClawAssistantController.AudioInput.Listener listener;
    private ClawAudioInputSource selected;
    private boolean ready;
    private boolean closed;
    /**
     * monitoring and playing are remembered so they can be applied again to the backend once it
     * reports ready.
     */
    private boolean monitoring;
    private boolean playing;
    private volatile boolean paused;
    // 每次切换暂停状态都会推进此代次，切换前已排队的音频回调会被丢弃。
    private volatile long captureGeneration;
    private Runnable cancelTimeout = () -> {};

    @Override public void start(ClawAssistantController.AudioInput.Listener value) {
      listener = value;
      open();
    }

    private void open() {
      if (closed) return;
      // Bluetooth counts as available only if it has not failed this round and the supplier
      // reports it. For example, with AUTO requested, no device and Bluetooth present, the result
      // is BLUETOOTH.
      selected = ClawAudioInputSource.resolve(requested, deviceAvailable(),
          !failed.contains(ClawAudioInputSource.BLUETOOTH) && bluetoothAvailable.getAsBoolean());
      // This path is reached only when DEVICE was requested explicitly. An unavailable device is
      // then reported as a disconnect without trying another source.
      if (selected == ClawAudioInputSource.DEVICE && !deviceAvailable()) {
        listener.onDisconnected(context.getString(R.string.claw_assistant_device_unavailable));
        return;
      }
      try {
        ClawAssistantController.AudioInput created = factory.apply(selected);
        candidate = created;
        // If the backend has not reported ready within 8 s, it is treated as failed, which can
        // trigger a fallback. The candidate check ignores timers belonging to a backend that has
        // already been replaced.
        cancelTimeout = scheduler.after(8000L, () -> {
          if (!closed && candidate == created && !ready) {
            failed(created, context.getString(R.string.claw_assistant_input_timeout));
          }
        });
        created.start(new ClawAssistantController.AudioInput.Listener() {
          // Events are dropped after close, and from any backend that is no longer the current
          // candidate.
          private void event(Runnable task) {
            dispatch.accept(() -> {
              if (!closed && candidate == created) task.run();
            });
          }

          @Override public void onReady(boolean echoCanceled) {
            event(() -> {
              // Only the first onReady counts. It cancels the timeout and announces the source and
              // notice before readiness.
              if (ready) return;
              cancelTimeout.run();
              ready = true;
              listener.onSourceChanged(selected, notice);
              listener.onReady(echoCanceled);
              // The check is repeated because the listener calls just above may have closed this
              // input or replaced its backend.
              if (!closed && candidate == created) created.monitor(monitoring, playing);
            });
          }

          @Override public void onAudio(byte[] pcm) {
            // The generation is read on the callback thread before dispatch. Audio queued before a
            // setPaused toggle therefore carries an old generation and is discarded when it runs.
            long generation = captureGeneration;
            event(() -> {
              if (ready && !paused && generation == captureGeneration) listener.onAudio(pcm);
            });
          }

          @Override public void onSpeechStarted(byte[] preroll) {
            long generation = captureGeneration;
            event(() -> {
              if (ready && !paused && generation == captureGeneration) {
                listener.onSpeechStarted(preroll);
              }
            });
          }
          @Override public void onSpeechActivity() {
            long generation = captureGeneration;
            event(() -> {
              if (ready && !paused && generation == captureGeneration) {
                listener.onSpeechActivity();
              }
            });
          }
          @Override public void onDetectionUnavailable() {
            event(listener::onDetectionUnavailable);
          }

          @Override public void onDiagnostic(String message) {
            event(() -> listener.onDiagnostic(message));
          }

          @Override public void onError(String message) {
            event(() -> failed(created, message));
          }

          @Override public void onRestartRequested(String message) {
            event(() -> {
              // Restart requests are honoured only in AUTO mode. Clearing the Bluetooth failure
              // lets the next open try Bluetooth again, with the message kept as the notice.
              if (requested == ClawAudioInputSource.AUTO) {
                failed.remove(ClawAudioInputSource.BLUETOOTH);
                notice = message;
                listener.onRestartRequested(message);
              }
            });
          }
        });
      } catch (RuntimeException error) {
        // Called when the factory or start throws. Passing the current candidate makes the
        // staleness check pass, so the usual fallback or disconnect follows.
        failed(candidate, context.getString(R.string.claw_assistant_capture_failed));
      }
    }

    /**
     * A failure from a stale backend is ignored. Otherwise the backend is closed. In AUTO mode
     * with a non-phone source, that source is marked failed and the input either reopens at once
     * (if it was never ready) or asks the listener to restart. For example, DEVICE failing before
     * ready leads to BLUETOOTH or PHONE. A PHONE failure, or any failure of an explicit source, is
     * reported as a disconnect.
     */
    private void failed(ClawAssistantController.AudioInput expected, String message) {
      if (closed || candidate != expected) return;
      cancelTimeout.run();
      ClawAssistantController.AudioInput value = candidate;
      candidate = null;
      try { if (value != null) value.close(); }
      catch (RuntimeException ignored) {}
      if (requested == ClawAudioInputSource.AUTO &&
          selected != ClawAudioInputSource.PHONE) {
        failed.add(selected);
        notice = context.getString(R.string.claw_assistant_input_fallback);
        if (ready) {
          listener.onRestartRequested(notice);
        } else {
          open();
        }
      } else {
        listener.onDisconnected(message);
      }
    }

    /**
     * The flags are stored even when no backend exists yet, so onReady can apply them later.
     */
    @Override public void monitor(boolean enabled, boolean playback) {
      monitoring = enabled;
      playing = playback;
      ClawAssistantController.AudioInput value = candidate;
      if (value != null) value.monitor(enabled, playback);
    }

    @Override public void close() {
      if (closed) return;
      closed = true;
      cancelTimeout.run();
      ClawAssistantController.AudioInput value = candidate;
      candidate = null;
      if (value != null) {
        try { value.close(); }
        catch (RuntimeException ignored) {}
      }
    }

    /**
     * Returns false until a backend is ready. Advancing the generation invalidates capture
     * callbacks that are already queued.
     */
    @Override public boolean setPaused(boolean value) {
      if (closed || !ready || candidate == null) return false;
      paused = value;
      captureGeneration++;
      return candidate.setPaused(value);
    }
  }
}
