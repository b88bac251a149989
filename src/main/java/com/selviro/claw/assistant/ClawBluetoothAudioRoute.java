/*
 * Routes communication audio to a Bluetooth headset while capture runs. open checks permission and
 * availability, saves the audio mode, speakerphone state and, on Android 12 and later, the
 * communication device. It then picks a Bluetooth device and enters MODE_IN_COMMUNICATION, either
 * setting the communication device or starting SCO. Finally it polls for up to 4 s until the route
 * is active and starts a silent keep-alive track. close may run on another thread while open is
 * polling. It releases the track and restores routing only if this instance changed it. The static
 * helpers check permission and availability without creating a route.
 */
package com.selviro.claw.assistant;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.SystemClock;

import com.selviro.claw.core.R;

import java.util.HashSet;
import java.util.Set;

/** 采集期间把蓝牙设备设为通信设备，关闭时恢复原有路由。 */
final class ClawBluetoothAudioRoute implements AutoCloseable {
  private final Context context;
  private final AudioManager audio;
  private AudioDeviceInfo previous;
  private AudioDeviceInfo selected;

  /**
   * These are the saved mode, speakerphone state and routing flags that close uses to restore the
   * previous setup.
   */
  private int oldMode;
  private boolean oldSpeaker;
  /**
   * This is set before any routing change, so close still restores the mode if open throws
   * afterwards.
   */
  private boolean acquired;
  private boolean requestAccepted;
  private boolean legacy;
  /**
   * Read without the lock by open's polling loop and by the keep-alive thread.
   */
  private volatile boolean closed;

  /** 持续写入静音的通话音轨，用于保持 SCO 链路活跃。 */
  private AudioTrack guard;

  ClawBluetoothAudioRoute(Context context) {
    this.context = context;
    audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
  }

  /**
   * Below Android 12 there is no runtime BLUETOOTH_CONNECT permission, so the check passes.
   */
  static boolean permitted(Context context) {
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || context.checkSelfPermission(
        Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
  }

  static boolean bluetooth(AudioDeviceInfo device) {
    return device != null && (device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO ||
        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            device.getType() == AudioDeviceInfo.TYPE_BLE_HEADSET));
  }

  /**
   * On Android 12 and later this looks for a Bluetooth communication device. Earlier versions
   * check whether the headset profile is connected. Any exception counts as unavailable.
   */
  static boolean available(Context context) {
    if (!permitted(context)) return false;
    AudioManager value = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    if (value == null) return false;
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        for (AudioDeviceInfo device : value.getAvailableCommunicationDevices()) {
          if (bluetooth(device)) return true;
        }
        return false;
      }
      BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
      return adapter != null && adapter.getProfileConnectionState(BluetoothProfile.HEADSET) ==
          BluetoothProfile.STATE_CONNECTED;
    } catch (RuntimeException ignored) {
      return false;
    }
  }

  /**
   * Returns device ids. Before Android 12 it collects A2DP outputs rather than communication
   * devices.
   */
  Set<Integer> bluetoothDevices() {
    Set<Integer> result = new HashSet<>();
    if (audio == null || !permitted(context)) return result;
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        for (AudioDeviceInfo device : audio.getAvailableCommunicationDevices()) {
          if (bluetooth(device)) result.add(device.getId());
        }
      } else {
        for (AudioDeviceInfo device : audio.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
          if (device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) result.add(device.getId());
        }
      }
    } catch (RuntimeException ignored) {}
    return result;
  }

  void open() {
    if (!permitted(context)) {
      throw new IllegalStateException(context.getString(
          R.string.claw_assistant_bluetooth_permission));
    }
    if (audio == null || !available(context)) {
      throw new IllegalStateException(context.getString(
          R.string.claw_assistant_bluetooth_unavailable));
    }
    // The lock keeps close from running in the middle of the routing change. An already closed
    // route returns without touching audio.
    synchronized (this) {
      if (closed) return;
      oldMode = audio.getMode();
      oldSpeaker = audio.isSpeakerphoneOn();
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        previous = audio.getCommunicationDevice();
        // The current communication device is kept if it is Bluetooth; otherwise the first
        // Bluetooth candidate is chosen. For example, if the earpiece is current and the
        // candidates are SCO then BLE, the choice ends at the BLE headset.
        if (bluetooth(previous)) selected = previous;
        for (AudioDeviceInfo candidate : audio.getAvailableCommunicationDevices()) {
          if (bluetooth(candidate) && selected == null) selected = candidate;
          // 当前通信设备不是蓝牙时，优先选用 BLE 耳机。
          if (candidate.getType() == AudioDeviceInfo.TYPE_BLE_HEADSET &&
              !bluetooth(previous)) selected = candidate;
        }
        if (selected == null) {
          throw new IllegalStateException(context.getString(
              R.string.claw_assistant_bluetooth_unavailable));
        }
      }

      acquired = true;
      audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        // If the request is rejected, open throws with acquired already set, so close still
        // restores the mode.
        requestAccepted = audio.setCommunicationDevice(selected);
        if (!requestAccepted) {
          throw new IllegalStateException(context.getString(
              R.string.claw_assistant_bluetooth_route_failed));
        }
      } else {
        legacy = true;
        audio.setSpeakerphoneOn(false);
        audio.startBluetoothSco();
      }
    }

    // Polling happens outside the lock, at 40 ms intervals, so close can set closed meanwhile. A
    // close during the wait makes open return without an exception.
    long deadline = SystemClock.elapsedRealtime() + 4000L;
    while (!closed && SystemClock.elapsedRealtime() < deadline) {
      if (active()) {
        startGuard();
        return;
      }
      SystemClock.sleep(40L);
    }
    if (!closed) {
        throw new IllegalStateException(context.getString(
            R.string.claw_assistant_bluetooth_route_failed));
      }
  }

  /**
   * On Android 12 and later, the route is active when the current communication device has the
   * selected id. Earlier versions require SCO to be on and a matching Bluetooth input to be
   * present.
   */
  private boolean active() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      AudioDeviceInfo current = audio.getCommunicationDevice();
      return current != null && selected != null && current.getId() == selected.getId();
    }
    return audio.isBluetoothScoOn() && input(true) != null;
  }

  /**
   * Returns the first matching input: a Bluetooth input that matches the selection, or the
   * built-in microphone when wantBluetooth is false.
   */
  AudioDeviceInfo input(boolean wantBluetooth) {
    if (audio == null) return null;
    for (AudioDeviceInfo device : audio.getDevices(AudioManager.GET_DEVICES_INPUTS)) {
      if (wantBluetooth ? matchesInput(device) :
          device.getType() == AudioDeviceInfo.TYPE_BUILTIN_MIC) return device;
    }
    return null;
  }
  /**
   * With no selection, which is the case before Android 12, any Bluetooth input matches. Otherwise
   * the types must match, and on Android 9 and later the addresses must also match when both are
   * non-empty.
   */
  boolean matchesInput(AudioDeviceInfo device) {
    if (!bluetooth(device)) return false;
    if (selected == null) return true;
    if (device.getType() != selected.getType()) return false;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
        !selected.getAddress().isEmpty() && !device.getAddress().isEmpty()) {
      return selected.getAddress().equals(device.getAddress());
    }
    return true;
  }

  /**
   * BLE headsets get no keep-alive track. The buffer holds at least 3200 samples, which is 6400
   * bytes or 200 ms at 16 kHz.
   */
  private synchronized void startGuard() {
    if (closed || selected != null && selected.getType() == AudioDeviceInfo.TYPE_BLE_HEADSET) {
      return;
    }
    int minimum = AudioTrack.getMinBufferSize(16000,
        AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
    if (minimum <= 0) return;
    guard = new AudioTrack.Builder()
        .setAudioAttributes(new AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build())
        .setAudioFormat(new AudioFormat.Builder().setSampleRate(16000)
            .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
            .setEncoding(AudioFormat.ENCODING_PCM_16BIT).build())
        .setTransferMode(AudioTrack.MODE_STREAM)
        .setBufferSizeInBytes(Math.max(minimum, 3200 * Short.BYTES))
        .build();
    if (guard.getState() != AudioTrack.STATE_INITIALIZED) {
      guard.release();
      guard = null;
      return;
    }
    AudioTrack current = guard;
    current.play();
    // The loop ends once closed is set or a write returns zero or less, as it does after close
    // releases the track.
    new Thread(() -> {
      byte[] silence = new byte[640];
      try {
        while (!closed && current.write(silence, 0, silence.length,
            AudioTrack.WRITE_BLOCKING) > 0) {
          // 每次阻塞写入 20 ms 静音，直到关闭。
        }
      } catch (RuntimeException ignored) {}
    }, "claw-sco-keepalive").start();
  }

  @Override public synchronized void close() {
    if (closed) return;
    closed = true;
    if (guard != null) {
      try {
        guard.pause();
        guard.flush();
      } catch (RuntimeException ignored) {}
      guard.release();
      guard = null;
    }
    // Routing is restored only by the instance that changed it, and only once.
    if (!acquired || audio == null) return;
    acquired = false;
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        AudioDeviceInfo current = audio.getCommunicationDevice();
        if (requestAccepted) {
          // 通信设备已被换成别的设备时，不清除其选择。
          if (current != null && selected != null && current.getId() != selected.getId()) return;
          audio.clearCommunicationDevice();
          // The previous device is reselected only if the old mode was already communication and
          // that device is still offered.
          if (oldMode == AudioManager.MODE_IN_COMMUNICATION && previous != null &&
              audio.getAvailableCommunicationDevices().stream()
                  .anyMatch(device -> device.getId() == previous.getId())) {
            audio.setCommunicationDevice(previous);
          }
        }
       } else if (legacy) {
        audio.stopBluetoothSco();
        audio.setSpeakerphoneOn(oldSpeaker);
      }
      // The old mode is written back only while the mode is still communication.
      if (audio.getMode() == AudioManager.MODE_IN_COMMUNICATION) audio.setMode(oldMode);
    } catch (RuntimeException ignored) {}
  }
}
