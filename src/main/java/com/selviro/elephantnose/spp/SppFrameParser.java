/*
 * Reassembles length-prefixed frames from a byte stream, buffering bytes across feed calls. Each
 * frame is a 5-byte header whose fifth byte gives the body length, followed by that many body
 * bytes. Complete frames are returned in arrival order, and leftover bytes stay buffered for the
 * next call.
 */
package com.selviro.elephantnose.spp;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SppFrameParser {
    private static final String TAG = "SppFrameParser";

    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public synchronized List<byte[]> feed(byte[] data) {
        List<byte[]> frames = new ArrayList<>();
        try {
            buffer.write(data);

            // 循环解析缓冲区，支持一次提取多个帧
            while (buffer.size() >= 5) {
                byte[] buf = buffer.toByteArray();
                // Read as unsigned, so the body length is 0 to 255. For example, a header byte of
                // 0x0A gives a 15-byte frame, header included.
                int bodyLen = buf[4] & 0xFF;
                int frameLen = 5 + bodyLen;

                if (buf.length < frameLen) {
                    // 数据不足，等待下一次推送
                    break;
                }

                // 1) 提取一帧完整数据
                byte[] frame = new byte[frameLen];
                System.arraycopy(buf, 0, frame, 0, frameLen);
                frames.add(frame);

                // 2) 计算剩余数据并替换缓冲区
                int remaining = buf.length - frameLen;
                byte[] rem = new byte[remaining];
                if (remaining > 0) {
                    System.arraycopy(buf, frameLen, rem, 0, remaining);
                }

                buffer.reset();
                if (remaining > 0) buffer.write(rem);
                // 循环继续，尝试从剩余数据中继续解析更多帧
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the whole buffer is dropped, losing any partial frame.
            buffer.reset();
        }

        return frames;
    }

    /**
     * Discards any buffered partial frame.
     */
    public synchronized void reset() {
        buffer.reset();
    }
}
