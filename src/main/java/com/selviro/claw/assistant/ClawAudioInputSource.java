/*
 * Lists the input sources a user can request; resolve keeps any explicit choice and maps AUTO to
 * DEVICE, then BLUETOOTH, then PHONE, by availability.
 */
package com.selviro.claw.assistant;

public enum ClawAudioInputSource {
  AUTO, PHONE, BLUETOOTH, DEVICE;

  static ClawAudioInputSource resolve(ClawAudioInputSource requested, boolean deviceAvailable,
      boolean bluetoothAvailable) {
    if (requested != AUTO) {
      return requested;
    }
    if (deviceAvailable) {
      return DEVICE;
    }
    if (bluetoothAvailable) {
      return BLUETOOTH;
    }
    return PHONE;
  }
}
