/*
 * Captures audio on a worker thread started by start. The capture step checks the permission,
 * opens the Bluetooth route if needed, creates and starts the AudioRecord, attaches echo
 * cancelling and registers the device watch. It then reports ready and loops, reading 320-sample
 * frames and passing converted audio on until the input is closed or fails. Every resource is
 * stored in a field under the object lock after a check of closed. close takes them out under the
 * same lock and releases each one, while anything created after closing is released by the worker
 * itself.
 */
package com.selviro.claw.assistant;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.os.Handler;
import android.os.Looper;

import com.selviro.claw.core.R;

/**
 * 手机麦克风或蓝牙耳机麦克风的连续采集：16 kHz 单声道 16-bit，经 ClawPcmAudioInput 分块并做语音检测。
 * 蓝牙输入先经 ClawBluetoothAudioRoute 建立通信路由，路由丢失时报错以便自动模式回退；自动模式下的手机输入
 * 在出现新的蓝牙设备时请求重启，以切换到蓝牙。
 */
final class ClawContinuousAudioInput extends ClawPcmAudioInput {
  private static final int SAMPLE_RATE = 16000;
  /** 20 ms of 16 kHz mono samples per read. */
  private static final int FRAME_SAMPLES = 320;

  private final Context context;
  private final boolean bluetooth;
  private final boolean auto;
  private final Handler main = new Handler(Looper.getMainLooper());
  private ClawBluetoothAudioRoute route;
  private AudioRecord record;
  private AcousticEchoCanceler canceler;
  private AudioDeviceCallback deviceCallback;
  private Thread worker;
  private volatile boolean failed;

  ClawContinuousAudioInput(Context context, boolean bluetooth, boolean auto) {
    this.context = context;
    this.bluetooth = bluetooth;
    this.auto = auto;
  }

  @Override public void start(ClawAssistantController.AudioInput.Listener listener) {
    // The listener is stored even when the input is already closed, but in that case no thread is
    // started.
    this.listener = listener;
    if (closed) return;
    worker = new Thread(this::capture, bluetooth ? "claw-bluetooth-mic" : "claw-phone-mic");
    worker.start();
  }

  private void capture() {
    ClawCapturePcmConverter converter = new ClawCapturePcmConverter(SAMPLE_RATE, 1);
    try {
      if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
          != PackageManager.PERMISSION_GRANTED) {
        error(context.getString(R.string.claw_assistant_mic_permission));
        return;
      }
      if (bluetooth) {
        ClawBluetoothAudioRoute opened = new ClawBluetoothAudioRoute(context);
        synchronized (this) {
          if (closed) return;
          // Published before open so that a close running at the same time can still close the
          // route.
          route = opened;
        }
        opened.open();
      }
      AudioRecord created = createRecord();
      synchronized (this) {
        if (closed) {
          created.release();
          return;
        }
        record = created;
      }
      // The echo canceler is attached before recording starts, and whether it ended up enabled is
      // passed to ready.
      boolean echoCanceled = enableEchoCanceler(created.getAudioSessionId());
      created.startRecording();
      // If the record did not enter the recording state, this is reported as a capture failure
      // instead of reading from it.
      if (created.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
        error(context.getString(R.string.claw_assistant_capture_failed));
        return;
      }
      watchDevices();
      ready(echoCanceled);
      short[] frame = new short[FRAME_SAMPLES];
      // Checked before every read, so a close or an error raised from the device callback ends the
      // loop.
      while (!closed && !failed) {
        int count = created.read(frame, 0, frame.length);
        // A negative count is an AudioRecord error code, while zero samples are simply skipped.
        if (count < 0) {
          error(context.getString(R.string.claw_assistant_capture_failed));
          return;
        }
        // Only the count samples actually read are converted, so a short read does not pass stale
        // data from the previous frame.
        if (count > 0) audio(converter.convert(frame, count));
      }
    } catch (IllegalStateException | SecurityException | UnsupportedOperationException error) {
      String message = error.getMessage();
      error(message == null || message.trim().isEmpty()
          ? context.getString(R.string.claw_assistant_capture_failed) : message);
    }
  }

  private AudioRecord createRecord() {
    int minimum = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
        AudioFormat.ENCODING_PCM_16BIT);
    AudioRecord created = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, SAMPLE_RATE,
        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
        Math.max(minimum, FRAME_SAMPLES * 2 * 4));
    if (created.getState() != AudioRecord.STATE_INITIALIZED) {
      created.release();
      // Released before throwing. capture catches the exception and reports it as an error.
      throw new IllegalStateException(context.getString(R.string.claw_assistant_capture_failed));
    }
    // With a Bluetooth route open, its input device is preferred; otherwise the default routing is
    // kept.
    AudioDeviceInfo preferred = route == null ? null : route.input(true);
    if (preferred != null) created.setPreferredDevice(preferred);
    return created;
  }

  private boolean enableEchoCanceler(int session) {
    // Returns false when echo cancelling is unavailable, cannot be created or throws. Otherwise it
    // returns whether the effect actually reports itself as enabled.
    if (!AcousticEchoCanceler.isAvailable()) return false;
    try {
      AcousticEchoCanceler created = AcousticEchoCanceler.create(session);
      if (created == null) return false;
      created.setEnabled(true);
      synchronized (this) {
        if (closed) {
          created.release();
          return false;
        }
        canceler = created;
      }
      return created.getEnabled();
    } catch (RuntimeException ignored) {
      return false;
    }
  }

  /** Bluetooth input fails when its device goes away; auto phone input restarts when one appears. */
  private void watchDevices() {
    AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    // Phone input outside auto mode registers no device watch.
    if (manager == null || (!bluetooth && !auto)) return;
    AudioDeviceCallback callback = new AudioDeviceCallback() {
      @Override public void onAudioDevicesAdded(AudioDeviceInfo[] added) {
        // Only phone input reacts here, and the first Bluetooth source in the added batch triggers
        // one restart request.
        if (bluetooth || closed || failed) return;
        for (AudioDeviceInfo device : added) {
          if (device.isSource() && ClawBluetoothAudioRoute.bluetooth(device)) {
            listener.onRestartRequested(context.getString(R.string.claw_assistant_input_devices_changed));
            return;
          }
        }
      }

      @Override public void onAudioDevicesRemoved(AudioDeviceInfo[] removed) {
        // Only the removal of this route's own input device fails the capture.
        if (!bluetooth || closed || failed || route == null) return;
        for (AudioDeviceInfo device : removed) {
          if (device.isSource() && route.matchesInput(device)) {
            error(context.getString(R.string.claw_assistant_bluetooth_disconnected));
            return;
          }
        }
      }
    };
    synchronized (this) {
      if (closed) return;
      deviceCallback = callback;
    }
    // The callbacks run on the main looper.
    manager.registerAudioDeviceCallback(callback, main);
  }

  /** Only the first failure reaches the listener. */
  private synchronized void error(String message) {
    if (closed || failed) return;
    // Setting failed also stops the read loop and silences the device callbacks.
    failed = true;
    listener.onError(message);
  }

  @Override public void close() {
    super.close();
    AudioRecord value;
    AcousticEchoCanceler effect;
    ClawBluetoothAudioRoute routed;
    AudioDeviceCallback callback;
    // The fields are taken out under the lock, so the worker and close never release the same
    // object twice.
    synchronized (this) {
      value = record;
      record = null;
      effect = canceler;
      canceler = null;
      routed = route;
      route = null;
      callback = deviceCallback;
      deviceCallback = null;
    }
    if (callback != null) {
      AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
      if (manager != null) manager.unregisterAudioDeviceCallback(callback);
    }
    if (value != null) {
      try {
        // Stops only a record that is actually recording, ignores a stop that throws, and then
        // always releases the record.
        if (value.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) value.stop();
      } catch (IllegalStateException ignored) {}
      value.release();
    }
    if (effect != null) effect.release();
    if (routed != null) routed.close();
    // The worker is interrupted last, after every resource it used has been released.
    if (worker != null) worker.interrupt();
  }
}
