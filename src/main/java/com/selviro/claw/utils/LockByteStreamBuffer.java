/*
 * A fixed-size circular byte queue whose put and get move a whole block or nothing, guarded by a
 * lock object that callers can share and wait on.
 */
package com.selviro.claw.utils;

/**
 * 实现写入和读取功能，返回操作结果
 */
public class LockByteStreamBuffer {
    private final byte[] buffer;
    private final Object lock;
    /**
     * readPtr is the next byte to read, writePtr the next slot to fill and length the number of
     * bytes stored, so writePtr equals (readPtr + length) modulo capacity.
     */
    private int readPtr = 0;
    private int writePtr = 0;
    private int length = 0;

    public LockByteStreamBuffer(int capacity, Object lock) {
        this.buffer = new byte[capacity];
        this.lock = lock != null ? lock : new Object();
    }

    /**
     * 写入操作
     *
     * @param data 要写入的数据
     * @param size 写入大小
     * @return 是否写入完全
     */
    public boolean put(byte[] data, int size) {
        synchronized (lock) {
            if (size > buffer.length) {
                return false;
            }
            if (length + size > buffer.length) {
                return false;
            }
            for (int i = 0; i < size; i++) {
                buffer[writePtr] = data[i];
                // Indices wrap around: with capacity 8, writePtr 6 and size 4, the bytes land at
                // 6, 7, 0 and 1, and writePtr ends at 2.
                writePtr = (writePtr + 1) % buffer.length;
            }
            length += size;
            // Wakes threads waiting on the lock; get and clear do not notify.
            lock.notifyAll();
        }
        return true;
    }

    /**
     * 读取数据
     *
     * @param data 存放读取数据的数组
     * @param size 读取大小
     * @return 是否读取完全
     */
    public boolean get(byte[] data, int size) {
        synchronized (lock) {
            if (length < size) {
                return false;
            }
            for (int i = 0; i < size; i++) {
                data[i] = buffer[readPtr];
                readPtr = (readPtr + 1) % buffer.length;
            }
            length -= size;
        }
        return true;
    }

    public int length() {
        synchronized (lock) {
            return length;
        }
    }

    public Object getLock() {
        return lock;
    }

    public void clear() {
        synchronized (lock) {
            readPtr = writePtr = length = 0;
        }
    }
}
