package com.selviro.ai.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * ClassName: AudioDataUtil
 * Description: 字节和分贝
 */

public class AudioDataUtil {
    
    /**
     * Splits interleaved 16-bit little-endian stereo into one channel. Channel 0 selects left; any
     * other value selects right. For example, 8 bytes are 2 frames and give 4 bytes of mono.
     */
    public static byte[] extractMonoChannel(byte[] stereoData, int channel) {
        if (stereoData == null || stereoData.length % 4 != 0) {
            throw new IllegalArgumentException("输入必须是 16 位双声道 PCM 数据（长度应为 4 的倍数）");
        }
        
        int frameCount = stereoData.length / 4; // 每帧 4 字节（2 通道 × 2 字节）
        byte[] monoData = new byte[frameCount * 2]; // 每帧 2 字节（1 通道 × 2 字节）
        
        for (int frame = 0; frame < frameCount; frame++) {
            int stereoStart = frame * 4;
            int monoStart = frame * 2;
            
            // 提取左声道或右声道到单声道
            monoData[monoStart] = stereoData[stereoStart + (channel == 0 ? 0 : 2)];         // LSB
            monoData[monoStart + 1] = stereoData[stereoStart + (channel == 0 ? 1 : 3)];     // MSB
        }
        
        return monoData;
    }
    
    /**
     * Type 0 puts the sample in the right channel only, type 1 in the left only, and any other
     * value in both. Output is twice the input: 6 bytes are 3 frames and give 12 bytes.
     */
    public static byte[] convertMonoToStereo16Bit(byte[] monoData, int type) {
        // 检查输入数据是否合法
        if (monoData == null || monoData.length % 2 != 0) {
            throw new IllegalArgumentException("Invalid mono PCM data");
        }
        
        // 计算输出数据的长度（双声道每个样本占用4个字节）
        int frameCount = monoData.length / 2;  // 每帧占用 2 个字节（16 位单声道）
        byte[] stereoData = new byte[frameCount * 4];  // 每帧占用 4 个字节（16 位双声道）
        
        // 转换为双声道数据
        for (int frame = 0; frame < frameCount; frame++) {
            switch (type) {
                case 0://左声道设为 0，将单声道数据仅复制到 右声道：
                    stereoData[frame * 4] = 0;         // LSB
                    stereoData[frame * 4 + 1] = 0;     // MSB
                    stereoData[frame * 4 + 2] = monoData[frame * 2];         // LSB
                    stereoData[frame * 4 + 3] = monoData[frame * 2 + 1];     // MSB
                    break;
                
                case 1://将单声道数据仅复制到 左声道，右声道设为 0：
                    stereoData[frame * 4] = monoData[frame * 2];         // LSB
                    stereoData[frame * 4 + 1] = monoData[frame * 2 + 1];     // MSB
                    stereoData[frame * 4 + 2] = 0;         // LSB
                    stereoData[frame * 4 + 3] = 0;     // MSB
                    break;
                
                default://将单声道数据同时复制到 左右声道：
                    stereoData[frame * 4] = monoData[frame * 2];         // LSB
                    stereoData[frame * 4 + 1] = monoData[frame * 2 + 1];     // MSB
                    stereoData[frame * 4 + 2] = monoData[frame * 2];         // LSB
                    stereoData[frame * 4 + 3] = monoData[frame * 2 + 1];     // MSB
                    break;
            }
            
        }
        
        return stereoData;
    }
    
    // 将byte[]转换为short[]
    public static short[] bytesToShortsByteBuffer(byte[] bytes) {
        if (bytes == null || bytes.length % 2 != 0) {
            throw new IllegalArgumentException("Invalid PCM byte array length");
        }
        
        // Wrap reads the caller's array in place, and each getShort advances 2 bytes.
        // Little-endian means bytes 0x34, 0x12 become 0x1234.
        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN); // 假设小端模式
        
        short[] shorts = new short[bytes.length / 2];
        for (int i = 0; i < shorts.length; i++) {
            shorts[i] = byteBuffer.getShort();
        }
        return shorts;
    }
    
    // 将short[]转换为byte[]
    public static byte[] shortsToBytesByteBuffer(short[] shorts) {
        if (shorts == null) {
            throw new IllegalArgumentException("PCM short array cannot be null");
        }
        
        // Writes little-endian, so this reverses bytesToShortsByteBuffer.
        ByteBuffer byteBuffer = ByteBuffer.allocate(shorts.length * 2);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN); // 假设小端模式
        
        for (short s : shorts) {
            byteBuffer.putShort(s);
        }
        return byteBuffer.array();
    }
    
    /**
     * Interleaves two mono channels as L0 R0 L1 R1. Both inputs must be equal in length and hold
     * whole 16-bit samples.
     */
    public static byte[] mergeChannelsToStereo(byte[] leftChannel, byte[] rightChannel) {
        if (leftChannel == null || rightChannel == null) {
            throw new IllegalArgumentException("Channel data cannot be null");
        }
        if (leftChannel.length != rightChannel.length) {
            throw new IllegalArgumentException("Left and right channel data must have the same length");
        }
        if (leftChannel.length % 2 != 0) {
            throw new IllegalArgumentException("Channel data length must be even (16-bit samples)");
        }
        
        // 计算输出数据的长度（双声道每个样本占用4个字节）
        int frameCount = leftChannel.length / 2;  // 每帧占用 2 个字节（16 位单声道）
        // Because both lengths are equal, this total equals frameCount * 4.
        byte[] stereoData = new byte[leftChannel.length + rightChannel.length];  // 每帧占用 4 个字节（16 位双声道）
        
        // 转换为双声道数据
        for (int frame = 0; frame < frameCount; frame++) {
            stereoData[frame * 4] = leftChannel[frame * 2];         // LSB
            stereoData[frame * 4 + 1] = leftChannel[frame * 2 + 1];     // MSB
            stereoData[frame * 4 + 2] = rightChannel[frame * 2];         // LSB
            stereoData[frame * 4 + 3] = rightChannel[frame * 2 + 1];     // MSB
        }
        return stereoData;
    }
    
    /**
     * 将 16 位 PCM 音频数据的音量减小为指定倍数。
     *
     * @param pcmData      输入的 16 位 PCM 音频数据（byte[]，小端模式）
     * @param volumeFactor 音量减小倍数（0.0f 到 1.0f，1.0f 为原始音量，0.5f 为一半）
     * @return 调整后的 PCM 音频数据（byte[]，小端模式）
     * @throws IllegalArgumentException 如果输入数据为空、长度不是偶数或 volumeFactor 不在 [0.0, 1.0] 范围内
     */
    public static byte[] reduceVolume(byte[] pcmData, float volumeFactor) {
        if (pcmData == null) {
            throw new IllegalArgumentException("PCM data cannot be null");
        }
        if (pcmData.length % 2 != 0) {
            throw new IllegalArgumentException("PCM data length must be even (16-bit samples)");
        }
        if (volumeFactor < 0.0f || volumeFactor > 1.0f) {
            throw new IllegalArgumentException("Volume factor must be between 0.0 and 1.0");
        }
        
        byte[] adjustedData = new byte[pcmData.length];
        short[] shorts = bytesToShortsByteBuffer(pcmData);
        
        short[] adjustedShorts = new short[shorts.length];
        for (int i = 0; i < shorts.length; i++) {
            // The cast truncates toward zero, so 3 * 0.5 gives 1 and -3 * 0.5 gives -1. With the
            // factor at most 1 the result stays within short range: -32768 * 0.5 gives -16384.
            int adjustedSample = (int) (shorts[i] * volumeFactor);
            adjustedShorts[i] = (short) adjustedSample;
        }
        
        ByteBuffer byteBuffer = ByteBuffer.allocate(adjustedShorts.length * 2);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        for (short s : adjustedShorts) {
            byteBuffer.putShort(s);
        }
        
        return byteBuffer.array();
    }
    
}
