/*
 * Turns a stream of byte arrays into PCM, deciding the mode once from the first seven buffered
 * bytes. If they start with one of three 4-byte prefixes, the three bytes after the prefix
 * complete 7-byte start, chunk and end markers; otherwise every byte passes through. Framed input
 * is cut into frames: start and end frames are 9 bytes, and a chunk runs from its marker to the
 * next marker, with PCM between offset 9 and the 2-byte CRC. Each frame's CRC covers the frame
 * from its marker up to the CRC.
 */
package com.selviro.claw.elait;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Strips framed PCM (start, chunk and end markers, each frame ending in a
 * big-endian CRC-16) and passes raw PCM through unchanged when the first bytes
 * carry no frame marker. The choice is made once per decoder and never mixes
 * framed and raw samples.
 */
public final class ElaitPcmDecoder {
	/**
	 * These are only prefixes. The full markers add the three bytes that follow the prefix in the
	 * first frame.
	 */
	private static final byte[] START = "ASr_".getBytes(StandardCharsets.US_ASCII);
	private static final byte[] CHUNK = "ACr_".getBytes(StandardCharsets.US_ASCII);
	private static final byte[] END = "AEr_".getBytes(StandardCharsets.US_ASCII);
	/**
	 * Bytes received but not yet emitted; in framed mode this always begins at a frame boundary.
	 */
	private byte[] pending = new byte[0];
	private boolean decided;
	private boolean raw;
	private byte[] startMarker;
	private byte[] chunkMarker;
	private byte[] endMarker;

	/**
	 * Returns whatever PCM can be emitted now, possibly an empty array. In raw mode the input
	 * array itself is returned. For example, a first call with 5 bytes returns empty, and a second
	 * 5-byte call decides the mode on 10 bytes.
	 */
	public byte[] accept(byte[] input) {
		if (raw) {
			return input;
		}
		byte[] combined = Arrays.copyOf(pending, pending.length + input.length);
		System.arraycopy(input, 0, combined, pending.length, input.length);
		pending = combined;
		if (decided) {
			return drain(false);
		}
		if (pending.length < 4 + 3) {
			return new byte[0];
		}
		decided = true;
		// Only the 4-byte prefix is checked at this point; the next three bytes are adopted as
		// part of the markers.
		if (at(pending, 0, START) || at(pending, 0, CHUNK) || at(pending, 0, END)) {
			raw = false;
			startMarker = marker(START);
			chunkMarker = marker(CHUNK);
			endMarker = marker(END);
			return drain(false);
		}
		raw = true;
		byte[] result = pending;
		pending = new byte[0];
		return result;
	}

	/**
	 * With fewer than seven bytes ever seen, or in raw mode, leftovers are returned as they are.
	 * In framed mode the final drain must consume everything, or the data counts as truncated.
	 */
	public byte[] finish() {
		if (!decided || raw) {
			byte[] rest = pending;
			pending = new byte[0];
			return rest;
		}
		byte[] result = drain(true);
		if (pending.length != 0) {
			throw new IllegalArgumentException("Truncated framed PCM");
		}
		return result;
	}

	private byte[] drain(boolean finalDrain) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		while (pending.length >= 9) {
			if (at(pending, 0, startMarker) || at(pending, 0, endMarker)) {
				requireCrc(pending, 9);
				consume(9);
				continue;
			}
			if (!at(pending, 0, chunkMarker)) {
				throw new IllegalArgumentException("Invalid PCM frame marker");
			}
			// The chunk ends where the next marker begins with a valid CRC before it.
			int end = -1;
			// The search starts at 11, where an empty chunk would end, and stops where a full
			// 7-byte marker no longer fits. For example, a chunk with 4 PCM bytes is 15 bytes
			// long: its CRC sits at 13–14 and the next marker at 15.
			for (int index = 11; index + 4 + 3 <= pending.length; index++) {
				if ((at(pending, index, startMarker) || at(pending, index, chunkMarker) ||
						at(pending, index, endMarker)) && validCrc(pending, index)) {
					end = index;
					break;
				}
			}
			// Without a following marker a non-final drain waits for more input, unless over 1 MiB
			// is buffered. The final drain takes the rest as the last chunk, with its CRC in the
			// last two bytes.
			if (end < 0) {
				if (!finalDrain) {
					if (pending.length > 1024 * 1024) {
						throw new IllegalArgumentException("Oversized PCM frame");
					}
					break;
				}
				requireCrc(pending, pending.length);
				end = pending.length;
			}
			int pcm = end - 11;
			// The PCM length must be even, or the frame is rejected.
			if (pcm < 0 || (pcm & 1) != 0) {
				throw new IllegalArgumentException("Invalid PCM sample alignment");
			}
			output.write(pending, 9, pcm);
			consume(end);
		}
		return output.toByteArray();
	}

	private void consume(int count) {
		pending = Arrays.copyOfRange(pending, count, pending.length);
	}

	private byte[] marker(byte[] prefix) {
		byte[] marker = Arrays.copyOf(prefix, 4 + 3);
		// Copies bytes 4 to 6 of the first buffered frame.
		System.arraycopy(pending, 4, marker, 4, 3);
		return marker;
	}

	private static boolean at(byte[] value, int offset, byte[] expected) {
		if (offset + expected.length > value.length) {
			return false;
		}
		for (int index = 0; index < expected.length; index++) {
			if (value[offset + index] != expected[index]) {
				return false;
			}
		}
		return true;
	}

	private static void requireCrc(byte[] value, int end) {
		if (!validCrc(value, end)) {
			throw new IllegalArgumentException("Invalid PCM frame CRC");
		}
	}

	/**
	 * CRC-16 with polynomial 0x1021 and initial value 0, compared with the big-endian value in the
	 * two bytes before end.
	 */
	private static boolean validCrc(byte[] value, int end) {
		if (end < 2) {
			return false;
		}
		int crc = 0;
		for (int index = 0; index < end - 2; index++) {
			crc ^= (value[index] & 0xff) << 8;
			for (int bit = 0; bit < 8; bit++) {
				int next = crc << 1;
				crc = ((crc & 0x8000) != 0) ? (next ^ 0x1021) : next;
				crc &= 0xffff;
			}
		}
		return crc == (((value[end - 2] & 0xff) << 8) | (value[end - 1] & 0xff));
	}
}
