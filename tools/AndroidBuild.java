/*
 * Turns the AARs and JARs listed in target/android/deps.txt into class files, a merged manifest, a
 * linked resources.apk, generated R sources and Robolectric's test configuration. main drives
 * every step in a fixed order: it unpacks the AARs (rewriting support-library names where needed),
 * merges the manifests, compiles and links the resources with aapt2, and writes the R classes. Two
 * checks let it skip work. The stamp file decides whether the AARs are unpacked again. The
 * modification times decide whether anything after unpacking runs at all. writeRClasses reads the
 * R.txt that the link step writes, so it must run after the link.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * The build's Android step, run by Maven before compiling: unpacks the AARs that
 * target/android/deps.txt lists, puts their classes on the class path (support-library
 * names remapped to AndroidX), merges the manifests, compiles and links the resources with
 * aapt2, writes the R classes and Robolectric's test_config.properties.
 * Usage: java tools/AndroidBuild.java aapt2 framework-res.apk "extra R packages"
 */
public class AndroidBuild {
    /**
     * Root for every file this tool writes, and the place where it reads deps.txt.
     */
    static final Path T = Paths.get("target/android");
    /**
     * The first prefix that matches wins, so exact class names come before their package prefixes.
     * For example, "android/support/v7/widget/RecyclerView$Adapter" hits the RecyclerView row
     * before the widget/ row and becomes "androidx/recyclerview/widget/RecyclerView$Adapter".
     */
    static final String[][] JETIFY = {
        {"android/support/annotation/", "androidx/annotation/"},
        {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
        {"android/support/v7/widget/LinearLayoutManager", "androidx/recyclerview/widget/LinearLayoutManager"},
        {"android/support/v7/widget/GridLayoutManager", "androidx/recyclerview/widget/GridLayoutManager"},
        {"android/support/v7/widget/OrientationHelper", "androidx/recyclerview/widget/OrientationHelper"},
        {"android/support/v7/widget/CardView", "androidx/cardview/widget/CardView"},
        {"android/support/v7/widget/", "androidx/appcompat/widget/"},
        {"android/support/v7/app/", "androidx/appcompat/app/"},
        {"android/support/v7/content/res/", "androidx/appcompat/content/res/"},
        {"android/support/v4/view/animation/", "androidx/interpolator/view/animation/"},
        {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
        {"android/support/v4/view/PagerAdapter", "androidx/viewpager/widget/PagerAdapter"},
        {"android/support/v4/view/", "androidx/core/view/"},
        {"android/support/v4/widget/ViewDragHelper", "androidx/customview/widget/ViewDragHelper"},
        {"android/support/v4/widget/", "androidx/core/widget/"},
        {"android/support/v4/content/", "androidx/core/content/"},
        {"android/support/v4/graphics/", "androidx/core/graphics/"},
        {"android/support/v4/util/ArrayMap", "androidx/collection/ArrayMap"},
        {"android/support/v4/util/SimpleArrayMap", "androidx/collection/SimpleArrayMap"},
        {"android/support/v4/util/LongSparseArray", "androidx/collection/LongSparseArray"},
        {"android/support/v4/util/", "androidx/core/util/"},
        {"android/support/v4/text/", "androidx/core/text/"},
        {"android/support/v4/os/", "androidx/core/os/"},
        {"android/support/v4/app/Fragment", "androidx/fragment/app/Fragment"},
        {"android/support/v4/app/", "androidx/core/app/"},
    };
    /**
     * Matches both the dotted form found in XML and the slashed form found in class-file
     * constants, so one rewrite serves both.
     */
    static final Pattern SUPPORT = Pattern.compile("android[/.]support[/.][A-Za-z0-9_/.$]+");

    /**
     * args[0] is the aapt2 executable and args[1] the framework resource APK passed to -I. The
     * optional args[2] lists extra R packages.
     */
    public static void main(String[] args) throws Exception {
        String aapt2 = args[0], framework = args[1];
        List<String[]> deps = new ArrayList<>();   // scope, file
        for (String line : Files.readAllLines(T.resolve("deps.txt"))) {
            // Strips ANSI colour codes and any " -- " suffix. The scope is taken as the
            // second-to-last colon field and the file as the last, e.g.
            // "g:a:aar:1.0:compile:/repo/a.aar" gives scope "compile" and file "/repo/a.aar".
            line = line.replaceAll("\u001B\\[[;\\d]*m", "").replaceAll(" -- .*", "").trim();
            String[] f = line.split(":");
            if (f.length >= 6 && (line.endsWith(".aar") || line.endsWith(".jar")))
                deps.add(new String[] {f[f.length - 2], f[f.length - 1]});
        }
        Path tool = Paths.get("tools/AndroidBuild.java");
        // The key changes whenever the dependency list, a scope or this tool's modification time
        // changes, and then everything is unpacked again.
        String key = String.join("\n", deps.stream().map(d -> d[0] + d[1]).collect(Collectors.toList()))
            + Files.getLastModifiedTime(tool);
        Path stamp = T.resolve("classes.stamp");
        // fresh is true on the first run or when the key differs from the stored one.
        boolean fresh = !Files.exists(stamp) || !Files.readString(stamp).equals(key);
        List<Path> aars = new ArrayList<>();
        for (String[] d : deps) {
            if (!d[1].endsWith(".aar")) continue;
            Path aar = Paths.get(d[1]);
            Path dir = T.resolve("aar").resolve(aar.getFileName().toString().replace(".aar", ""));
            // Each directory is collected even when nothing is unpacked, because the manifest,
            // resource and R steps read them.
            aars.add(dir);
            // only libraries built on the support library are remapped; AndroidX keeps some android.support names
            boolean jetify = !d[1].matches(".*/(androidx|com/google|com/android|com/facebook)/.*");
            // Test-scope dependencies go to target/test-classes and all others to target/classes.
            if (fresh) unpack(aar, dir, Paths.get(d[0].equals("test") ? "target/test-classes" : "target/classes"), jetify);
        }
        // The stamp is written only after every unpack has succeeded, so an exception leaves the
        // old key and the next run unpacks again.
        Files.writeString(stamp, key);

        Path manifest = T.resolve("AndroidManifest.xml"), apk = T.resolve("resources.apk");
        // If any of these files, or anything under res or assets, is newer than resources.apk, the
        // resource steps run again.
        List<Path> inputs = new ArrayList<>(List.of(Paths.get("src/main/AndroidManifest.xml"), tool, Paths.get("pom.xml")));
        for (String p : new String[] {"src/main/res", "src/main/assets"})
            if (Files.isDirectory(Paths.get(p))) try (Stream<Path> s = Files.walk(Paths.get(p))) { s.forEach(inputs::add); }
        long newest = 0;
        for (Path p : inputs) newest = Math.max(newest, Files.getLastModifiedTime(p).toMillis());
        // This early return also skips writing the R classes and test_config.properties, so it
        // relies on the copies from the previous run.
        if (!fresh && Files.exists(apk) && Files.getLastModifiedTime(apk).toMillis() > newest) return;

        mergeManifests(aars, manifest);
        List<String> link = new ArrayList<>(List.of(aapt2, "link", "-o", apk.toString(), "-I", framework,
            "--manifest", manifest.toString(), "--auto-add-overlay", "--no-version-vectors",
            "--output-text-symbols", T.resolve("R.txt").toString()));
        Files.createDirectories(T.resolve("flat"));
        // With aapt2's overlay semantics a later -R wins, so reversing makes the first-listed AAR
        // override later ones, and the app's own zip, added last, overrides all of them.
        List<Path> reversed = new ArrayList<>(aars);
        Collections.reverse(reversed);
        for (Path dir : reversed) {
            if (!Files.isDirectory(dir.resolve("res"))) continue;
            Path zip = T.resolve("flat/" + dir.getFileName() + ".zip");
            // An AAR's compiled zip is reused unless the AARs were unpacked again.
            if (fresh || !Files.exists(zip)) run(aapt2, "compile", "--dir", dir.resolve("res").toString(), "-o", zip.toString());
            link.addAll(List.of("-R", zip.toString()));
            if (Files.isDirectory(dir.resolve("assets"))) link.addAll(List.of("-A", dir.resolve("assets").toString()));
        }
        if (Files.isDirectory(Paths.get("src/main/res"))) {
            Path zip = T.resolve("flat/app.zip");
            // The app's resources are always recompiled from scratch, so a resource deleted from
            // src/main/res does not survive in an old zip.
            Files.deleteIfExists(zip);
            run(aapt2, "compile", "--dir", "src/main/res", "-o", zip.toString());
            link.addAll(List.of("-R", zip.toString()));
        }
        if (Files.isDirectory(Paths.get("src/main/assets"))) link.addAll(List.of("-A", "src/main/assets"));
        // This link writes resources.apk and R.txt, which the next line reads.
        run(link.toArray(new String[0]));
        writeRClasses(aars, args.length > 2 ? args[2] : "");
        Path config = Paths.get("target/test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // Absolute paths let Robolectric find both files whatever its working directory.
        Files.writeString(config, "android_merged_manifest=" + manifest.toAbsolutePath()
            + "\nandroid_resource_apk=" + apk.toAbsolutePath() + "\n");
    }

    /**
     * Copies every entry of the AAR under dir. Only res/ XML is rewritten, while the manifest,
     * R.txt and the jars are stored as they are.
     */
    static void unpack(Path aar, Path dir, Path classes, boolean jetify) throws IOException {
        Files.createDirectories(dir);
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                if (e.isDirectory()) continue;
                Path out = dir.resolve(e.getName());
                Files.createDirectories(out.getParent());
                byte[] data = zip.getInputStream(e).readAllBytes();
                if (jetify && e.getName().startsWith("res/") && e.getName().endsWith(".xml")) data = jetifyText(data);
                Files.write(out, data);
                // The nested jar is read back from the copy just written; its classes are
                // rewritten only as they are extracted.
                if (e.getName().equals("classes.jar") || (e.getName().startsWith("libs/") && e.getName().endsWith(".jar")))
                    extractJar(out, classes, jetify);
            }
        }
    }

    static void extractJar(Path jar, Path classes, boolean jetify) throws IOException {
        try (ZipFile zip = new ZipFile(jar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String name = e.getName();
                // Everything under META-INF is dropped except services/, which keeps ServiceLoader
                // registrations. A later jar overwrites same-named class files from an earlier
                // one.
                if (e.isDirectory() || name.endsWith("module-info.class")
                    || (name.startsWith("META-INF/") && !name.startsWith("META-INF/services/"))) continue;
                byte[] data = zip.getInputStream(e).readAllBytes();
                if (jetify && name.endsWith(".class")) data = jetifyClass(data);
                Path out = classes.resolve(name);
                Files.createDirectories(out.getParent());
                Files.write(out, data);
            }
        }
    }

    /**
     * "android.support.v4.content.ContextCompat" becomes
     * "android/support/v4/content/ContextCompat", then "androidx/core/content/ContextCompat", and
     * is turned back into dotted form because the input had dots. Names with no row are left
     * unchanged and reported.
     */
    static String jetify(String s) {
        Matcher m = SUPPORT.matcher(s);
        StringBuilder b = new StringBuilder();
        while (m.find()) {
            String name = m.group(), slashed = name.replace('.', '/'), done = null;
            for (String[] r : JETIFY) if (slashed.startsWith(r[0])) { done = r[1] + slashed.substring(r[0].length()); break; }
            if (done == null) System.err.println("[android] no AndroidX name for " + name);
            else if (name.indexOf('.') >= 0) done = done.replace('/', '.');
            // quoteReplacement is needed because inner-class names contain '$', which
            // appendReplacement would read as a group reference.
            m.appendReplacement(b, Matcher.quoteReplacement(done == null ? name : done));
        }
        return m.appendTail(b).toString();
    }

    static byte[] jetifyText(byte[] data) {
        String s = new String(data, StandardCharsets.UTF_8);
        // Only the dotted form is looked for, and a file without it is returned as the same array.
        return s.contains("android.support.") ? jetify(s).getBytes(StandardCharsets.UTF_8) : data;
    }

    /** Rewrites the CONSTANT_Utf8 entries of a class file that name support-library classes. */
    static byte[] jetifyClass(byte[] c) throws IOException {
        // ISO-8859-1 maps each byte to exactly one char and back, so both this search and the
        // rewrite at the Utf8 case keep non-ASCII bytes intact.
        if (!new String(c, StandardCharsets.ISO_8859_1).contains("android/support/")) return c;
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(c));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Copies the magic number, then the minor and major versions.
        out.writeInt(in.readInt());
        out.writeInt(in.readInt());
        // Pool entries are indexed from 1 to count-1, hence the loop bounds.
        int count = in.readUnsignedShort();
        out.writeShort(count);
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1:
                    // A rewritten name can change length, so the new length is written instead of
                    // the old one.
                    byte[] s = new byte[in.readUnsignedShort()];
                    in.readFully(s);
                    byte[] t = jetify(new String(s, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1);
                    out.writeShort(t.length);
                    out.write(t);
                    break;
                // Long and Double constants take two pool slots under the JVM specification, so
                // the index skips one.
                case 5: case 6: out.writeLong(in.readLong()); i++; break;
                // Class, String, MethodType, Module and Package entries hold a single two-byte
                // index.
                case 7: case 8: case 16: case 19: case 20: out.writeShort(in.readUnsignedShort()); break;
                // MethodHandle holds a one-byte reference kind and then a two-byte index.
                case 15: out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
                // Integer, Float, the three member refs, NameAndType, Dynamic and InvokeDynamic
                // are all four bytes.
                default: out.writeInt(in.readInt());
            }
        }
        // Fields, methods and attributes point into the pool by index, and no entry is added or
        // removed, so the rest is copied unchanged.
        in.transferTo(out);
        return bytes.toByteArray();
    }

    /** The app's manifest plus the permissions and application children of every AAR's manifest. */
    static void mergeManifests(List<Path> aars, Path target) throws Exception {
        // Namespace awareness is required for getAttributeNS to find android:name.
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Document app = f.newDocumentBuilder().parse(new File("src/main/AndroidManifest.xml"));
        Element root = app.getDocumentElement(), application = (Element) root.getElementsByTagName("application").item(0);
        String pkg = root.getAttribute("package"), ns = "http://schemas.android.com/apk/res/android";
        Set<String> seen = new HashSet<>();
        // Keys join the tag and android:name, e.g. "activity" and "com.x.Main" give
        // "activitycom.x.Main". The first declaration wins, the app's own before the AARs in list
        // order.
        for (Element e : children(root)) seen.add(e.getTagName() + e.getAttributeNS(ns, "name"));
        for (Element e : children(application)) seen.add(e.getTagName() + e.getAttributeNS(ns, "name"));
        for (Path dir : aars) {
            Path m = dir.resolve("AndroidManifest.xml");
            if (!Files.exists(m)) continue;
            Document lib = f.newDocumentBuilder().parse(m.toFile());
            for (Element e : children(lib.getDocumentElement())) {
                // From an AAR's top level only uses-permission is taken, placed before
                // application; other top-level elements are ignored.
                if (e.getTagName().equals("uses-permission") && seen.add(e.getTagName() + e.getAttributeNS(ns, "name")))
                    root.insertBefore(copy(app, e, pkg), application);
                if (e.getTagName().equals("application"))
                    for (Element c : children(e))
                        if (seen.add(c.getTagName() + c.getAttributeNS(ns, "name"))) application.appendChild(copy(app, c, pkg));
            }
        }
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.transform(new DOMSource(app), new StreamResult(target.toFile()));
    }

    static List<Element> children(Element e) {
        List<Element> list = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) list.add((Element) n);
        return list;
    }

    /**
     * Deep-imports the element into the app's document, drops tools-namespace attributes and
     * replaces ${applicationId} with the app's package.
     */
    static Node copy(Document doc, Element e, String pkg) {
        Element c = (Element) doc.importNode(e, true);
        NodeList all = c.getElementsByTagName("*");
        List<Element> elements = new ArrayList<>(List.of(c));
        for (int i = 0; i < all.getLength(); i++) elements.add((Element) all.item(i));
        for (Element x : elements) {
            NamedNodeMap attrs = x.getAttributes();
            // The loop runs backwards because removing an attribute shrinks the live NamedNodeMap.
            for (int i = attrs.getLength() - 1; i >= 0; i--) {
                Attr a = (Attr) attrs.item(i);
                if ("http://schemas.android.com/tools".equals(a.getNamespaceURI())) x.removeAttributeNode(a);
                else a.setValue(a.getValue().replace("${applicationId}", pkg));
            }
        }
        return c;
    }

    /** R classes: the app's package and the extra ones get every symbol, each AAR its own, with the linked values. */
    static void writeRClasses(List<Path> aars, String extra) throws IOException {
        // split limit 4 keeps an array value whole, e.g. "int[] styleable Foo { 0x1, 0x2 }" maps
        // "styleable Foo" to "int[] { 0x1, 0x2 }".
        Map<String, String> values = new LinkedHashMap<>();   // "type name" -> "int 0x.." or "int[] { .. }"
        for (String line : Files.readAllLines(T.resolve("R.txt"))) {
            String[] f = line.split(" ", 4);
            values.put(f[1] + " " + f[2], f[0] + " " + f[3]);
        }
        Path gen = Paths.get("target/generated-sources/r");
        // Takes the first package="..." attribute in the manifest text.
        String appPackage = Files.readString(Paths.get("src/main/AndroidManifest.xml")).replaceAll("(?s).*?package=\"([^\"]+)\".*", "$1");
        // An empty extra list splits to "", which is removed below.
        Set<String> all = new TreeSet<>(Arrays.asList(extra.trim().split("[\\s,]+")));
        all.add(appPackage);
        all.remove("");
        for (String p : all) writeR(gen, p, values.keySet(), values);
        Set<String> done = new HashSet<>(all);
        for (Path dir : aars) {
            Path symbols = dir.resolve("R.txt"), m = dir.resolve("AndroidManifest.xml");
            if (!Files.exists(symbols) || !Files.exists(m) || Files.size(symbols) == 0) continue;
            String p = Files.readString(m).replaceAll("(?s).*?package=\"([^\"]+)\".*", "$1");
            // done ensures one R per package: the app and the extra packages first, then the first
            // AAR listed for each package.
            if (!done.add(p)) continue;
            Set<String> names = new LinkedHashSet<>();
            for (String line : Files.readAllLines(symbols)) {
                String[] f = line.split(" ", 4);
                // Only symbols also found in the app's linked R.txt are kept, and their values
                // come from that file, not the AAR's.
                if (f.length == 4 && values.containsKey(f[1] + " " + f[2])) names.add(f[1] + " " + f[2]);
            }
            writeR(gen, p, names, values);
        }
    }

    static void writeR(Path gen, String pkg, Collection<String> names, Map<String, String> values) throws IOException {
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String n : names) {
            String[] tn = n.split(" "), v = values.get(n).split(" ", 2);
            // An array value becomes an initializer, e.g. "int[] { 0x1 }" yields "public static
            // final int[] Foo = new int[] { 0x1 };".
            String value = v[0].equals("int[]") ? "new int[] " + v[1] : v[1];
            types.computeIfAbsent(tn[0], k -> new StringBuilder())
                .append("    public static final ").append(v[0]).append(' ').append(tn[1]).append(" = ").append(value).append(";\n");
        }
        StringBuilder b = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        // The TreeMap writes the nested type classes in name order.
        types.forEach((t, body) -> b.append("  public static final class ").append(t).append(" {\n").append(body).append("  }\n"));
        Path out = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(out.getParent());
        Files.writeString(out, b.append("}\n"));
    }

    static void run(String... cmd) throws IOException, InterruptedException {
        // inheritIO shows aapt2's output in the build log, and a non-zero exit throws to stop the
        // build.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IOException("failed: " + String.join(" ", cmd));
    }
}
