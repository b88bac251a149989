/*
 * Producer and playback writer share the chunk queue and byte count under this object's monitor,
 * and every state change wakes all waiters. Playback waits until 32,000 bytes are queued, or input
 * is finished, before taking chunks. cancel drops all queued data, and finish lets the consumer
 * drain what remains.
 */
package com.selviro.claw.elait;

import java.util.ArrayDeque;
import java.util.concurrent.TimeUnit;

/** Bounded PCM handoff between a producer and the playback writer. */
final class ElaitPcmPlaybackBuffer {
	static final int START_BYTES = 32_000;
	static final int MAX_BYTES = 8 * 1024 * 1024;
	private final ArrayDeque<byte[]> chunks = new ArrayDeque<>();
	private long bytes;
	private boolean finished;
	private boolean canceled;
	/**
	 * Returns false once finished or canceled, or when the chunk would push the total past 8 MiB.
	 * An empty chunk is accepted but not queued.
	 */
	synchronized boolean offer(byte[] chunk) {
		if (finished || canceled || bytes + chunk.length > MAX_BYTES) {
			return false;
		}
		if (chunk.length > 0) {
			chunks.add(chunk);
			bytes += chunk.length;
			notifyAll();
		}
		return true;
	}
	/**
	 * Returns true only if not canceled and something is queued, so a finish with less than
	 * START_BYTES queued still starts playback.
	 */
	synchronized boolean awaitStart() throws InterruptedException {
		while (!canceled && !finished && bytes < START_BYTES) {
			wait();
		}
		return !canceled && !chunks.isEmpty();
	}

	/**
	 * Waits until queued bytes plus requiredBytes reach START_BYTES, or until the timeout passes,
	 * returning silently either way. For example, with requiredBytes 8,000 it waits for 24,000
	 * queued bytes.
	 */
	synchronized void awaitRefill(int requiredBytes, long timeoutMillis) throws InterruptedException {
		long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMillis);
		while (!canceled && !finished && bytes + requiredBytes < START_BYTES) {
			long remaining = deadline - System.nanoTime();
			if (remaining <= 0) {
				return;
			}
			TimeUnit.NANOSECONDS.timedWait(this, remaining);
		}
	}

	synchronized boolean startupReady() {
		return canceled || finished || bytes >= START_BYTES;
	}
	/**
	 * Returns null on cancel, or when input is finished and the queue is empty.
	 */
	synchronized byte[] take() throws InterruptedException {
		while (!canceled && !finished && chunks.isEmpty()) {
			wait();
		}
		if (canceled || chunks.isEmpty()) {
			return null;
		}
		byte[] chunk = chunks.remove();
		bytes -= chunk.length;
		return chunk;
	}
	synchronized void finish() {
		finished = true;
		notifyAll();
	}
	synchronized void cancel() {
		canceled = true;
		chunks.clear();
		bytes = 0;
		notifyAll();
	}
	synchronized int size() { return chunks.size(); }
	synchronized long queuedBytes() { return bytes; }
}
