/*
 * Records reply audio into a WAV file. The constructor prunes older .wav files in the directory,
 * opens a file named after the sanitised request id and writes a 44-byte placeholder header.
 * append streams raw PCM bytes up to a 16 MiB cap, and close ends the stream, then overwrites the
 * placeholder with a real header for mono 16 kHz 16-bit PCM of the final length. Appends after
 * close are ignored.
 */
package com.selviro.claw.elait;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Comparator;

final class ElaitReplyAudioTrace implements AutoCloseable {
    private static final long MAX_BYTES = 16L * 1024L * 1024L;
    private final File file;
    private OutputStream output;
    private long bytes;

    ElaitReplyAudioTrace(File directory, String requestId) throws IOException {
        if (!directory.isDirectory() && !directory.mkdirs()) throw new IOException("Cannot create audio trace directory");
        File[] existing = directory.listFiles((dir, name) -> name.endsWith(".wav"));
        if (existing != null) {
            // Newest first: the two most recent existing .wav files are kept and all older ones
            // are deleted before the new file is created.
            Arrays.sort(existing, Comparator.comparingLong(File::lastModified).reversed());
            for (int i = 2; i < existing.length; i++) existing[i].delete();
        }
        // Characters other than letters, digits, underscore and hyphen become underscores, for
        // example "a/b:c" becomes "a_b_c.wav", so the name cannot point outside the directory.
        file = new File(directory, requestId.replaceAll("[^a-zA-Z0-9_-]", "_") + ".wav");
        output = new BufferedOutputStream(new FileOutputStream(file));
        output.write(new byte[44]);
    }

    void append(byte[] pcm) throws IOException {
        // Clamped to the room left under MAX_BYTES: with 100 bytes left, a 4000-byte chunk writes
        // only 100, and once the cap is reached every later chunk is dropped.
        int count = (int) Math.min(pcm.length, MAX_BYTES - bytes);
        if (output == null || count <= 0) return;
        output.write(pcm, 0, count);
        bytes += count;
    }

    File file() { return file; }
    long bytes() { return bytes; }

    @Override
    public void close() throws IOException {
        if (output == null) return;
        OutputStream writer = output;
        // Cleared before closing, so a second close or a later append does nothing.
        output = null;
        writer.close();
        try (RandomAccessFile wav = new RandomAccessFile(file, "rw")) {
            // The RIFF size is the data length plus 36, the header bytes that follow this size
            // field.
            wav.writeBytes("RIFF"); le32(wav, 36 + bytes); wav.writeBytes("WAVEfmt ");
            // fmt chunk: size 16, format 1 (PCM), one channel, 16000 Hz; byte rate 32000 is 16000
            // samples times 2 bytes, block align 2, 16 bits per sample.
            le32(wav, 16); le16(wav, 1); le16(wav, 1); le32(wav, 16_000);
            le32(wav, 32_000); le16(wav, 2); le16(wav, 16);
            wav.writeBytes("data"); le32(wav, bytes);
        }
    }

    /**
     * Writes the low byte first, as WAV headers are little-endian.
     */
    private static void le16(RandomAccessFile file, long value) throws IOException {
        file.write((int) value); file.write((int) (value >> 8));
    }
    private static void le32(RandomAccessFile file, long value) throws IOException {
        le16(file, value); le16(file, value >> 16);
    }
}
