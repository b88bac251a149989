// Resource build step: AARs -> classes + sanitized res, framework extension, aapt (2 passes pinning
// the committed R ids), generated R.java, Robolectric test_config. Java 17 single-file program:
//   java build-tools/AndroidRes.java work=... aars=... manifest=... res=... ... (see usage())
import java.io.*;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Every member is static. The steps share state through arg, work and the timing fields, so main
 * must set work before any step that writes under it.
 */
public class AndroidRes {
    /**
     * A fixed absolute path: main checks that it is executable and stops before any work is done
     * if it is not.
     */
    static final String AAPT = "/usr/bin/aapt";
    /**
     * Holds the key=value command-line pairs; has, path and the steps read from it.
     */
    static final Map<String, String> arg = new HashMap<>();
    /**
     * Scratch directory, wiped and recreated on each run; it holds pass1.apk, lib-res, public-res,
     * r and android-ext.
     */
    static Path work;

    /** One unpacked AAR: its name, manifest package and res files (path under res/ -> bytes). */
    record Aar(String name, String pkg, Map<String, byte[]> res) {}

    /**
     * Exits with status 2, while fail exits with 1, so callers can tell a usage error from a build
     * error.
     */
    static void usage() {
        System.err.println("usage: java AndroidRes.java work= aars= testAars= classes= testClasses= manifest= res= "
                + "[extraRes=a:b] assets= framework= [androidAll=] sources= [rPackages=a,b] gen= apk= testConfig=");
        System.exit(2);
    }

    public static void main(String[] args) throws Exception {
        long t0 = System.nanoTime();
        for (String a : args) {
            int i = a.indexOf('=');
            // Only the first '=' splits the argument, so values may contain '='; for example,
            // work=/tmp/w gives key work. A missing '=' (index -1) or a leading one (index 0) is
            // rejected, and a repeated key keeps its last value.
            if (i < 1) usage();
            arg.put(a.substring(0, i), a.substring(i + 1));
        }
        // A key given with a blank value counts as missing.
        for (String k : List.of("work", "aars", "classes", "manifest", "res", "framework", "gen", "apk"))
            if (!arg.containsKey(k) || arg.get(k).isBlank()) { System.err.println("missing " + k + "="); usage(); }
        if (!Files.isExecutable(Path.of(AAPT))) fail(AAPT + " not found (apt-get install aapt android-framework-res)");

        Path manifest = path("manifest");
        // The manifest package decides where aapt writes R.java and which package line writeR
        // rewrites.
        String appPkg = manifestPackage(Files.readString(manifest));
        if (appPkg == null) fail("no package= in " + manifest);
        // A TreeMap, so public.xml lists the pinned ids in sorted key order on every run.
        Map<String, Long> committed = new TreeMap<>();       // committed R: "type/javaName" -> id
        Set<String> committedPkgs = new TreeSet<>();
        if (has("sources")) readCommittedR(path("sources"), committed, committedPkgs);

        work = path("work");
        // Nothing from an earlier run survives, so stale lib-res folders or a stale pass1.apk
        // cannot feed into this run.
        deleteTree(work);
        Files.createDirectories(work);

        // 1. AARs: classes into the class dirs, res kept in memory
        List<Aar> aars = unpackAll(path("aars"), path("classes"), true);
        // Test AARs only contribute classes, and their result list is dropped. Each unpackAll call
        // has its own claimed set, so an entry that a main AAR already wrote into the same
        // directory is skipped only if its bytes are identical; otherwise it is overwritten.
        if (has("testAars")) unpackAll(path("testAars"), path(has("testClasses") ? "testClasses" : "classes"), false);
        // Each lap records the time since the previous lap, so this first one also covers argument
        // parsing and reading the committed R files.
        lap("unpack");

        // 2. sanitized copies of the AARs' res for aapt 1
        List<Path> libRes = sanitizeAll(aars);
        lap("sanitize");

        // 3. framework extension (resources newer than framework-res.apk)
        Path ext = has("androidAll") ? buildFrameworkExt() : null;
        lap("framework ext");

        // 4. aapt, pinning the committed R ids
        List<String> base = new ArrayList<>(List.of(AAPT, "package", "-f", "--auto-add-overlay", "--no-version-vectors",
                "-M", manifest.toString(), "-I", arg.get("framework")));
        // The extension apk is a second include, so names that the framework apk lacks still
        // resolve during linking.
        if (ext != null) base.addAll(List.of("-I", ext.toString()));
        List<String> resDirs = new ArrayList<>();
        // The app's res goes first, then extraRes, then the library copies; by the -S precedence
        // rule this lets the app override the libraries.
        if (Files.isDirectory(path("res"))) resDirs.add(path("res").toString());
        if (has("extraRes"))
            for (String d : arg.get("extraRes").split(":")) {
                if (d.isBlank()) continue;
                // Relative extraRes entries are made absolute. A path that is not a directory is
                // only logged, so a typo here does not stop the build.
                if (Files.isDirectory(Path.of(d))) resDirs.add(Path.of(d).toAbsolutePath().normalize().toString());
                else System.out.println("AndroidRes: extraRes " + d + " is not a directory, skipped");
            }
        for (Path p : libRes) resDirs.add(p.toString());
        List<String> tail = new ArrayList<>();
        if (has("assets") && Files.isDirectory(path("assets"))) tail.addAll(List.of("-A", path("assets").toString()));

        Path publicRes = work.resolve("public-res");
        // Pass 1 runs only when committed ids exist. Its apk serves solely to learn the real
        // resource names that public.xml must use.
        if (!committed.isEmpty()) {
            Path pass1 = work.resolve("pass1.apk");
            aapt("pass 1", concat(base, sFlags(resDirs), tail, List.of("-F", pass1.toString())));
            // realNames turns java names back into real names; for example, style/Theme_App
            // becomes Theme.App, which is the form public.xml needs.
            writePublicXml(committed, realNames(pass1), publicRes);
            lap("pass 1");
        }

        // pass 2: the apk and the R of the manifest package (ids pinned)
        List<String> dirs2 = new ArrayList<>();
        // public-res goes first in the -S list, so its pinned declarations take precedence over
        // every other res directory.
        if (!committed.isEmpty()) dirs2.add(publicRes.toString());
        dirs2.addAll(resDirs);
        Path rDir = work.resolve("r");
        Files.createDirectories(rDir);
        Path apk = path("apk");
        Files.createDirectories(apk.getParent());
        // -m makes aapt create package directories under -J, which is where the R.java path below
        // comes from.
        aapt("pass 2", concat(base, sFlags(dirs2), tail, List.of("-m", "-J", rDir.toString(), "-F", apk.toString())));
        // For example, package com.example.app gives r/com/example/app/R.java.
        Path appR = rDir.resolve(appPkg.replace('.', '/')).resolve("R.java");
        if (!Files.exists(appR)) fail("aapt wrote no " + appR);
        String rText = Files.readString(appR);
        // This check runs after pass 2, so an id that aapt did not place at its pinned value stops
        // the build before any R is copied.
        if (!committed.isEmpty()) checkIds(rText, committed);
        lap("pass 2");

        // 5. R.java for the manifest package, every AAR package and rPackages, except packages with a
        // committed R. aapt's --extra-packages would write the same full R into each package (only the
        // package line differs), so the copies are made here: much faster, and without the javadoc.
        Set<String> rPkgs = new TreeSet<>();
        rPkgs.add(appPkg);
        for (Aar a : aars) if (a.pkg() != null) rPkgs.add(a.pkg());
        if (has("rPackages"))
            for (String p : arg.get("rPackages").split("[,:]")) if (!p.isBlank()) rPkgs.add(p.trim());
        // Packages that already have a committed R.java are skipped, so no second R class is
        // generated for them.
        rPkgs.removeAll(committedPkgs);
        // Comments are stripped once and the same text is then copied to every package.
        int copied = writeR(stripComments(rText), appPkg, rPkgs, path("gen"));

        // 6. Robolectric test_config.properties
        if (has("testConfig")) {
            // The keys written below are the merged manifest, resource apk, custom package and, if
            // present, assets entries that Robolectric reads from test_config.properties.
            Path tc = path("testConfig");
            Files.createDirectories(tc.getParent());
            StringBuilder sb = new StringBuilder();
            sb.append("android_merged_manifest=").append(manifest).append('\n');
            sb.append("android_resource_apk=").append(apk).append('\n');
            sb.append("android_custom_package=").append(appPkg).append('\n');
            if (has("assets") && Files.isDirectory(path("assets")))
                sb.append("android_merged_assets=").append(path("assets")).append('\n');
            Files.writeString(tc, sb.toString());
        }
        // The R count is the number of packages written, which includes the manifest package.
        System.out.printf("AndroidRes: %d AARs, %d res dirs, %d R.java -> %s, apk %s (%.1f s: %s)%n",
                aars.size(), resDirs.size(), copied, path("gen"), apk, (System.nanoTime() - t0) / 1e9, laps);
    }

    // ---------------------------------------------------------------- AARs

    static List<Aar> unpackAll(Path dir, Path classes, boolean keepRes) throws Exception {
        // A missing directory gives an empty list, so a build without AARs still runs.
        if (!Files.isDirectory(dir)) return List.of();
        List<Path> files;
        try (Stream<Path> s = Files.list(dir)) {
            // Files are sorted by name, and parallel keeps that order, so the returned list is
            // sorted by AAR file name.
            files = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        Files.createDirectories(classes);
        // This set is shared by the worker threads; when two AARs hold the same entry, the thread
        // that adds it first writes it.
        Set<String> claimed = ConcurrentHashMap.newKeySet();    // class files already written by another AAR
        return parallel(files, f -> unpack(f, classes, keepRes, claimed));
    }

    static Aar unpack(Path aar, Path classes, boolean keepRes, Set<String> claimed) throws IOException {
        // The name without .aar becomes the AAR's folder under lib-res.
        String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
        String pkg = null;
        Map<String, byte[]> res = new TreeMap<>();
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                // Only the manifest at the archive root is read; if it is missing, pkg stays null
                // and main adds no R package for this AAR.
                if (n.equals("AndroidManifest.xml")) {
                    try (InputStream in = zip.getInputStream(e)) {
                        pkg = manifestPackage(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    }
                } else if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (InputStream in = zip.getInputStream(e)) { extractJar(in, classes, claimed); }
                } else if (keepRes && n.startsWith("res/")) {
                    try (InputStream in = zip.getInputStream(e)) { res.put(n.substring(4), in.readAllBytes()); }
                }
            }
        }
        return new Aar(name, pkg, res);
    }

    /** Copies a jar's entries into dir; skips signatures/manifest/module-info and unchanged files. */
    static void extractJar(InputStream jar, Path dir, Set<String> claimed) throws IOException {
        ZipInputStream zin = new ZipInputStream(jar);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String n = e.getName();
            // Entries whose names contain .. are skipped, so no entry can resolve outside dir.
            if (e.isDirectory() || n.contains("..")) continue;
            String u = n.toUpperCase(Locale.ROOT);
            // Only signature files directly under META-INF are matched; files in its subfolders
            // are still copied.
            if (u.equals("META-INF/MANIFEST.MF") || u.endsWith("MODULE-INFO.CLASS")
                    || (u.startsWith("META-INF/") && u.matches("META-INF/[^/]*\\.(SF|RSA|DSA|EC)"))) continue;
            // The name is claimed before its bytes are read, so a later AAR holding the same entry
            // skips it without reading it.
            if (!claimed.add(n)) continue;                      // same entry in two AARs: one copy is kept
            byte[] b = zin.readAllBytes();
            Path out = dir.resolve(n);
            // An identical file is left alone, which keeps its timestamp.
            if (Files.exists(out) && Files.size(out) == b.length && Arrays.equals(Files.readAllBytes(out), b)) continue;
            Files.createDirectories(out.getParent());
            Files.write(out, b);
        }
    }

    // ---------------------------------------------------------------- res sanitizing (aapt2 -> aapt 1 syntax)

    static final Pattern MACRO = Pattern.compile("[ \\t]*<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>\\s*?\\n?", Pattern.DOTALL);
    /**
     * Only macro names made of letters, digits, '_' and '.' are replaced.
     */
    static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
    /**
     * Group 1 holds the attributes with their leading whitespace, so the replacement keeps them
     * exactly.
     */
    static final Pattern ID_EMPTY = Pattern.compile("<id(\\s[^>]*?)/>");
    static final Pattern ID_FULL = Pattern.compile("<id(\\s[^>]*)>(.*?)</id>", Pattern.DOTALL);
    /**
     * Only dimens whose value ends in % or %p match; for example, <dimen name="x">50%p</dimen>
     * becomes <item type="dimen" format="fraction" name="x">50%p</item>, while 16dp is left
     * unchanged.
     */
    static final Pattern FRACTION = Pattern.compile("<dimen(\\s+name=\"[^\"]+\")\\s*>\\s*(-?[0-9.]+%p?)\\s*</dimen>");
    /**
     * The lookbehind excludes a self-closing <declare-styleable .../>, which has no body to
     * process.
     */
    static final Pattern STYLEABLE = Pattern.compile("(<declare-styleable\\b[^>]*(?<!/)>)(.*?)(</declare-styleable>)", Pattern.DOTALL);
    /**
     * The pattern also takes the spaces around the tag and one newline, so a removed attr leaves
     * no blank line behind.
     */
    static final Pattern ATTR = Pattern.compile("[ \\t]*(<attr\\b[^>]*?/>|<attr\\b[^>]*>.*?</attr>)[ \\t]*\\n?", Pattern.DOTALL);
    static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]+)\"");
    /**
     * The leading whitespace is part of the match, so removing format= leaves no double space.
     */
    static final Pattern FORMAT = Pattern.compile("\\s+format=\"[^\"]*\"");
    // aapt2-only elements aapt 1 rejects; dropped (they carry no resource aapt 1 needs)
    static final Pattern DROP = Pattern.compile("[ \\t]*(<(overlayable|staging-public-group|staging-public-group-final|public-group)\\b.*?</\\2>"
            + "|<(overlayable|public)\\b[^>]*/>)[ \\t]*\\n?", Pattern.DOTALL);

    /**
     * Macros are collected from every library before any file is written, so a macro defined in
     * one AAR can be used in another. For a name defined twice, the definition read last
     * overwrites the earlier one.
     */
    static List<Path> sanitizeAll(List<Aar> aars) throws Exception {
        // macros are global: collect every definition first, then inline while writing
        Map<String, String> macros = new HashMap<>();
        for (Aar a : aars)
            for (var e : a.res().entrySet())
                if (isValues(e.getKey()) && e.getKey().endsWith(".xml")) {
                    Matcher m = MACRO.matcher(new String(e.getValue(), StandardCharsets.UTF_8));
                    while (m.find()) macros.put(m.group(1), m.group(2).trim());
                }
        // larger libraries first: they usually depend on (and override) the smaller ones; -S order = precedence
        List<Aar> withRes = aars.stream().filter(a -> !a.res().isEmpty())
                .sorted(Comparator.comparingInt((Aar a) -> -a.res().size()).thenComparing(Aar::name)).collect(Collectors.toList());
        // parallel keeps input order, so the returned directories follow the sorted precedence
        // order.
        return parallel(withRes, a -> {
            Path dir = work.resolve("lib-res").resolve(a.name());
            for (var e : a.res().entrySet()) {
                String n = e.getKey();
                Path out = dir.resolve(n).normalize();
                // Entries that normalize outside the AAR's folder, or onto the folder itself, are
                // skipped.
                if (!out.startsWith(dir.normalize()) || out.equals(dir.normalize())) continue;
                Files.createDirectories(out.getParent());
                // Non-XML files and anything under raw or raw-* folders are copied unchanged.
                if (!n.endsWith(".xml") || n.startsWith("raw")) { Files.write(out, e.getValue()); continue; }
                String s = new String(e.getValue(), StandardCharsets.UTF_8);
                Files.writeString(out, isValues(n) ? fixValues(s, macros) : fixXml(s, macros));
            }
            return dir;
        });
    }

    static boolean isValues(String resPath) { return resPath.startsWith("values/") || resPath.startsWith("values-"); }

    static String fixValues(String s, Map<String, String> macros) {
        // Definitions are removed before inlining, so only references are rewritten.
        s = MACRO.matcher(s).replaceAll("");
        s = inlineMacros(s, macros);
        s = DROP.matcher(s).replaceAll("");
        // For example, <id name="a"/> becomes <item type="id" name="a"/>.
        s = ID_EMPTY.matcher(s).replaceAll("<item type=\"id\"$1/>");
        s = ID_FULL.matcher(s).replaceAll("<item type=\"id\"$1>$2</item>");
        s = FRACTION.matcher(s).replaceAll("<item type=\"dimen\" format=\"fraction\"$1>$2</item>");
        // Each declare-styleable body is rebuilt: the first attr of a given name is kept, later
        // duplicates are removed, and android:-prefixed attrs lose their format attribute.
        Matcher m = STYLEABLE.matcher(s);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            Set<String> seen = new HashSet<>();
            Matcher am = ATTR.matcher(m.group(2));
            StringBuilder body = new StringBuilder();
            while (am.find()) {
                Matcher nm = NAME.matcher(am.group(1));
                // An attr with no name counts under the empty name, so a second nameless attr in
                // the same styleable is dropped.
                String name = nm.find() ? nm.group(1) : "";
                String rep;
                if (!seen.add(name)) rep = "";                              // duplicate <attr>
                else if (name.startsWith("android:")) rep = FORMAT.matcher(am.group()).replaceFirst("");
                else rep = am.group();
                // quoteReplacement stops a '$' or '\' in the attr text from being read as a group
                // reference.
                am.appendReplacement(body, Matcher.quoteReplacement(rep));
            }
            am.appendTail(body);
            m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + body + m.group(3)));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    static String fixXml(String s, Map<String, String> macros) {
        // Only attribute values that start with @id/ are changed; for example, ="@id/title"
        // becomes ="@+id/title", so aapt 1 creates the id if no file declares it.
        return inlineMacros(s, macros).replace("=\"@id/", "=\"@+id/");
    }

    static String inlineMacros(String s, Map<String, String> macros) {
        // Up to ten passes resolve macros that refer to other macros. An unknown macro is left as
        // written, and the pass limit ends a chain of macros that refer to each other.
        for (int depth = 0; depth < 10 && s.contains("@macro/"); depth++)
            s = MACRO_REF.matcher(s).replaceAll(r -> Matcher.quoteReplacement(macros.getOrDefault(r.group(1), r.group())));
        return s;
    }

    // ---------------------------------------------------------------- framework extension

    static final List<String> EXT_TYPES = List.of("attr", "id", "color", "dimen", "string", "integer", "bool", "style", "drawable");

    /** Include package "android" with android-all's public resources that framework-res.apk lacks. */
    static Path buildFrameworkExt() throws Exception {
        Map<String, Integer> typeIds = new HashMap<>();     // framework-res type name -> type byte
        Set<String> existing = new HashSet<>();             // "type/javaName"
        for (String[] r : specs(Path.of(arg.get("framework")))) {
            // For example, 0x01030005 gives 0x01030005 with the prefix removed and parsed as hex,
            // and its type byte is 0x03.
            int id = (int) Long.parseLong(r[0].substring(2), 16);
            // The first id seen for a type sets that type's byte.
            typeIds.putIfAbsent(r[1], (id >> 16) & 0xff);
            // Keys use java names (dots become underscores), so they compare directly with R field
            // names.
            existing.add(r[1] + "/" + r[2].replace('.', '_'));
        }
        StringBuilder values = new StringBuilder(), pub = new StringBuilder();
        int count = 0;
        // The null parent means classes load only from the android-all jar, not from this
        // program's classpath.
        try (URLClassLoader cl = new URLClassLoader(new URL[]{path("androidAll").toUri().toURL()}, null)) {
            for (String type : EXT_TYPES) {
                Integer tid = typeIds.get(type);
                if (tid == null) continue;
                Class<?> c;
                // false means the class is loaded without running its static initializer; a type
                // with no R class is skipped.
                try { c = Class.forName("android.R$" + type, false, cl); } catch (ClassNotFoundException e) { continue; }
                for (Field f : c.getFields()) {
                    // Only static int fields are taken; int[] styleable arrays are left out.
                    if (!Modifier.isStatic(f.getModifiers()) || f.getType() != int.class) continue;
                    int id = f.getInt(null);
                    if ((id >>> 24) != 0x01 || ((id >> 16) & 0xff) != tid) continue;   // e.g. flagged attrs in type 0xb7
                    if (existing.contains(type + "/" + f.getName())) continue;    // by name: private ids of 29 are reused
                    // Style field names go back to dotted form; for example, Theme_Material
                    // becomes Theme.Material.
                    String name = type.equals("style") ? f.getName().replace('_', '.') : f.getName();
                    values.append("  ").append(extValue(type, name)).append('\n');
                    // Each added resource keeps the exact id it has in android-all.
                    pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type, name, id));
                    count++;
                }
            }
        }
        Path dir = work.resolve("android-ext");
        Files.createDirectories(dir.resolve("res/values"));
        // The package is android, so the extension's ids belong to the framework package rather
        // than the app's.
        Files.writeString(dir.resolve("AndroidManifest.xml"),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        Files.writeString(dir.resolve("res/values/values.xml"), "<resources>\n" + values + "</resources>\n");
        Files.writeString(dir.resolve("res/values/public.xml"), "<resources>\n" + pub + "</resources>\n");
        Path apk = work.resolve("android-ext.apk");
        // -x has aapt build this as an extension of the framework package instead of an
        // app-package apk.
        aapt("framework extension", List.of(AAPT, "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-F", apk.toString()));
        System.out.println("AndroidRes: framework extension with " + count + " resources from " + path("androidAll").getFileName());
        return apk;
    }

    /**
     * Values are placeholders: linking only needs the names and ids, which public.xml fixes. The
     * default branch covers drawable, the last type in EXT_TYPES, as a transparent color.
     */
    static String extValue(String type, String name) {
        switch (type) {
            case "attr": return "<attr name=\"" + name + "\"/>";
            case "id": return "<item type=\"id\" name=\"" + name + "\"/>";
            case "color": return "<color name=\"" + name + "\">#ff000000</color>";
            case "dimen": return "<dimen name=\"" + name + "\">0dp</dimen>";
            case "string": return "<string name=\"" + name + "\">" + name + "</string>";
            case "integer": return "<integer name=\"" + name + "\">0</integer>";
            case "bool": return "<bool name=\"" + name + "\">false</bool>";
            case "style": return "<style name=\"" + name + "\" parent=\"\"/>";     // no implicit dotted parent
            default: return "<drawable name=\"" + name + "\">#00000000</drawable>";
        }
    }

    // ---------------------------------------------------------------- committed R pinning

    static final Pattern R_CLASS = Pattern.compile("\\bclass\\s+(\\w+)");
    /**
     * \bint\s+ needs whitespace after int, so int[] styleable declarations never match; values may
     * be hex or decimal.
     */
    static final Pattern R_FIELD = Pattern.compile("\\bint\\s+(\\w+)\\s*=\\s*(0[xX][0-9a-fA-F]+|\\d+)\\s*;");
    /**
     * MULTILINE makes ^ match at each line start; only the first package line is used.
     */
    static final Pattern PACKAGE = Pattern.compile("^\\s*package\\s+([\\w.]+)\\s*;", Pattern.MULTILINE);

    /** Reads type/name -> id of every R.java under dir (styleable skipped); fails on disagreement. */
    static void readCommittedR(Path dir, Map<String, Long> ids, Set<String> pkgs) throws IOException {
        // With no sources directory both maps stay empty, which makes main skip pass 1 and the id
        // check.
        if (!Files.isDirectory(dir)) return;
        List<Path> files;
        try (Stream<Path> s = Files.walk(dir)) {
            // Files are sorted, so the same file is recorded as the first source on every run.
            files = s.filter(p -> p.getFileName().toString().equals("R.java")).sorted().collect(Collectors.toList());
        }
        Map<String, Path> from = new HashMap<>();
        List<String> errors = new ArrayList<>();
        for (Path f : files) {
            String text = Files.readString(f);
            Matcher pm = PACKAGE.matcher(text);
            if (pm.find()) pkgs.add(pm.group(1));
            for (var e : parseR(text).entrySet()) {
                // The first file to name an entry sets its id; a later file with the same id is
                // fine. Every mismatch is collected so that all of them are reported at once.
                Long old = ids.putIfAbsent(e.getKey(), e.getValue());
                if (old == null) from.put(e.getKey(), f);
                else if (!old.equals(e.getValue()))
                    errors.add(String.format("%s: 0x%08x in %s, 0x%08x in %s", e.getKey(), old, from.get(e.getKey()), e.getValue(), f));
            }
        }
        if (!errors.isEmpty()) fail("committed R.java files disagree:\n  " + String.join("\n  ", errors));
        System.out.println("AndroidRes: " + files.size() + " committed R.java, " + ids.size() + " ids");
    }

    /**
     * The type is taken from the most recent class line. The outer class R and styleable are
     * skipped, because styleable ints are indexes, not resource ids.
     */
    static Map<String, Long> parseR(String text) {
        Map<String, Long> out = new LinkedHashMap<>();
        String type = null;
        for (String line : text.split("\n")) {
            Matcher c = R_CLASS.matcher(line);
            if (c.find()) type = c.group(1);
            if (type == null || type.equals("styleable") || type.equals("R")) continue;
            Matcher m = R_FIELD.matcher(line);
            while (m.find()) {
                String v = m.group(2);
                long id = v.startsWith("0x") || v.startsWith("0X") ? Long.parseLong(v.substring(2), 16) : Long.parseLong(v);
                // Only app-package ids are kept; for example, 0x7f0b0003 >>> 24 gives 0x7f.
                if ((id >>> 24) == 0x7f) out.put(type + "/" + m.group(1), id);
            }
        }
        return out;
    }

    /** "type/javaName" -> real name, from the resource table of an apk. */
    static Map<String, String> realNames(Path apk) throws Exception {
        Map<String, String> out = new HashMap<>();
        for (String[] r : specs(apk))
            if (r[0].startsWith("0x7f")) out.put(r[1] + "/" + r[2].replace('.', '_'), r[2]);
        return out;
    }

    static void writePublicXml(Map<String, Long> committed, Map<String, String> real, Path dir) throws IOException {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        List<String> missing = new ArrayList<>();
        int pinned = 0;
        for (var e : committed.entrySet()) {
            String type = e.getKey().substring(0, e.getKey().indexOf('/'));
            String name = real.get(e.getKey());
            // A committed name that pass 1 did not produce is listed instead of pinned.
            if (name == null) { missing.add(String.format("%s 0x%08x", e.getKey(), e.getValue())); continue; }
            // id entries are also declared as an id item next to their public line.
            if (type.equals("id")) sb.append("  <item type=\"id\" name=\"").append(name).append("\"/>\n");
            sb.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type, name, e.getValue()));
            pinned++;
        }
        sb.append("</resources>\n");
        Files.createDirectories(dir.resolve("values"));
        Files.writeString(dir.resolve("values/public.xml"), sb.toString());
        // The list is written even when it is empty, so the file always reflects this run.
        Files.write(work.resolve("missing-committed.txt"), missing);
        System.out.println("AndroidRes: pinned " + pinned + " committed ids; " + missing.size()
                + " committed names have no resource yet (" + work.resolve("missing-committed.txt") + ")");
    }

    /** Fails if the generated R gives a committed name another id. */
    static void checkIds(String rJava, Map<String, Long> committed) {
        Map<String, Long> gen = parseR(rJava);
        List<String> bad = new ArrayList<>();
        for (var e : committed.entrySet()) {
            Long g = gen.get(e.getKey());
            // Only a differing id fails. A committed name that is absent from the generated R is
            // ignored; for example, committed 0x7f0b0001 against aapt's 0x7f0b0002 is reported.
            if (g != null && !g.equals(e.getValue()))
                bad.add(String.format("%s: committed 0x%08x, aapt 0x%08x", e.getKey(), e.getValue(), g));
        }
        if (!bad.isEmpty()) fail(bad.size() + " ids differ from the committed R:\n  " + String.join("\n  ", bad));
    }

    /** Writes the R text once per package into gen (after removing stale generated R files). */
    static int writeR(String rText, String rPkg, Set<String> pkgs, Path gen) throws IOException {
        // Every R.java under gen is deleted, including those of packages that are no longer in the
        // set.
        if (Files.isDirectory(gen))
            try (Stream<Path> s = Files.walk(gen)) {
                for (Path p : s.filter(p -> p.getFileName().toString().equals("R.java")).collect(Collectors.toList()))
                    Files.delete(p);
            }
        // For example, with package com.example.app the marker is "package com.example.app;", and
        // each copy swaps in its own package line.
        String marker = "package " + rPkg + ";";
        if (!rText.contains(marker)) fail("unexpected R.java from aapt (no '" + marker + "')");
        for (String pkg : pkgs) {
            Path out = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, rText.replace(marker, "package " + pkg + ";"));
        }
        return pkgs.size();
    }

    /** Drops the block comments and blank lines of aapt's R.java (megabytes of styleable javadoc). */
    static String stripComments(String s) {
        // The buffer starts at a quarter of the input size, because most of aapt's R text is
        // comments.
        StringBuilder sb = new StringBuilder(s.length() / 4);
        for (int i = 0; i < s.length(); ) {
            int c = s.indexOf("/*", i);
            if (c < 0) { sb.append(s, i, s.length()); break; }
            sb.append(s, i, c);
            int e = s.indexOf("*/", c + 2);
            // An unterminated comment drops everything after its opening.
            i = e < 0 ? s.length() : e + 2;
        }
        // The lookahead removes each line that holds only spaces or tabs together with its
        // newline; strip and the added \n then leave exactly one trailing newline.
        return sb.toString().replaceAll("\n[ \t]*(?=\n)", "").strip() + "\n";
    }

    // ---------------------------------------------------------------- aapt

    static final Pattern SPEC = Pattern.compile("spec resource (0x[0-9a-f]{8}) [^:]+:([\\w-]+)/([^:]+):");

    /** {id, type, name} of every entry in an apk's resource table ("aapt dump resources"). */
    static List<String[]> specs(Path apk) throws Exception {
        List<String[]> out = new ArrayList<>();
        // For example, the line "spec resource 0x7f030001 com.example:style/Theme.App:" gives
        // {0x7f030001, style, Theme.App}.
        for (String line : run(List.of(AAPT, "dump", "resources", apk.toString())).lines) {
            Matcher m = SPEC.matcher(line);
            if (m.find()) out.add(new String[]{m.group(1), m.group(2), m.group(3)});
        }
        return out;
    }

    /**
     * lines holds stdout and stderr merged in the order aapt wrote them.
     */
    record Result(int code, List<String> lines) {}

    static Result run(List<String> cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Closing stdin means the child gets end-of-input at once instead of waiting for input.
        p.getOutputStream().close();
        List<String> lines = new ArrayList<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            for (String l; (l = r.readLine()) != null; ) lines.add(l);
        }
        // All output is read before waitFor, so a child that fills the pipe cannot stall.
        return new Result(p.waitFor(), lines);
    }

    // harmless warnings caused by the framework extension (ids beyond framework-res 29's entry counts)
    static final Pattern NOISE = Pattern.compile("is beyond type entryCount|entry count inconsistent"
            + "|Entry identifier 0x[0-9a-f]+ is larger than entry count|Package not found for resource #0101");

    /** Runs aapt, prints its output without the known harmless noise, fails on a non-zero exit. */
    static void aapt(String what, List<String> cmd) throws Exception {
        // Blank lines and lines matching NOISE are hidden, but the exit code alone decides
        // failure.
        Result r = run(cmd);
        for (String l : r.lines) if (!NOISE.matcher(l).find() && !l.isBlank()) System.out.println("aapt: " + l);
        if (r.code != 0) fail("aapt " + what + " failed (exit " + r.code + "): " + String.join(" ", cmd));
    }

    // ---------------------------------------------------------------- helpers

    static long last = System.nanoTime();
    /**
     * Collects one "name seconds" entry per lap, separated by commas, for the final summary line.
     */
    static final StringBuilder laps = new StringBuilder();

    static void lap(String what) {
        long now = System.nanoTime();
        laps.append(laps.length() > 0 ? ", " : "").append(String.format("%s %.1f s", what, (now - last) / 1e9));
        last = now;
    }

    /**
     * A key given with a blank value counts as absent.
     */
    static boolean has(String k) { return arg.containsKey(k) && !arg.get(k).isBlank(); }

    /**
     * Relative values are resolved against the working directory.
     */
    static Path path(String k) { return Path.of(arg.get(k)).toAbsolutePath().normalize(); }

    /**
     * DOTALL lets the manifest tag's attributes span several lines; null is returned when no
     * package attribute is found.
     */
    static String manifestPackage(String xml) {
        Matcher m = Pattern.compile("<manifest\\b[^>]*?\\bpackage\\s*=\\s*\"([^\"]+)\"", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    /**
     * For example, [a, b] gives [-S, a, -S, b].
     */
    static List<String> sFlags(List<String> dirs) {
        List<String> out = new ArrayList<>();
        for (String d : dirs) { out.add("-S"); out.add(d); }
        return out;
    }

    @SafeVarargs
    static List<String> concat(List<String>... parts) {
        List<String> out = new ArrayList<>();
        for (List<String> p : parts) out.addAll(p);
        return out;
    }

    /**
     * Unlike Function, this interface can throw checked exceptions, which unpack and the sanitize
     * task need.
     */
    interface Task<T, R> { R apply(T t) throws Exception; }

    /** Maps items on all cores, keeping order; the first failure is rethrown. */
    static <T, R> List<R> parallel(List<T> items, Task<T, R> task) throws Exception {
        // The pool has at most one thread per core and at least one, because a fixed pool cannot
        // have zero threads even when the list is empty.
        ExecutorService pool = Executors.newFixedThreadPool(Math.max(1, Math.min(items.size(), Runtime.getRuntime().availableProcessors())));
        try {
            List<Future<R>> fs = new ArrayList<>();
            for (T t : items) fs.add(pool.submit(() -> task.apply(t)));
            List<R> out = new ArrayList<>();
            for (Future<R> f : fs) {
                try { out.add(f.get()); } catch (ExecutionException e) {
                    // Futures are awaited in list order, so the first failure in that order is
                    // rethrown with its cause unwrapped; a cause that is not an Exception stays
                    // wrapped. The finally block then interrupts the remaining tasks.
                    throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                }
            }
            return out;
        } finally { pool.shutdownNow(); }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order puts children before their parents, so each directory is empty when it
            // is deleted.
            for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
        }
    }

    /**
     * Exits with status 1, so no statement after a fail call runs.
     */
    static void fail(String msg) {
        System.err.println("AndroidRes: ERROR: " + msg);
        System.exit(1);
    }
}
