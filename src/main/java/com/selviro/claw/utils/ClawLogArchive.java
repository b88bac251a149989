/*
 * Manages two directories: a log directory it reads and deletes from, and an export directory it
 * writes snapshots and zip archives into. Every log it touches must be a regular file with the
 * YS_CLAW_ name pattern whose canonical parent is the log directory itself, checked when listing
 * and again just before use. Snapshots copy one log into a fresh random subdirectory, and zipAll
 * packs all logs plus optional evidence trees, each under a validated prefix. requireExport
 * confirms a path lies inside the export directory before it is shared, and failed writes delete
 * their partial output before rethrowing.
 */
package com.selviro.claw.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class ClawLogArchive {
    private final File logs;
    private final File exports;

    ClawLogArchive(File logs, File exports) {
        this.logs = logs;
        this.exports = exports;
    }

    static boolean isLogName(String name) {
        // Requires YS_CLAW_ followed by underscore-separated four, two and two digit groups, a
        // suffix without slashes, and a .txt or .log extension.
        return name.matches("YS_CLAW_[0-9]{4}_[0-9]{2}_[0-9]{2}_[^/\\\\]+\\.(txt|log)");
    }

    static List<File> list(File directory) {
        File[] files = directory.listFiles();
        List<File> logFiles = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                try {
                    if (file.isFile() && isLogName(file.getName())
                            && directory.getCanonicalFile().equals(file.getCanonicalFile().getParentFile())) {
                        logFiles.add(file);
                    }
                } catch (IOException ignored) {
                }
            }
        }
        // Newest first by modification time, with ties broken by name so the order is stable.
        logFiles.sort(Comparator.comparingLong(File::lastModified).reversed()
                .thenComparing(File::getName));
        return logFiles;
    }

    private File requireLog(File file) throws IOException {
        // Re-checked at use time because the file may have changed or been replaced since it was
        // listed.
        if (file == null || !file.isFile() || !isLogName(file.getName())
                || !logs.getCanonicalFile().equals(file.getCanonicalFile().getParentFile())) {
            throw new IOException("Log file is unavailable");
        }
        return file;
    }

    File snapshot(File source) throws IOException {
        requireLog(source);
        ensureExports();
        // A random subdirectory lets the snapshot keep the log's own name without colliding with
        // earlier snapshots of the same file.
        File directory = new File(exports, UUID.randomUUID().toString());
        if (!directory.mkdir()) {
            throw new IOException("Cannot create log snapshot");
        }
        File target = new File(directory, source.getName());
        try (OutputStream output = new FileOutputStream(target)) {
            copy(source, output);
            return target;
        } catch (IOException e) {
            // Try-with-resources has already closed the stream when the catch runs, so the partial
            // copy and its directory can be deleted.
            target.delete();
            directory.delete();
            throw e;
        }
    }

    File zipAll() throws IOException {
        return zipAll(Collections.emptyMap());
    }

    File zipAll(Map<String, File> evidenceRoots) throws IOException {
        List<File> files = list(logs);
        // Fails only when there are no logs and no evidence directory exists; an existing but
        // empty evidence directory still produces an archive.
        if (files.isEmpty() && evidenceRoots.values().stream().noneMatch(File::isDirectory)) {
            throw new IOException("No log files");
        }
        ensureExports();
        File archive = File.createTempFile("claw-logs-", ".zip", exports);
        try (ZipOutputStream zip = new ZipOutputStream(
                new BufferedOutputStream(new FileOutputStream(archive)))) {
            for (File file : files) {
                requireLog(file);
                ZipEntry entry = new ZipEntry(file.getName());
                entry.setTime(file.lastModified());
                zip.putNextEntry(entry);
                copy(file, zip);
                zip.closeEntry();
            }
            for (Map.Entry<String, File> root : evidenceRoots.entrySet()) {
                // The key becomes the top-level folder of the entry names, so only letters,
                // digits, underscore and hyphen are allowed.
                if (!root.getKey().matches("[a-zA-Z0-9_-]+")) {
                    throw new IOException("Invalid evidence prefix");
                }
                if (root.getValue().isDirectory()) {
                    // The canonical root is passed as the boundary, while the original path is the
                    // one walked.
                    zipEvidence(zip, root.getValue().getCanonicalFile(),
                            root.getValue(), root.getKey(), 0);
                }
            }
            return archive;
        } catch (IOException e) {
            archive.delete();
            throw e;
        }
    }

    private static void zipEvidence(
            ZipOutputStream zip, File root, File file, String entryName, int depth)
            throws IOException {
        // The root is depth 0, so files at most four levels below it are included and deeper ones
        // are skipped.
        if (depth > 4) {
            return;
        }
        File canonical = file.getCanonicalFile();
        // The separator suffix stops a sibling such as "voice-evidence2" from passing as inside
        // "voice-evidence".
        if (!canonical.equals(root)
                && !canonical.getPath().startsWith(root.getPath() + File.separator)) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children == null) {
                return;
            }
            for (File child : children) {
                zipEvidence(zip, root, child, entryName + "/" + child.getName(), depth + 1);
            }
            return;
        }
        // Only these manifest, event and audio files are archived; anything else in the tree is
        // ignored.
        if (file.isFile() && (file.getName().equals("manifest.json")
                || file.getName().equals("events.ndjson")
                || file.getName().endsWith(".pcm")
                || file.getName().endsWith(".wav"))) {
            ZipEntry entry = new ZipEntry(entryName);
            entry.setTime(file.lastModified());
            zip.putNextEntry(entry);
            copy(file, zip);
            zip.closeEntry();
        }
    }

    int clear() throws IOException {
        int deleted = 0;
        for (File file : list(logs)) {
            requireLog(file);
            // Stops at the first failure. Files already deleted stay deleted, and the count is
            // lost with the exception.
            if (!file.delete()) {
                throw new IOException("Cannot delete log file");
            }
            deleted++;
        }
        return deleted;
    }

    void requireExport(File file) throws IOException {
        // The trailing separator means the export directory itself, or a sibling sharing its name
        // prefix, is rejected.
        String prefix = exports.getCanonicalPath() + File.separator;
        if (file == null || !file.isFile() || !file.getCanonicalPath().startsWith(prefix)) {
            throw new IOException("Exported log file is unavailable");
        }
    }

    private void ensureExports() throws IOException {
        if (!exports.isDirectory() && !exports.mkdirs()) {
            throw new IOException("Cannot create export directory");
        }
    }

    private static void copy(File source, OutputStream output) throws IOException {
        // The length is captured before copying, so a log still being appended is cut at its
        // starting size, and a file that shrinks ends at end of stream.
        long remaining = source.length();
        try (InputStream input = new BufferedInputStream(new FileInputStream(source))) {
            byte[] buffer = new byte[8192];
            while (remaining > 0) {
                int read = input.read(buffer, 0, (int) Math.min(buffer.length, remaining));
                if (read < 0) {
                    break;
                }
                // The output is not closed here. The caller owns it, which lets several files be
                // written into one zip stream.
                output.write(buffer, 0, read);
                remaining -= read;
            }
        }
    }
}
