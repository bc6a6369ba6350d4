/*
 * Works in three stages over one target directory, each reading what the previous stage wrote.
 * First, every AAR line in aars.txt is unpacked, its classes.jar and libs jars are merged into a
 * class directory, and its resource XML is patched in place. Next, one aapt link over the app's
 * and the libraries' res yields the resource apk, the app's R.java and an R.txt of final ids.
 * Last, each library package gets an R class whose ids come from that R.txt. The order of -S
 * directories, set by consumersFirst, decides which copy wins when resource names clash.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step (run by exec-maven-plugin in generate-sources): puts each AAR's classes on the class
 * path (target/classes, or target/test-classes for test-scoped AARs), links the app's res with
 * every AAR's res through Debian's aapt v1 into the resource apk that Robolectric reads, writes
 * the R classes of the app and of each library package, Robolectric's test_config.properties, and
 * builds the native-lib stand-in with gcc.
 * Arguments: the target directory, the framework-res.apk to link against.
 */
public class PrepareAndroid {
    /**
     * Groups are group, artifact, version, scope and the absolute AAR path. find() lets a line
     * carry leading text, so "  g:core:aar:v1:compile:/m/core.aar" gives artifact core, version v1
     * and scope compile.
     */
    static final Pattern AAR = Pattern.compile("([\\w.\\-]+):([\\w.\\-]+):aar:([\\w.\\-]+):(\\w+):(/\\S+\\.aar)");

    /**
     * dir is where the AAR is unpacked. pkg is the manifest's package attribute, or null when the
     * AAR has no manifest or declares none.
     */
    record Lib(String group, String artifact, String scope, Path aar, Path dir, String pkg) {}

    public static void main(String[] args) throws Exception {
        // The project directory is taken as the target's parent, so src/main and stubs are
        // resolved beside the target directory.
        Path target = Paths.get(args[0]).toAbsolutePath();
        Path frameworkRes = Paths.get(args[1]);
        Path base = target.getParent();
        Path classes = Files.createDirectories(target.resolve("classes"));
        Path testClasses = Files.createDirectories(target.resolve("test-classes"));
        Path unpacked = target.resolve("aars");
        Path gen = target.resolve("generated-sources/r");
        // Cleared on each run so that R classes of libraries no longer listed do not stay among
        // the generated sources.
        deleteTree(gen);
        Files.createDirectories(gen);

        Map<String, Lib> libs = new LinkedHashMap<>();
        for (String line : Files.readAllLines(target.resolve("aars.txt"))) {
            Matcher m = AAR.matcher(line);
            if (!m.find()) continue;
            // Each AAR unpacks into artifact-version, e.g. core-v1. unzip empties that directory
            // first, so files from an earlier run never mix in.
            Path dir = unpacked.resolve(m.group(2) + "-" + m.group(3));
            unzip(Paths.get(m.group(5)), dir);
            String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
            Lib lib = new Lib(m.group(1), m.group(2), m.group(4), Paths.get(m.group(5)), dir, pkg);
            // Keyed as group:artifact, the same form consumersFirst reads from POMs, so the two
            // can be matched. A repeated key replaces the Lib but keeps its first position in the
            // LinkedHashMap.
            libs.put(m.group(1) + ":" + m.group(2), lib);
            // Only scope "test" goes to test-classes; every other scope, such as compile or
            // runtime, lands in classes.
            Path into = lib.scope().equals("test") ? testClasses : classes;
            extractJar(dir.resolve("classes.jar"), into);
            Path jars = dir.resolve("libs");
            if (Files.isDirectory(jars)) {
                try (var s = Files.list(jars)) {
                    for (Path jar : s.filter(p -> p.toString().endsWith(".jar")).toList()) extractJar(jar, into);
                }
            }
            // Patched here, before the single aapt link below reads these res directories.
            rewriteRes(dir.resolve("res"));
        }

        List<Lib> ordered = consumersFirst(libs);
        // -m makes package directories under -J for the app's R.java. --auto-add-overlay lets
        // later -S directories add resources rather than only override them. --output-text-symbols
        // writes the R.txt that is read after the link.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", frameworkRes.toString(), "-J", gen.toString(),
                "-F", target.resolve("resources.ap_").toString(),
                "--output-text-symbols", target.toString()));
        Path appRes = base.resolve("src/main/res");
        // App res is added first because aapt gives the earliest -S directory precedence on
        // clashing names, so the app overrides its libraries.
        if (Files.isDirectory(appRes)) cmd.addAll(List.of("-S", appRes.toString()));
        // Libraries follow consumersFirst's order, so a library's resources win over those of the
        // libraries it depends on. Test-scoped AARs are left out of the link.
        for (Lib lib : ordered) {
            if (lib.scope().equals("test")) continue;
            Path res = lib.dir().resolve("res");
            if (Files.isDirectory(res)) cmd.addAll(List.of("-S", res.toString()));
        }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) cmd.addAll(List.of("-A", assets.toString()));
        run(cmd);

        // Keys look like "int id/title", and these ids are the final ones from this link.
        Map<String, String> linked = readSymbols(target.resolve("R.txt"));
        Map<String, Map<String, String>> byPackage = new TreeMap<>();
        for (Lib lib : ordered) {
            Path rtxt = lib.dir().resolve("R.txt");
            // Libraries without a manifest package, test-scoped ones and AARs lacking R.txt get no
            // R class. Several libraries sharing a package merge into one map.
            if (lib.pkg() == null || lib.scope().equals("test") || !Files.exists(rtxt)) continue;
            Map<String, String> own = byPackage.computeIfAbsent(lib.pkg(), k -> new TreeMap<>());
            // Each symbol a library lists takes the linked id. A symbol the link did not produce
            // keeps the library's own value.
            readSymbols(rtxt).forEach((key, value) -> own.put(key, linked.getOrDefault(key, value)));
        }
        String appPackage = manifestPackage(base.resolve("src/main/AndroidManifest.xml"));
        // aapt already wrote the app package's R.java under gen through -J, so that package is
        // dropped to avoid writing a second R over it.
        byPackage.remove(appPackage);
        for (var e : byPackage.entrySet()) writeR(gen, e.getKey(), e.getValue());

        // The properties go under test-classes so that only the test classpath carries them.
        Path config = Files.createDirectories(testClasses.resolve("com/android/tools"));
        Files.writeString(config.resolve("test_config.properties"),
                "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_custom_package=" + appPackage + "\n");

        Path nativeSrc = base.resolve("stubs/native/native-lib.c");
        // The native library is built only when the C source exists. The two include directories
        // under java.home supply jni.h and its Linux companion header.
        if (Files.exists(nativeSrc)) {
            Path nativeDir = Files.createDirectories(target.resolve("native"));
            String javaHome = System.getProperty("java.home");
            run(List.of("gcc", "-shared", "-fPIC", "-I" + javaHome + "/include", "-I" + javaHome + "/include/linux",
                    "-o", nativeDir.resolve("libnative-lib.so").toString(), nativeSrc.toString()));
        }
    }

    /** Orders libraries so that each comes before the libraries its POM depends on. */
    static List<Lib> consumersFirst(Map<String, Lib> libs) throws IOException {
        // Maps each library key to the group:artifact pairs its POM names as dependencies. An AAR
        // with no POM beside it gets an empty set.
        Map<String, Set<String>> deps = new HashMap<>();
        // Matches only dependency blocks in which groupId comes directly before artifactId; other
        // element orders are not counted.
        Pattern dep = Pattern.compile("<dependency>\\s*<groupId>([^<]+)</groupId>\\s*<artifactId>([^<]+)</artifactId>");
        for (var e : libs.entrySet()) {
            // The POM is expected beside the AAR with the same base name, e.g. /m/core.aar gives
            // /m/core.pom.
            Path pom = Paths.get(e.getValue().aar().toString().replaceAll("\\.aar$", ".pom"));
            Set<String> set = new HashSet<>();
            if (Files.exists(pom)) {
                Matcher m = dep.matcher(Files.readString(pom));
                while (m.find()) set.add(m.group(1).trim() + ":" + m.group(2).trim());
            }
            deps.put(e.getKey(), set);
        }
        List<Lib> out = new ArrayList<>();
        List<String> left = new ArrayList<>(libs.keySet());
        // Each round takes the first remaining library that no other remaining library depends on.
        // With A depending on B and left as [B, A], B is skipped because A still needs it; A is
        // taken, then B, giving [A, B].
        while (!left.isEmpty()) {
            String next = null;
            for (String k : left) {
                boolean consumerLeft = false;
                for (String other : left) {
                    if (!other.equals(k) && deps.get(other).contains(k)) { consumerLeft = true; break; }
                }
                if (!consumerLeft) { next = k; break; }
            }
            // When every remaining library is still needed by another, as in a dependency cycle,
            // the first one left is taken so that the loop always ends.
            if (next == null) next = left.get(0);
            left.remove(next);
            out.add(libs.get(next));
        }
        return out;
    }

    /** Rewrites library resource syntax that aapt v1 rejects. */
    static void rewriteRes(Path res) throws IOException {
        // AARs without res are skipped.
        if (!Files.isDirectory(res)) return;
        try (var s = Files.walk(res)) {
            for (Path p : s.filter(f -> f.toString().endsWith(".xml")).toList()) {
                String text = Files.readString(p);
                // The name of the file's directory, e.g. values-v21 or layout-land, decides which
                // rewrites apply; startsWith covers qualified variants.
                String dir = p.getParent().getFileName().toString();
                String out = text;
                if (dir.startsWith("values")) {
                    // For example, <id name="tag"/> becomes <item type="id" name="tag"/>.
                    out = out.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                    // Attributes in the android namespace lose their format, whether name comes
                    // before or after it: <attr name="android:text" format="string"/> becomes
                    // <attr name="android:text"/>.
                    out = out.replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                            .replaceAll("<attr format=\"[^\"]*\"\\s+(name=\"android:)", "<attr $1");
                }
                // Each @id/ reference in a layout becomes @+id/, so the reference itself also
                // declares the id.
                if (dir.startsWith("layout")) out = out.replace("\"@id/", "\"@+id/");
                // Only changed files are written back. Already patched text no longer matches any
                // pattern, so rerunning leaves those files untouched.
                if (!out.equals(text)) Files.writeString(p, out);
            }
        }
    }

    /** Reads an R.txt into "type/name" -> value ("0x7f..." or "{ ... }" or an index). */
    static Map<String, String> readSymbols(Path rtxt) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        for (String line : Files.readAllLines(rtxt)) {
            // A line splits into at most four parts, so "int[] styleable Bar { 1, 2 }" keeps the
            // whole brace list as the value under key "int[] styleable/Bar". Lines with fewer than
            // four parts are skipped.
            String[] parts = line.trim().split(" ", 4);
            if (parts.length < 4) continue;
            map.put(parts[0] + " " + parts[1] + "/" + parts[2], parts[3]);
        }
        return map;
    }

    static void writeR(Path gen, String pkg, Map<String, String> symbols) throws IOException {
        // Groups symbols by resource type into nested classes, both sorted by TreeMaps. "int
        // id/title" -> 5 becomes the field int title = 5 inside R.id, and int[] keys become int[]
        // fields.
        Map<String, StringBuilder> types = new TreeMap<>();
        for (var e : symbols.entrySet()) {
            String[] kind = e.getKey().split(" ");
            String[] typeName = kind[1].split("/");
            StringBuilder sb = types.computeIfAbsent(typeName[0], k -> new StringBuilder());
            sb.append("        public static final ").append(kind[0].equals("int[]") ? "int[] " : "int ")
                    .append(typeName[1]).append(" = ").append(e.getValue()).append(";\n");
        }
        StringBuilder src = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (var e : types.entrySet()) {
            src.append("    public static final class ").append(e.getKey()).append(" {\n").append(e.getValue()).append("    }\n");
        }
        src.append("}\n");
        // The file goes into the package's directory under gen, e.g. package a.b becomes
        // gen/a/b/R.java.
        Path dir = Files.createDirectories(gen.resolve(pkg.replace('.', '/')));
        Files.writeString(dir.resolve("R.java"), src);
    }

    /**
     * Returns the first package attribute found anywhere in the text, or null when the file is
     * missing or has none.
     */
    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    static void unzip(Path zip, Path dir) throws IOException {
        deleteTree(dir);
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Each entry is resolved and normalized under dir. Names whose path leads outside
                // dir, such as ones containing ../, are skipped.
                Path out = dir.resolve(e.getName()).normalize();
                if (!out.startsWith(dir)) continue;
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                // Parent directories are created because an archive need not list directory
                // entries before their files.
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void extractJar(Path jar, Path into) throws IOException {
        if (!Files.exists(jar)) return;
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Directory entries and everything under META-INF are skipped. With many jars
                // merged into one tree, a later jar's class overwrites an earlier one of the same
                // name.
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                Path out = into.resolve(e.getName()).normalize();
                if (!out.startsWith(into)) continue;
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (var s = Files.walk(dir)) {
            // Sorting the walked paths in reverse order puts children before their parent, so each
            // directory is already empty when it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        }
    }

    static void run(List<String> cmd) throws IOException, InterruptedException {
        // stderr is merged into stdout, and all of it is read before waitFor, so the tool cannot
        // stall on a full pipe.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        int rc = p.waitFor();
        for (String line : out.split("\n")) {
            // Blank lines and aapt's overlay notices are dropped; everything else is echoed.
            if (!line.isBlank() && !line.contains("nothing matches overlay file")) System.out.println(line);
        }
        // A nonzero exit fails the build step, naming the tool, after its output has been printed.
        if (rc != 0) throw new IOException(cmd.get(0) + " failed with exit code " + rc);
    }
}
