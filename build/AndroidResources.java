import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Build step (run with the JDK's single-file source launcher, no compilation needed):
 *
 *   java build/AndroidResources.java <basedir> <build dir>
 *
 * The app's manifest, res and assets are under <basedir>/src/main.
 *
 * 1. Makes the unpacked AAR resources (target/aar/{compile,runtime}/<artifact>/res) readable by
 *    Debian's aapt (v1), which predates AAPT2-era AARs:
 *      - <id name="x"/>  ->  <item type="id" name="x"/>
 *      - an attr defined (with a format or enum/flag values) by more than one library, e.g.
 *        fontStyle in both com.android.support:support-compat and androidx.core:core, is kept
 *        only in the first definition (aapt v1 rejects redefinitions across -S overlays);
 *        later definitions become plain references.
 * 2. Runs aapt once: the app's R.java, the app's R.txt (--output-text-symbols) and the resource
 *    apk that Robolectric loads.
 * 3. Writes an R.java for every library package that has an R.txt, holding only that library's
 *    symbols with the final ids from the app's R.txt (what the Android Gradle plugin does).
 *    (aapt --extra-packages would also work, but gives every library an R with ALL symbols:
 *    ~20 MB of source for this app and several seconds more javac time.)
 */
public class AndroidResources {
    static final String FRAMEWORK_RES = System.getenv().getOrDefault(
            "FRAMEWORK_RES", "/usr/share/android-framework-res/framework-res.apk");

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath().resolve("src/main");
        Path target = Paths.get(args[1]).toAbsolutePath();
        Path aarDir = target.resolve("aar");
        Path gen = target.resolve("generated-sources/r");
        Path apk = target.resolve("resources.ap_");

        if (!Files.isRegularFile(Paths.get(FRAMEWORK_RES))) {
            fail("missing " + FRAMEWORK_RES + ": apt-get install aapt android-framework-res");
        }

        List<Path> libs = new ArrayList<>();
        for (String scope : new String[] {"compile", "runtime"}) {
            Path d = aarDir.resolve(scope);
            if (Files.isDirectory(d)) {
                try (Stream<Path> s = Files.list(d)) {
                    libs.addAll(s.filter(Files::isDirectory).sorted().collect(Collectors.toList()));
                }
            }
        }

        // Resource dirs in priority order: app first (aapt: first match wins, later -S are overlays).
        List<Path> resDirs = new ArrayList<>();
        resDirs.add(base.resolve("res"));
        for (Path lib : libs) {
            if (Files.isDirectory(lib.resolve("res"))) {
                resDirs.add(lib.resolve("res"));
            }
        }

        Set<String> definedAttrs = new HashSet<>();
        for (int i = 0; i < resDirs.size(); i++) {
            sanitize(resDirs.get(i), definedAttrs, i > 0 /* never rewrite the app's own res */);
        }

        deleteRecursively(gen);
        Files.createDirectories(gen);
        List<String> cmd = new ArrayList<>(List.of(
                "aapt", "package", "-f", "-m",
                "--auto-add-overlay",
                // the project's own library packages read their R from the app's resources
                "--extra-packages", "com.neusoft.commpay.sdklib:com.neusoft.si.j2jlib",
                "-M", base.resolve("AndroidManifest.xml").toString()));
        for (Path r : resDirs) {
            cmd.add("-S");
            cmd.add(r.toString());
        }
        if (Files.isDirectory(base.resolve("assets"))) {
            cmd.add("-A");
            cmd.add(base.resolve("assets").toString());
        }
        Path symbols = target.resolve("aapt-symbols");
        deleteRecursively(symbols);
        Files.createDirectories(symbols);
        cmd.addAll(List.of("-I", FRAMEWORK_RES, "-J", gen.toString(),
                "--output-text-symbols", symbols.toString(),
                "-F", apk.toString()));

        System.out.println("[aapt] " + String.join(" ", cmd));
        int rc = new ProcessBuilder(cmd).inheritIO().start().waitFor();
        if (rc != 0) {
            fail("aapt failed with exit code " + rc);
        }
        // aapt also writes Manifest.java (the manifest's own <permission> names); where the app's
        // sources already hold that class (com.neusoft.socialSecurityOfXinyu.Manifest), keep theirs.
        try (Stream<Path> s = Files.walk(gen)) {
            for (Path m : s.filter(x -> x.endsWith("Manifest.java")).collect(Collectors.toList())) {
                if (Files.exists(base.resolve("java").resolve(gen.relativize(m).toString()))) {
                    Files.delete(m);
                }
            }
        }

        // Library R classes, as the Android Gradle plugin makes them: each library package gets the
        // symbols listed in its own R.txt, with the final ids from the app's R.txt.
        Map<String, String> appSymbols = readSymbols(symbols.resolve("R.txt"));
        for (Path lib : libs) {
            Path rTxt = lib.resolve("R.txt");
            if (!Files.isRegularFile(rTxt) || Files.size(rTxt) == 0) {
                continue;
            }
            String pkg = manifestPackage(lib.resolve("AndroidManifest.xml"));
            writeLibraryR(gen, pkg, readSymbols(rTxt).keySet(), appSymbols, lib);
        }
    }

    /** R.txt lines ("int drawable foo 0x7f...", "int[] styleable Bar { ... }") keyed by "type name". */
    static Map<String, String> readSymbols(Path rTxt) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        for (String line : Files.readAllLines(rTxt, StandardCharsets.UTF_8)) {
            String[] f = line.trim().split(" ", 4);
            if (f.length == 4) {
                m.put(f[1] + " " + f[2], line.trim());
            }
        }
        return m;
    }

    static void writeLibraryR(Path gen, String pkg, Set<String> wanted, Map<String, String> app, Path lib)
            throws IOException {
        Map<String, StringBuilder> byType = new TreeMap<>();
        int missing = 0;
        for (String key : wanted) {
            String line = app.get(key);
            if (line == null) {
                missing++;
                continue;
            }
            String[] f = line.split(" ", 4); // javaType resType name value
            String value = f[3].replace('{', ' ').replace('}', ' ').trim();
            String decl = f[0].equals("int[]")
                    ? "public static final int[] " + f[2] + " = { " + value + " };"
                    : "public static final int " + f[2] + " = " + value + ";";
            byType.computeIfAbsent(f[1], t -> new StringBuilder()).append("    ").append(decl).append('\n');
        }
        if (missing > 0) {
            System.out.println("[aapt] WARNING: " + lib.getFileName() + ": " + missing
                    + " symbols of its R.txt are not in the merged resources");
        }
        StringBuilder src = new StringBuilder("/* Generated by build/AndroidResources.java */\npackage ")
                .append(pkg).append(";\n\npublic final class R {\n  private R() {}\n");
        for (Map.Entry<String, StringBuilder> e : byType.entrySet()) {
            src.append("  public static final class ").append(e.getKey()).append(" {\n")
                    .append("    private ").append(e.getKey()).append("() {}\n")
                    .append(e.getValue()).append("  }\n");
        }
        src.append("}\n");
        Path dir = gen.resolve(pkg.replace('.', '/'));
        Files.createDirectories(dir);
        Files.write(dir.resolve("R.java"), src.toString().getBytes(StandardCharsets.UTF_8));
    }

    static String manifestPackage(Path manifest) throws IOException {
        Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                .matcher(new String(Files.readAllBytes(manifest), StandardCharsets.UTF_8));
        if (!m.find()) {
            fail("no package in " + manifest);
        }
        return m.group(1);
    }

    static void sanitize(Path res, Set<String> definedAttrs, boolean rewrite) throws Exception {
        if (!Files.isDirectory(res)) {
            return;
        }
        List<Path> valueFiles;
        try (Stream<Path> s = Files.list(res)) {
            valueFiles = s.filter(p -> p.getFileName().toString().startsWith("values"))
                    .sorted()
                    .flatMap(AndroidResources::xmlFiles)
                    .collect(Collectors.toList());
        }
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        for (Path f : valueFiles) {
            String text = new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
            if (!text.contains("<id ") && !text.contains("<attr")) {
                continue; // e.g. translations: nothing to fix
            }
            Document doc = dbf.newDocumentBuilder().parse(f.toFile());
            Element root = doc.getDocumentElement();
            boolean changed = false;
            for (Node n = root.getFirstChild(); n != null; ) {
                Node next = n.getNextSibling();
                if (n instanceof Element) {
                    Element e = (Element) n;
                    switch (e.getTagName()) {
                        case "id": {
                            Element item = doc.createElement("item");
                            item.setAttribute("type", "id");
                            item.setAttribute("name", e.getAttribute("name"));
                            root.replaceChild(item, e);
                            changed = true;
                            break;
                        }
                        case "attr":
                            if (isDefinition(e) && !definedAttrs.add(e.getAttribute("name"))) {
                                root.removeChild(e);
                                changed = true;
                            }
                            break;
                        case "declare-styleable": {
                            NodeList attrs = e.getElementsByTagName("attr");
                            for (int i = 0; i < attrs.getLength(); i++) {
                                Element a = (Element) attrs.item(i);
                                String name = a.getAttribute("name");
                                if (name.startsWith("android:") || !isDefinition(a)) {
                                    continue;
                                }
                                if (!definedAttrs.add(name)) {
                                    a.removeAttribute("format");
                                    while (a.getFirstChild() != null) {
                                        a.removeChild(a.getFirstChild());
                                    }
                                    changed = true;
                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
                n = next;
            }
            if (changed && rewrite) {
                var t = TransformerFactory.newInstance().newTransformer();
                t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
                t.transform(new DOMSource(doc), new StreamResult(f.toFile()));
            }
        }
    }

    static boolean isDefinition(Element attr) {
        if (attr.hasAttribute("format")) {
            return true;
        }
        NodeList c = attr.getChildNodes();
        for (int i = 0; i < c.getLength(); i++) {
            if (c.item(i) instanceof Element) {
                return true; // <enum>/<flag>
            }
        }
        return false;
    }

    static Stream<Path> xmlFiles(Path dir) {
        try {
            return Files.list(dir).filter(p -> p.toString().endsWith(".xml")).sorted()
                    .collect(Collectors.toList()).stream();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    static void deleteRecursively(Path p) throws IOException {
        if (!Files.exists(p)) {
            return;
        }
        try (Stream<Path> s = Files.walk(p)) {
            for (Path x : s.sorted((a, b) -> b.compareTo(a)).collect(Collectors.toList())) {
                Files.delete(x);
            }
        }
    }

    static void fail(String msg) {
        System.err.println("[aapt] ERROR: " + msg);
        System.exit(1);
    }
}
