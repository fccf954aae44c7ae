/*
 * Turns the AARs in target/aar into classes in target/classes and one aapt run that writes R
 * sources and resources.ap_. First readFrameworkAttrs fills frameworkAttrs. Then each AAR is
 * unpacked only when its size:mtime stamp changed, its jars are copied into classes, and its res
 * directory and manifest package are collected. Next, rewrite edits each collected res tree once,
 * guarded by a .rewritten marker. Framework attrs the framework APK lacks are gathered in standIn,
 * declared with an android_ prefix in a generated values file, and passed to aapt after the other
 * -S directories. frameworkAttrs must be filled before any rewrite, since rewrite and
 * rewriteAndroidAttrs test names against it.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step, run by Maven before the compile: unpacks every AAR that target/aar holds, puts the
 * classes of each one into target/classes, rewrites the constructs of their resources that
 * Debian's aapt (aapt1) can't read, and runs aapt once to make R for the app, the common library
 * and every library package with resources. It also writes Robolectric's test_config.properties.
 *
 * Usage: java AarResources.java <project dir> <aapt> <framework-res.apk>
 */
public class AarResources {

    /**
     * Kept out of --extra-packages and written as android_custom_package in the test properties.
     */
    static final String APP_PACKAGE = "com.galmelix.mall";
    /** Packages of the project's own code that read R under their own name. */
    static final String[] OWN_EXTRA_PACKAGES = {"com.vellanor.common.base"};
    /** AARs whose classes are wanted but whose resources are left out: the support library's. */
    static final String CLASSES_ONLY = "-28.0.0";

    static Path project, target;
    /**
     * Attr names from the framework APK without the android: prefix; read by rewrite and
     * rewriteAndroidAttrs, so readFrameworkAttrs must run first.
     */
    static Set<String> frameworkAttrs = new HashSet<>();

    public static void main(String[] args) throws Exception {
        project = Paths.get(args[0]).toAbsolutePath();
        String aapt = args[1];
        String frameworkRes = args[2];
        target = project.resolve("target");
        Path aarDir = target.resolve("aar");
        Path unpacked = target.resolve("aar-unpacked");
        Path classes = target.resolve("classes");
        Files.createDirectories(unpacked);
        Files.createDirectories(classes);

        readFrameworkAttrs(aapt, frameworkRes);

        List<Path> aars;
        try (Stream<Path> s = Files.list(aarDir)) {
            // Sorting by file name keeps the macro map, the class copies and the -S order the same
            // on every run.
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        Map<String, String> macros = new HashMap<>();
        List<Path> resDirs = new ArrayList<>();
        Set<String> packages = new TreeSet<>();
        boolean needsStandIn = false;
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = unpacked.resolve(name);
            // An AAR of 5120 bytes with mtime millis 42 gives "5120:42"; any change in either
            // re-unpacks it.
            String stamp = Files.size(aar) + ":" + Files.getLastModifiedTime(aar).toMillis();
            Path stampFile = dir.resolve(".stamp");
            // When the stamp is missing or differs, dir is wiped and re-unpacked, which also
            // deletes its .rewritten marker so the second pass rewrites it again.
            boolean fresh = !(Files.exists(stampFile) && new String(Files.readAllBytes(stampFile), StandardCharsets.UTF_8).equals(stamp));
            if (fresh) {
                deleteTree(dir);
                unzip(aar, dir);
                Files.write(stampFile, stamp.getBytes(StandardCharsets.UTF_8));
            }
            // the classes go to target/classes each run, since a clean compile may have removed them
            Path jar = dir.resolve("classes.jar");
            if (Files.exists(jar)) unzipClasses(jar, classes);
            Path libs = dir.resolve("libs");
            if (Files.isDirectory(libs)) {
                try (Stream<Path> s = Files.list(libs)) {
                    for (Path lib : s.filter(p -> p.toString().endsWith(".jar")).collect(Collectors.toList())) {
                        unzipClasses(lib, classes);
                    }
                }
            }
            Path res = dir.resolve("res");
            // The classes-only check comes after the class copy, so those AARs still give classes;
            // an AAR with no regular file under res adds no -S and no package.
            if (name.endsWith(CLASSES_ONLY) || !hasFiles(res)) continue;
            // All AARs' macros go into one map before any rewrite, so a reference can be expanded
            // with a macro another AAR defines.
            collectMacros(res, macros);
            resDirs.add(res);
            packages.add(manifestPackage(dir.resolve("AndroidManifest.xml")));
        }
        // second pass: rewrite the resources of the AARs unpacked in this run
        Set<String> standIn = new TreeSet<>();
        for (Path res : resDirs) {
            // The marker holds the whole standIn set gathered so far, so names an earlier run
            // recorded come back when the tree is not rewritten again; the TreeSet drops repeats.
            Path marker = res.getParent().resolve(".rewritten");
            if (!Files.exists(marker)) {
                rewrite(res, macros, standIn);
                Files.write(marker, String.join("\n", standIn).getBytes(StandardCharsets.UTF_8));
            } else {
                String s = new String(Files.readAllBytes(marker), StandardCharsets.UTF_8).trim();
                if (!s.isEmpty()) standIn.addAll(Arrays.asList(s.split("\n")));
            }
        }
        Path aaptDir = target.resolve("aapt");
        Path standInRes = aaptDir.resolve("standin-res");
        // Rebuilt on every run, so a name no longer in standIn leaves no declaration behind.
        deleteTree(standInRes);
        if (!standIn.isEmpty()) {
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
            for (String a : standIn) {
                // A name foo becomes an attr android_foo with every listed format, matching the
                // renamed attrs that rewriteAndroidAttrs left in the library values.
                sb.append("    <attr name=\"android_").append(a)
                  .append("\" format=\"float|integer|boolean|color|dimension|reference|string\"/>\n");
            }
            sb.append("</resources>\n");
            Files.createDirectories(standInRes.resolve("values"));
            Files.write(standInRes.resolve("values/attrs.xml"), sb.toString().getBytes(StandardCharsets.UTF_8));
        }

        Path gen = target.resolve("generated-sources/aapt");
        // Wiped so R classes of a package no longer listed do not stay among the sources.
        deleteTree(gen);
        Files.createDirectories(gen);
        Files.createDirectories(aaptDir);
        // APP_PACKAGE is removed from the library packages, and the listed own packages are added,
        // before the list is joined with colons.
        packages.remove(APP_PACKAGE);
        packages.addAll(Arrays.asList(OWN_EXTRA_PACKAGES));
        // -m writes R under package directories in -J, -f overwrites resources.ap_, and
        // --auto-add-overlay lets later -S directories add resources the earlier ones lack.
        List<String> cmd = new ArrayList<>(Arrays.asList(aapt, "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", project.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", frameworkRes,
                "-J", gen.toString(),
                "-F", aaptDir.resolve("resources.ap_").toString(),
                "--extra-packages", String.join(":", packages)));
        Path appRes = project.resolve("src/main/res");
        // aapt takes the first match from left to right, so the app's res wins over library res,
        // and libraries win in sorted AAR order over the standin-res values.
        if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        if (!standIn.isEmpty()) { cmd.add("-S"); cmd.add(standInRes.toString()); }
        Path assets = project.resolve("src/main/assets");
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        // The command is saved joined by spaces only as a record; the process gets the list
        // itself.
        Files.write(aaptDir.resolve("aapt-command.txt"), String.join(" ", cmd).getBytes(StandardCharsets.UTF_8));
        // inheritIO sends aapt's output to the build's console.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        int rc = p.waitFor();
        if (rc != 0) {
            System.err.println("aapt failed with exit code " + rc);
            // Exiting with aapt's own code fails the build before the test properties are written.
            System.exit(rc);
        }

        Path cfg = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        String props = "android_merged_manifest=" + project.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + aaptDir.resolve("resources.ap_") + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n";
        Files.write(cfg, props.getBytes(StandardCharsets.UTF_8));
    }

    static void readFrameworkAttrs(String aapt, String frameworkRes) throws Exception {
        // Merging stderr into stdout lets the single reader drain everything, so aapt cannot block
        // on a full error pipe.
        Process p = new ProcessBuilder(aapt, "dump", "resources", frameworkRes).redirectErrorStream(true).start();
        // Group 1 is the attr name in a dump line such as "spec resource 0x...
        // android:attr/NAME:".
        Pattern spec = Pattern.compile("spec resource 0x[0-9a-f]+ android:attr/(\\S+):");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                Matcher m = spec.matcher(line);
                if (m.find()) frameworkAttrs.add(m.group(1));
            }
        }
        p.waitFor();
        // An empty set would make every android: attribute look unknown and be removed, so the run
        // stops here.
        if (frameworkAttrs.isEmpty()) throw new IllegalStateException("no attrs read from " + frameworkRes);
    }

    static String manifestPackage(Path manifest) throws IOException {
        String text = new String(Files.readAllBytes(manifest), StandardCharsets.UTF_8);
        // A text search, not an XML parse: the first package="..." anywhere in the manifest is
        // taken.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(text);
        if (!m.find()) throw new IllegalStateException("no package in " + manifest);
        return m.group(1);
    }

    /**
     * DOTALL and the lazy body let a macro span lines and stop at its own closing tag.
     */
    static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);

    static void collectMacros(Path res, Map<String, String> macros) throws IOException {
        for (Path f : xmlFiles(res)) {
            // Only files in values* directories are searched for definitions.
            if (!f.getParent().getFileName().toString().startsWith("values")) continue;
            Matcher m = MACRO.matcher(read(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
    }

    /** The aapt2 to aapt1 rewrites; each one names the aapt1 error it avoids. */
    static void rewrite(Path res, Map<String, String> macros, Set<String> standIn) throws IOException {
        // -v30 and newer resources name framework resources that API 29's framework-res lacks
        try (Stream<Path> s = Files.list(res)) {
            for (Path d : s.collect(Collectors.toList())) {
                Matcher m = Pattern.compile("-v(\\d+)(-|$)").matcher(d.getFileName().toString());
                // "values-v31" and "layout-v30" are deleted; "drawable-v21" and "values" stay.
                if (m.find() && Integer.parseInt(m.group(1)) >= 30) deleteTree(d);
            }
        }
        for (Path f : xmlFiles(res)) {
            String text = read(f), orig = text;
            boolean values = f.getParent().getFileName().toString().startsWith("values");
            // "Found tag macro where item is expected": expand @macro/x, drop the definitions
            for (int i = 0; i < 5 && text.contains("@macro/"); i++) {
                Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(text);
                StringBuffer sb = new StringBuffer();
                while (m.find()) {
                    String v = macros.get(m.group(1));
                    // quoteReplacement keeps $ and \ in a macro body literal.
                    m.appendReplacement(sb, Matcher.quoteReplacement(v != null ? v : m.group()));
                }
                m.appendTail(sb);
                text = sb.toString();
            }
            if (values) {
                // Definitions are dropped only after expansion, so files in the same directory
                // were already expanded with them.
                text = MACRO.matcher(text).replaceAll("");
                // "Found tag id where item is expected"
                text = text.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                text = text.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
                // "Fraction types not allowed"
                text = text.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>([^<]*%)</dimen>",
                        "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
                // "Attribute android:x has already been defined": no format on framework attrs
                text = rewriteAndroidAttrs(text, standIn);
            } else {
                // "No resource found" for forward @id references
                text = text.replaceAll("\"@id/", "\"@+id/");
                // framework attributes that API 29 lacks can't be set
                Matcher m = Pattern.compile("\\s+android:([A-Za-z_]+)=\"[^\"]*\"").matcher(text);
                StringBuffer sb = new StringBuffer();
                while (m.find()) {
                    m.appendReplacement(sb, frameworkAttrs.contains(m.group(1)) ? Matcher.quoteReplacement(m.group()) : "");
                }
                m.appendTail(sb);
                text = sb.toString();
            }
            // Files are written back only when some rewrite changed them.
            if (!text.equals(orig)) Files.write(f, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    static String rewriteAndroidAttrs(String text, Set<String> standIn) {
        // Group 1 is the tag's attributes and group 2 the slash of a self-closing tag; the lazy
        // group 1 leaves that slash to group 2.
        Matcher m = Pattern.compile("<attr\\s+([^>]*?)(/?)>").matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String attrs = m.group(1);
            Matcher n = Pattern.compile("name=\"android:([A-Za-z_]+)\"").matcher(attrs);
            if (n.find()) {
                String name = n.group(1);
                // Every format is stripped from an android: attr, known or not.
                attrs = attrs.replaceAll("\\s*format=\"[^\"]*\"", "");
                if (!frameworkAttrs.contains(name)) {
                    // keeps the styleable field the library code reads, under a stand-in attr
                    standIn.add(name);
                    // <attr name="android:foo" format="color"/> becomes <attr name="android_foo"/>
                    // when foo is not in frameworkAttrs, and foo is added to standIn.
                    attrs = attrs.replace("name=\"android:" + name + "\"", "name=\"android_" + name + "\"");
                }
                m.appendReplacement(sb, Matcher.quoteReplacement("<attr " + attrs.trim() + m.group(2) + ">"));
            } else {
                // Attrs whose name has no android: prefix are copied unchanged.
                m.appendReplacement(sb, Matcher.quoteReplacement(m.group()));
            }
        }
        m.appendTail(sb);
        text = sb.toString();
        // style items that set a framework attribute API 29 lacks
        Matcher i = Pattern.compile("<item\\s+name=\"android:([A-Za-z_]+)\"[^>]*>[^<]*</item>").matcher(text);
        sb = new StringBuffer();
        while (i.find()) {
            i.appendReplacement(sb, frameworkAttrs.contains(i.group(1)) ? Matcher.quoteReplacement(i.group()) : "");
        }
        i.appendTail(sb);
        return sb.toString();
    }

    static List<Path> xmlFiles(Path res) throws IOException {
        try (Stream<Path> s = Files.walk(res)) {
            // The walk is recursive, so every qualifier directory under res is covered.
            return s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
    }

    static boolean hasFiles(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return false;
        try (Stream<Path> s = Files.walk(dir)) {
            // A missing directory, or one holding only empty subdirectories, counts as having no
            // files.
            return s.anyMatch(Files::isRegularFile);
        }
    }

    static String read(Path f) throws IOException {
        return new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
    }

    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            ZipEntry e;
            while ((e = in.getNextEntry()) != null) {
                Path out = dir.resolve(e.getName()).normalize();
                // An entry whose normalized path leaves dir, such as "../x", is skipped.
                if (!out.startsWith(dir)) continue;
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                // Each copy reads just the current entry's data from the stream.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Copies the classes of a jar into the output folder, leaving out what would clash. */
    static void unzipClasses(Path jar, Path dir) throws IOException {
        try (ZipFile zip = new ZipFile(jar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (e.isDirectory() || n.endsWith("module-info.class") || n.startsWith("META-INF/MANIFEST")
                        || n.endsWith(".SF") || n.endsWith(".RSA") || n.endsWith(".DSA")) continue;
                Path out = dir.resolve(n).normalize();
                if (!out.startsWith(dir)) continue;
                // An existing file of the same size as the entry is left in place, so repeated
                // runs copy little; a later jar's entry of a different size overwrites it.
                if (Files.exists(out) && Files.size(out) == e.getSize()) continue;
                Files.createDirectories(out.getParent());
                try (InputStream in = zip.getInputStream(e)) {
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order puts each child path before its parent, so directories are empty when
            // deleted; a missing path is a no-op.
            for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
        }
    }
}
