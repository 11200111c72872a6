import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step for an Android app built with Maven (no Android Gradle plugin), JDK only.
 * Run with the java source launcher from exec-maven-plugin, after maven-dependency-plugin has
 * copied the resolved AARs (compile/runtime ones to "aars", all of them to "testAars").
 *
 *  1. unzips each AAR's classes.jar (and libs/*.jar) into a classes folder, rewriting old support
 *     library / android.arch names to AndroidX ones ("jetify", constant-pool level), and its res/
 *     and AndroidManifest.xml into a folder of its own, turning the few aapt2-only forms into
 *     aapt (v1) ones; test-only AARs: classes only, into the test classes folder;
 *  2. runs aapt over the app's res/ plus the res/ of every resolved AAR, with --extra-packages for
 *     every AAR's manifest package and the app's extra packages, writing R.java files and a
 *     resource APK (optional flags=..., e.g. --non-constant-id);
 *  3. writes com/android/tools/test_config.properties for Robolectric.
 *
 * Arguments are key=value pairs, see main().
 */
public class AarPrep {
  // Old name prefix -> AndroidX prefix, both in '/' form (applied to '.' form too).
  static final String[][] JETIFY = {
    {"android/arch/lifecycle/", "androidx/lifecycle/"},
    {"android/arch/core/", "androidx/arch/core/"},
    {"android/arch/persistence/room/", "androidx/room/"},
    {"android/support/v4/app/Fragment", "androidx/fragment/app/Fragment"},
    {"android/support/v4/app/ActivityCompat", "androidx/core/app/ActivityCompat"},
    {"android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"},
    {"android/support/v7/app/", "androidx/appcompat/app/"},
    {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
    {"android/support/annotation/", "androidx/annotation/"},
  };

  /**
   * Arguments are key=value pairs. Required: aars, testAars, classes, testClasses, work, aapt,
   * manifest, framework, apk, gen, res, testConfig, package. Optional: flags, extraPackages,
   * assets, verbose.
   */
  public static void main(String[] a) throws Exception {
    Map<String, String> o = new HashMap<>();
    // Splits at the first '=', so a value may itself contain '='. An argument with no '=' throws.
    for (String s : a) { int i = s.indexOf('='); o.put(s.substring(0, i), s.substring(i + 1)); }
    Path aars = Paths.get(o.get("aars")), testAars = Paths.get(o.get("testAars"));
    Path classes = Paths.get(o.get("classes")), testClasses = Paths.get(o.get("testClasses"));
    Path work = Paths.get(o.get("work"));

    // Both lists are sorted by path. When two AARs hold the same class file, the later one
    // overwrites it.
    List<Path> libs = aarFiles(aars), testLibs = aarFiles(testAars);
    // This is an array so unpack() can add to the count through its parameter.
    int[] rewritten = {0};
    List<Path> libDirs = new ArrayList<>();
    for (Path aar : libs) libDirs.add(unpack(aar, classes, work, rewritten));
    Set<String> mainNames = new HashSet<>();
    for (Path aar : libs) mainNames.add(aar.getFileName().toString());
    // A test AAR with the same file name as a compile/runtime one is skipped, because its classes
    // are already in classes. Test AARs get no work folder, so their res is never given to aapt.
    for (Path aar : testLibs) if (!mainNames.contains(aar.getFileName().toString())) unpack(aar, testClasses, null, rewritten);

    // Resources: the app's res first (it wins over the AARs'), then each AAR's res.
    List<String> cmd = new ArrayList<>(List.of(o.get("aapt"), "package", "-f", "--auto-add-overlay",
        "-m", "-M", o.get("manifest"), "-I", o.get("framework"), "-F", o.get("apk"), "-J", o.get("gen")));
    // The flags are split on whitespace and go before every -S, for example
    // flags=--non-constant-id.
    if (o.containsKey("flags")) cmd.addAll(Arrays.asList(o.get("flags").trim().split("\\s+")));
    cmd.addAll(List.of("-S", o.get("res")));
    Set<String> pkgs = new LinkedHashSet<>();
    // Separators may be ',' or ':'. The set keeps first-seen order and drops duplicates, such as
    // two AARs that share a package.
    for (String p : o.getOrDefault("extraPackages", "").split("[,:]")) if (!p.isBlank()) pkgs.add(p.trim());
    for (Path d : libDirs) {
      Path res = d.resolve("res");
      // An AAR with no res files adds neither an -S nor its package, so no R class is written for
      // it.
      if (Files.isDirectory(res) && hasFiles(res)) {
        cmd.addAll(List.of("-S", res.toString()));
        String pkg = manifestPackage(d.resolve("AndroidManifest.xml"));
        if (pkg != null) pkgs.add(pkg);
      }
    }
    // -A is passed only when the assets folder exists. The properties below use the same test.
    if (o.containsKey("assets") && Files.isDirectory(Paths.get(o.get("assets")))) cmd.addAll(List.of("-A", o.get("assets")));
    cmd.add("--extra-packages");
    // aapt takes the packages ':'-joined. With no packages, an empty string is passed.
    cmd.add(String.join(":", pkgs));
    Files.createDirectories(Paths.get(o.get("gen")));
    Files.createDirectories(Paths.get(o.get("apk")).getParent());
    Process p = new ProcessBuilder(cmd).inheritIO().start();
    // A non-zero aapt exit fails the build with exit code 1 before any test config is written.
    if (p.waitFor() != 0) { System.err.println("aapt failed: " + String.join(" ", cmd)); System.exit(1); }

    Path cfg = Paths.get(o.get("testConfig"));
    Files.createDirectories(cfg.getParent());
    // Paths are absolute so they resolve from any working directory. They use '/' because '\' is
    // an escape in .properties files.
    String props = "android_merged_manifest=" + abs(o.get("manifest")) + "\n"
        + "android_resource_apk=" + abs(o.get("apk")) + "\n"
        + (o.containsKey("assets") && Files.isDirectory(Paths.get(o.get("assets")))
            ? "android_merged_assets=" + abs(o.get("assets")) + "\n" : "")
        + "android_custom_package=" + o.get("package") + "\n";
    Files.writeString(cfg, props);
    if (o.containsKey("verbose"))
      System.out.println("AarPrep: " + libs.size() + " AARs (+" + testLibs.size() + " test), "
          + rewritten[0] + " classes jetified, R packages: " + pkgs);
  }

  /**
   * For example, "target\gen" becomes the absolute "/…/target/gen" with all '\' turned to '/'.
   */
  static String abs(String p) { return Paths.get(p).toAbsolutePath().normalize().toString().replace('\\', '/'); }

  static List<Path> aarFiles(Path dir) throws IOException {
    // A missing folder counts as having no AARs.
    if (!Files.isDirectory(dir)) return List.of();
    try (Stream<Path> s = Files.list(dir)) {
      return s.filter(f -> f.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
    }
  }

  /** Unzips one AAR: jars' classes into classesOut, res/ and the manifest into work/NAME (if work given). */
  static Path unpack(Path aar, Path classesOut, Path work, int[] rewritten) throws IOException {
    // The base name, like "lib-a" for lib-a.aar, names the work folder and prefixes the
    // .kotlin_module files.
    String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
    Path dir = work == null ? null : work.resolve(name);
    // Clears the previous run's output so resources dropped from the AAR do not linger.
    if (dir != null) deleteTree(dir);
    try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(Files.newInputStream(aar)))) {
      for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
        String n = e.getName();
        if (e.isDirectory()) continue;
        if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
          // Reads the nested jar straight from the current entry. unpackJar must not close its
          // stream, since that would close z too.
          rewritten[0] += unpackJar(new ZipInputStream(z), classesOut, name);
        } else if (dir != null && (n.startsWith("res/") || n.equals("AndroidManifest.xml"))) {
          Path t = dir.resolve(n);
          Files.createDirectories(t.getParent());
          if (n.startsWith("res/values") && n.endsWith(".xml")) {
            Files.writeString(t, forAapt1(new String(z.readAllBytes(), StandardCharsets.UTF_8)));
          } else if (n.endsWith(".xml")) {
            // aapt (v1) wants an id declared (@+id) before a "@id/x" use in the same file; aapt2 does not
            // (material >= 1.3 layouts). "@+id/x" on a use only declares it if missing.
            Files.writeString(t, new String(z.readAllBytes(), StandardCharsets.UTF_8).replace("\"@id/", "\"@+id/"));
          } else {
            // Non-XML resources (images and the like) are copied byte for byte.
            Files.copy(z, t, StandardCopyOption.REPLACE_EXISTING);
          }
        }
      }
    }
    return dir;
  }

  /**
   * Matches one <attr ...> start tag whose name is android:something. It runs over the whole file,
   * not only inside declare-styleable.
   */
  static final Pattern ANDROID_ATTR = Pattern.compile("<attr\\b[^>]*\\bname=\"android:[^>]*>");

  /**
   * Values XML that aapt2 takes and aapt (v1) does not: a format on an android: attribute inside a
   * declare-styleable ("Attribute android:alpha has already been defined", constraintlayout 2.x),
   * which aapt2 ignores, and the &lt;id&gt; shorthand.
   */
  static String forAapt1(String xml) {
    // For example, <attr name="android:alpha" format="float"/> becomes <attr
    // name="android:alpha"/>. quoteReplacement keeps any '$' or '\' in the tag literal.
    Matcher m = ANDROID_ATTR.matcher(xml);
    StringBuilder sb = new StringBuilder();
    while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(m.group().replaceAll("\\sformat=\"[^\"]*\"", "")));
    // <id name="x"/> is aapt2 shorthand (savedstate >= 1.1, appcompat >= 1.3) for <item type="id" name="x"/>
    return m.appendTail(sb).toString().replaceAll("<id(\\s+name=\"[^\"]*\"\\s*)/>", "<item type=\"id\"$1/>");
  }

  static void deleteTree(Path dir) throws IOException {
    if (!Files.exists(dir)) return;
    try (Stream<Path> s = Files.walk(dir)) {
      // Reverse order puts children before their parent, so each folder is empty when it is
      // deleted.
      for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
    }
  }

  static boolean hasFiles(Path dir) throws IOException {
    // True if a regular file exists at any depth. Empty subfolders alone count as nothing.
    try (Stream<Path> s = Files.walk(dir)) { return s.anyMatch(Files::isRegularFile); }
  }

  static String manifestPackage(Path manifest) throws IOException {
    if (!Files.exists(manifest)) return null;
    // Only the <manifest> start tag is searched. The result is null when the file or its package
    // attribute is missing.
    Matcher m = Pattern.compile("<manifest[^>]*?\\spackage\\s*=\\s*\"([^\"]+)\"", Pattern.DOTALL)
        .matcher(Files.readString(manifest));
    return m.find() ? m.group(1) : null;
  }

  /**
   * Writes a jar's entries under out, jetifying classes; of META-INF only the *.kotlin_module files,
   * which Kotlin needs to see top-level functions (renamed per AAR: several AARs use the same name).
   * The stream is left open.
   */
  static int unpackJar(ZipInputStream z, Path out, String aarName) throws IOException {
    int n = 0;
    for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
      String name = e.getName();
      if (e.isDirectory()) continue;
      if (name.startsWith("META-INF/")) {
        if (!name.endsWith(".kotlin_module")) continue;
        // Other META-INF files are dropped. For example, META-INF/x.kotlin_module in lib-a.aar
        // becomes META-INF/lib-a_x.kotlin_module.
        name = "META-INF/" + aarName + "_" + name.substring(name.lastIndexOf('/') + 1);
      }
      byte[] b = z.readAllBytes();
      if (name.endsWith(".class")) {
        byte[] j = jetify(b);
        // jetify returns the same array when it changes nothing, so this is an identity check. A
        // changed class also moves to its AndroidX path.
        if (j != b) { n++; b = j; name = rename(name); }
      }
      Path t = out.resolve(name);
      Files.createDirectories(t.getParent());
      Files.write(t, b);
    }
    return n;
  }

  /**
   * Applies every pair in order, anywhere in the string, so descriptors like
   * "Landroid/support/annotation/NonNull;" are caught too. For example, android/support/v7/app/X
   * becomes androidx/appcompat/app/X. An output never starts with "android/", so later pairs
   * cannot rewrite it again.
   */
  static String rename(String s) {
    for (String[] m : JETIFY) {
      s = s.replace(m[0], m[1]);
      s = s.replace(m[0].replace('/', '.'), m[1].replace('/', '.'));
    }
    return s;
  }

  /** Rewrites the UTF8 entries of a class file's constant pool; returns b itself if nothing changed. */
  static byte[] jetify(byte[] b) throws IOException {
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
    ByteArrayOutputStream bo = new ByteArrayOutputStream(b.length + 256);
    DataOutputStream out = new DataOutputStream(bo);
    // magic (u4), minor_version (u2), major_version (u2).
    out.writeInt(in.readInt()); out.writeShort(in.readUnsignedShort()); out.writeShort(in.readUnsignedShort());
    int count = in.readUnsignedShort();
    out.writeShort(count);
    boolean changed = false;
    // Constant-pool slots run from 1 to count-1.
    for (int i = 1; i < count; i++) {
      int tag = in.readUnsignedByte();
      out.writeByte(tag);
      switch (tag) {
        // Tag 1 is Utf8. readUTF/writeUTF use the class file's u2-length modified UTF-8. writeUTF
        // throws if a renamed string exceeds 65535 bytes.
        case 1: { String s = in.readUTF(); String r = rename(s); changed |= !r.equals(s); out.writeUTF(r); break; }
        // Class, String, MethodType, Module and Package each hold one u2 index.
        case 7: case 8: case 16: case 19: case 20: out.writeShort(in.readUnsignedShort()); break;
        // MethodHandle holds a u1 kind and a u2 index.
        case 15: out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
        // Integer, Float, the three refs, NameAndType, Dynamic and InvokeDynamic each hold 4
        // bytes.
        case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: out.writeInt(in.readInt()); break;
        // Long and Double take two slots.
        case 5: case 6: out.writeLong(in.readLong()); i++; break;
        // An unknown tag has no known length, so parsing cannot continue past it.
        default: throw new IOException("bad constant pool tag " + tag);
      }
    }
    if (!changed) return b;
    // Fields, methods and attributes refer to the pool only by index. The entry count is
    // unchanged, so the rest is copied verbatim.
    in.transferTo(out);
    out.flush();
    return bo.toByteArray();
  }
}
