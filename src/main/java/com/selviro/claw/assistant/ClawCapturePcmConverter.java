/*
 * Converts captured 16-bit samples to 16 kHz mono little-endian bytes. Stereo frames are averaged
 * to one sample. 8 kHz input is doubled in rate by writing the midpoint of the previous and
 * current sample before each sample. A pending left sample and the previous sample persist across
 * convert calls, so one instance must serve a single continuous stream.
 */
package com.selviro.claw.assistant;

import java.util.Arrays;

/** 把 8/16 kHz 单声道或立体声采集数据转换为 16 kHz 单声道小端 PCM 字节。 */
final class ClawCapturePcmConverter {
  private final int sampleRate;
  private final int channels;
  private boolean hasLeft;
  private int left;
  private boolean hasPrevious;
  private short previous;

  ClawCapturePcmConverter(int sampleRate, int channels) {
    if ((sampleRate != 8000 && sampleRate != 16000) ||
        (channels != 1 && channels != 2)) {
      throw new IllegalArgumentException("Unsupported capture format");
    }
    this.sampleRate = sampleRate;
    this.channels = channels;
  }

  byte[] convert(short[] input, int count) {
    if (count < 0 || count > input.length)
      throw new IllegalArgumentException("Invalid PCM length");
    // 左右声道可以跨帧输入，因此预留暂存单声道样本的空间。
    byte[] output = new byte[(count + 1) * (sampleRate == 8000 ? 4 : 2)];
    int write = 0;
    for (int index = 0; index < count; index++) {
      int value = input[index];
      if (channels == 2) {
        if (!hasLeft) {
          left = value;
          hasLeft = true;
          continue;
        }
        // Integer division truncates toward zero, so left 3 and right 4 give 3.
        value = (left + value) / 2;
        hasLeft = false;
      }
      short mono = (short) value;
      if (sampleRate == 8000) {
        // With previous 100 and current 200, the output is 150 then 200. The very first sample is
        // written twice.
        short resampled = hasPrevious ? (short) ((previous + mono) / 2) : mono;
        write = write(output, write, resampled);
        previous = mono;
        hasPrevious = true;
      }
      write = write(output, write, mono);
    }
    return Arrays.copyOf(output, write);
  }

  private static int write(byte[] output, int offset, short sample) {
    output[offset] = (byte) sample;
    output[offset + 1] = (byte) (sample >> 8);
    return offset + 2;
  }
}
