// Build helper run by exec-maven-plugin as a single-file Java program (java AarRes.java ...).
// 1. unpacks AAR dependencies: classes.jar + libs/*.jar -> target/classes (test-only AARs -> target/test-classes)
// 2. copies each AAR's res/ into target/aar/<artifact>/res, rewriting the few aapt2-only constructs that
//    Debian's aapt (v1) cannot read, and dropping what the API-29 framework-res.apk cannot resolve
// 3. runs aapt once for the app + all libraries: R.java for every library package, resource APK for Robolectric
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * All state is static and filled in a fixed order. main fills opt first; loadFramework fills
 * fwPublic before sanitize consults it. Pass 1 fills macros before pass 2 inlines them, and
 * sanitize fills unknownStyleableAttrs before the compat file is written from it.
 */
public class AarRes {
  /**
   * Option values keyed by argument name without its leading "--", e.g. "--work t/w" becomes
   * work=t/w.
   */
  static Map<String, String> opt = new HashMap<>();
  /**
   * Entries are "type/name" for each public resource that loadFramework found in the framework
   * APK.
   */
  static Set<String> fwPublic = new HashSet<>();          // "attr/lStar", "color/system_accent1_0", ...
  /**
   * Macro name to trimmed body. A later definition of the same name, from any library, overwrites
   * an earlier one.
   */
  static Map<String, String> macros = new LinkedHashMap<>();
  /**
   * A sorted set, so compat_attrs.xml lists each name once and in a stable order from run to run.
   */
  static Set<String> unknownStyleableAttrs = new TreeSet<>();
  /**
   * One counter per kind of rewrite, kept sorted by key for the summary line.
   */
  static Map<String, Integer> stats = new TreeMap<>();
  /**
   * Highest -vN resource qualifier kept. Directories above it are dropped when unpacking.
   */
  static int maxApi;

  public static void main(String[] a) throws Exception {
    // Arguments are read in pairs, so an odd trailing argument is ignored. A repeated key keeps
    // its last value.
    for (int i = 0; i + 1 < a.length; i += 2) opt.put(a[i].replaceFirst("^--", ""), a[i + 1]);
    maxApi = Integer.parseInt(opt.getOrDefault("max-res-api", "29"));
    Path work = Paths.get(opt.get("work"));
    Path classes = Paths.get(opt.get("classes")), testClasses = Paths.get(opt.get("test-classes"));
    List<Path> mainAars = readList(opt.get("main-aars")), allAars = readList(opt.get("test-aars"));
    // Test-only AARs are those in the test list but not the main list, compared by Path equality,
    // so the same file must be spelled the same in both lists.
    List<Path> testOnly = new ArrayList<>(allAars); testOnly.removeAll(mainAars);

    // skip everything if nothing changed since last run (keeps `mvn test` re-runs fast)
    String stamp = String.join("\n", opt.toString(), mainAars.toString(), testOnly.toString(),
        String.valueOf(newest(Paths.get(opt.get("res")))), String.valueOf(newest(Paths.get(opt.getOrDefault("assets", opt.get("res"))))), String.valueOf(newest(Paths.get(opt.get("manifest")))),
        String.valueOf(newest(Paths.get(opt.getOrDefault("self", "AarRes.java")))));
    Path stampFile = work.resolve("stamp.txt");
    // Skips only when the stamp matches exactly and the outputs still exist. Deleting the APK or
    // classes/androidx forces a full rerun.
    if (Files.exists(stampFile) && Files.readString(stampFile).equals(stamp) && Files.exists(Paths.get(opt.get("apk")))
        && Files.exists(classes.resolve("androidx"))) {
      System.out.println("[aar-res] up to date"); return;
    }
    // The work tree is wiped because sanitize edits the unpacked files in place. A rerun therefore
    // needs fresh copies, and AARs dropped from the list must leave nothing behind.
    deleteTree(work); Files.createDirectories(work);
    // Must run before any sanitize call, since every fwKnown check reads fwPublic.
    loadFramework();

    // Each entry is {package, res directory}. The package is null when the AAR has no manifest.
    List<String[]> libs = new ArrayList<>();   // {package, resDir}
    Set<String> rPackages = new LinkedHashSet<>();
    for (Path aar : mainAars) {
      String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
      Path dir = work.resolve(name);
      String pkg = unpack(aar, dir, classes);
      // --res-skip: AARs (name prefixes) whose res/ clashes with AndroidX's (the old support library); their classes stay
      boolean skipRes = Arrays.stream(opt.getOrDefault("res-skip", "").split(",")).anyMatch(s -> !s.isEmpty() && name.startsWith(s));
      boolean hasRes = false;
      // res/ is only created when unpack copied at least one file into it. findAny still confirms
      // it is non-empty.
      if (!skipRes && Files.isDirectory(dir.resolve("res"))) try (Stream<Path> s = Files.list(dir.resolve("res"))) { hasRes = s.findAny().isPresent(); }
      // An AAR with a non-empty R.txt but no resources still needs an R class, because its
      // compiled classes reference R fields.
      boolean hasR = Files.exists(dir.resolve("R.txt")) && Files.size(dir.resolve("R.txt")) > 0;
      if (hasRes) libs.add(new String[]{pkg, dir.resolve("res").toString()});
      // A LinkedHashSet keeps first-seen order and merges AARs that share a package. Null packages
      // are skipped.
      if ((hasRes || hasR) && pkg != null) rPackages.add(pkg);
    }
    // Test-only AARs contribute classes only. Their directory is "test-" plus the full file name,
    // and their resources never reach aapt.
    for (Path aar : testOnly) unpack(aar, work.resolve("test-" + aar.getFileName()), testClasses);

    // pass 1: collect <macro> definitions (aapt2-only) so they can be inlined
    for (String[] l : libs) for (Path f : xmlFiles(Paths.get(l[1]))) if (f.getParent().getFileName().toString().startsWith("values")) {
      // Lazy DOTALL matching takes each macro body up to its own closing tag, even across lines.
      Matcher m = Pattern.compile("<macro name=\"([^\"]+)\">(.*?)</macro>", Pattern.DOTALL).matcher(Files.readString(f));
      while (m.find()) macros.put(m.group(1), m.group(2).trim());
    }
    // pass 2: rewrite
    for (String[] l : libs) for (Path f : xmlFiles(Paths.get(l[1])))
      if (!f.getParent().getFileName().toString().startsWith("raw")) sanitize(f);   // raw/ is copied verbatim
    // synthetic definitions for styleable entries naming framework attrs newer than the framework-res used
    Path compat = work.resolve("_compat/res/values");
    Files.createDirectories(compat);
    // The file is written even when no names are unknown, because _compat/res is always passed to
    // aapt with -S.
    StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
    for (String n : unknownStyleableAttrs)
      sb.append("  <attr name=\"android_").append(n).append("\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>\n");
    Files.writeString(compat.resolve("compat_attrs.xml"), sb.append("</resources>\n").toString());

    // aapt
    String appPkg = manifestPackage(Paths.get(opt.get("manifest")));
    // The app's own R comes from the manifest package, so it must not also be generated as a
    // library package. It is removed again after extra packages are added.
    rPackages.remove(appPkg);
    Path gen = Paths.get(opt.get("gen"));
    // Cleared so that R.java files of packages no longer listed do not survive.
    deleteTree(gen); Files.createDirectories(gen);
    Files.createDirectories(Paths.get(opt.get("apk")).getParent());
    // -m writes R.java under -J in directories by package. --auto-add-overlay lets later -S
    // directories add new resources, not only override existing ones.
    List<String> cmd = new ArrayList<>(List.of(opt.getOrDefault("aapt", "aapt"), "package", "-f", "-m",
        "--auto-add-overlay", "--no-version-vectors",
        "-M", opt.get("manifest"), "-I", opt.get("framework")));
    // aapt gives earlier -S directories precedence. The app's res therefore wins over the
    // libraries, which are in main-AAR order, and the compat directory comes last.
    if (Files.isDirectory(Paths.get(opt.get("res")))) { cmd.add("-S"); cmd.add(opt.get("res")); }
    if (opt.containsKey("assets") && Files.isDirectory(Paths.get(opt.get("assets")))) { cmd.add("-A"); cmd.add(opt.get("assets")); }
    for (String[] l : libs) { cmd.add("-S"); cmd.add(l[1]); }
    cmd.add("-S"); cmd.add(work.resolve("_compat/res").toString());
    // Extra packages may be separated by colons, commas or whitespace. Empty pieces from leading
    // separators are skipped.
    for (String x : opt.getOrDefault("extra-r-packages", "").split("[:,\\s]+")) if (!x.isEmpty()) rPackages.add(x);
    rPackages.remove(appPkg);
    boolean slim = Boolean.parseBoolean(opt.getOrDefault("slim-library-r", "true"));
    // Only the non-slim mode makes aapt write a full R per library package. The slim mode writes
    // small subclasses afterwards instead.
    if (!slim && !rPackages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", rPackages)); }
    cmd.addAll(List.of("-J", gen.toString(), "-F", opt.get("apk")));
    // Saved before running so a failure message can point to the exact command. Arguments are
    // joined with spaces and not quoted.
    Files.writeString(work.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    // stderr is merged into stdout, and all output is read before waitFor. A full pipe therefore
    // cannot stall aapt while this process waits.
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    int rc = p.waitFor();
    if (rc != 0) { System.err.println(out); throw new RuntimeException("aapt failed (" + rc + "), command in " + work.resolve("aapt-command.txt")); }
    // The app R is found by package path, e.g. package a.b gives gen/a/b/R.java.
    Path appR = gen.resolve(appPkg.replace('.', '/')).resolve("R.java");
    if (slim) writeLibraryRs(appR, appPkg, rPackages, gen);
    // Works in both modes. In slim mode the library classes inherit the app R fields, so checking
    // the app R covers them.
    checkRSymbols(work, appR, mainAars);
    // Written even when empty, so the report always matches this run.
    Files.write(work.resolve("duplicate-classes.txt"), duplicateClasses);
    if (!duplicateClasses.isEmpty())
      System.out.println("[aar-res] WARNING " + duplicateClasses.size() + " classes come from two AARs (see " + work.resolve("duplicate-classes.txt") + ")");
    System.out.println("[aar-res] " + mainAars.size() + " main AARs, " + testOnly.size() + " test AARs, "
        + (rPackages.size() + 1) + " R packages; rewrites " + stats);
    // Written last. The old stamp was deleted with the work tree, so a failure anywhere after that
    // makes the next run redo everything.
    Files.writeString(stampFile, stamp);
  }

  static List<Path> readList(String file) throws IOException {
    // A null or missing list file yields an empty list.
    if (file == null || !Files.exists(Paths.get(file))) return List.of();
    // The list is split on the platform path separator and keeps only .aar entries, e.g.
    // "x.jar:y.aar" gives [y.aar] on Unix.
    return Arrays.stream(Files.readString(Paths.get(file)).trim().split(File.pathSeparator))
        .filter(s -> s.endsWith(".aar")).map(Paths::get).collect(Collectors.toList());
  }

  static long newest(Path p) throws IOException {
    if (!Files.exists(p)) return 0;
    // Newest modification time in milliseconds over the whole tree, including p itself. A missing
    // path gives 0.
    try (Stream<Path> s = Files.walk(p)) { return s.mapToLong(x -> x.toFile().lastModified()).max().orElse(0); }
  }

  /** unzip one AAR: classes into classesDir, res/R.txt/manifest into dir; returns the AAR's package. */
  static String unpack(Path aar, Path dir, Path classesDir) throws IOException {
    String pkg = null;
    try (ZipFile z = new ZipFile(aar.toFile())) {
      for (ZipEntry e : Collections.list(z.entries())) {
        String n = e.getName();
        if (e.isDirectory()) continue;
        if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
          try (ZipInputStream in = new ZipInputStream(z.getInputStream(e))) { unzipClasses(in, classesDir, aar.getFileName().toString()); }
        } else if (n.startsWith("res/") || n.equals("R.txt") || n.equals("AndroidManifest.xml")) {
          if (n.startsWith("res/") && tooNew(n.split("/")[1])) { count("dropped v" + (maxApi + 1) + "+ files"); continue; }
          Path t = dir.resolve(n);
          Files.createDirectories(t.getParent());
          try (InputStream in = z.getInputStream(e)) { Files.copy(in, t, StandardCopyOption.REPLACE_EXISTING); }
        }
      }
    }
    Path m = dir.resolve("AndroidManifest.xml");
    // Returns null when the AAR has no manifest.
    return Files.exists(m) ? manifestPackage(m) : null;
  }

  /**
   * The key is the output directory plus "!" plus the entry name. The same class may therefore be
   * written once into classes and once into test-classes.
   */
  static Map<String, String> classOwner = new HashMap<>();
  static List<String> duplicateClasses = new ArrayList<>();

  static void unzipClasses(ZipInputStream in, Path out, String owner) throws IOException {
    for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
      String n = e.getName();
      // Skipped entries are neither copied nor reported as duplicates.
      if (e.isDirectory() || n.startsWith("META-INF/") || n.endsWith("module-info.class")) continue;
      String prev = classOwner.putIfAbsent(out + "!" + n, owner);
      // The first AAR in list order keeps the class. Each later copy is only logged as "name in
      // first and second".
      if (prev != null) { duplicateClasses.add(n + " in " + prev + " and " + owner); continue; }  // first (consumer-side) wins
      Path t = out.resolve(n);
      Files.createDirectories(t.getParent());
      // Copying from the ZipInputStream reads only the current entry.
      Files.copy(in, t, StandardCopyOption.REPLACE_EXISTING);
    }
  }

  static boolean tooNew(String resDir) {
    // The -vN qualifier must end at a dash or at the end of the name. "values-v31" gives 31, while
    // a name with no -vN qualifier is never too new.
    Matcher m = Pattern.compile("-v(\\d+)(?:-|$)").matcher(resDir);
    return m.find() && Integer.parseInt(m.group(1)) > maxApi;
  }

  static String manifestPackage(Path m) throws IOException {
    // The first package="..." in the text is taken without parsing the XML. Null when there is
    // none.
    Matcher x = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(m));
    return x.find() ? x.group(1) : null;
  }

  static List<Path> xmlFiles(Path res) throws IOException {
    // Walks the tree recursively and includes raw/ files. Callers filter by directory name.
    try (Stream<Path> s = Files.walk(res)) { return s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList()); }
  }

  static void count(String k) { stats.merge(k, 1, Integer::sum); }

  static boolean fwKnown(String type, String name) { return fwPublic.contains(type + "/" + name); }

  static void loadFramework() throws Exception {
    Process p = new ProcessBuilder(opt.getOrDefault("aapt", "aapt"), "dump", "resources", opt.get("framework")).start();
    // Matches spec lines with that flags value. The greedy name backtracks before the colon, so
    // "android:attr/foo: flags=..." yields attr/foo.
    Pattern sp = Pattern.compile("spec resource 0x[0-9a-f]+ android:([a-z]+)/(\\S+): flags=0x40000000");
    try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
      for (String l; (l = r.readLine()) != null; ) { Matcher m = sp.matcher(l); if (m.find()) fwPublic.add(m.group(1) + "/" + m.group(2)); }
    }
    // An empty set counts as failure too, so later fwKnown checks cannot silently treat every
    // framework name as unknown.
    if (p.waitFor() != 0 || fwPublic.isEmpty()) throw new RuntimeException("cannot read " + opt.get("framework"));
  }

  static String inlineMacros(String s) {
    // Up to ten rounds expand macros that refer to other macros. An unknown macro reference is
    // replaced by itself, and the round limit ends the loop.
    for (int i = 0; i < 10 && s.contains("@macro/"); i++) {
      Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(s);
      StringBuilder b = new StringBuilder();
      // The counter grows per reference found in each round, unresolved ones included.
      while (m.find()) { count("macro refs inlined"); m.appendReplacement(b, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group()))); }
      m.appendTail(b); s = b.toString();
    }
    return s;
  }

  static String replaceAll(String s, Pattern p, java.util.function.Function<Matcher, String> f) {
    Matcher m = p.matcher(s); StringBuilder b = new StringBuilder();
    while (m.find()) m.appendReplacement(b, Matcher.quoteReplacement(f.apply(m)));
    m.appendTail(b); return b.toString();
  }

  static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)");
  static final Pattern DIMEN_FRACTION = Pattern.compile("<dimen name=\"([^\"]+)\">\\s*([0-9.]+%p?)\\s*</dimen>");
  /**
   * The leading whitespace is part of the match, so removing a macro leaves no blank line.
   */
  static final Pattern MACRO = Pattern.compile("\\s*<macro name=\"[^\"]+\">.*?</macro>", Pattern.DOTALL);
  static final Pattern STYLEABLE = Pattern.compile("<declare-styleable\\b[^>]*>.*?</declare-styleable>", Pattern.DOTALL);
  /**
   * Matches an android: attr declaration inside a styleable, with format before or after the name,
   * whether it is self-closed or has enum or flag children.
   */
  static final Pattern ANDROID_ATTR_DECL = Pattern.compile("<attr\\s+(?:format=\"[^\"]*\"\\s+)?name=\"android:([A-Za-z0-9_]+)\"[^>]*?(/>|>.*?</attr>)", Pattern.DOTALL);
  static final Pattern STYLE_ITEM = Pattern.compile("\\s*<item name=\"android:([A-Za-z0-9_]+)\"[^>]*>.*?</item>", Pattern.DOTALL);
  /**
   * Group 1 is the optional type. ?android:foo has none and is treated as attr/foo.
   */
  static final Pattern FW_REF = Pattern.compile("[@?]\\*?android:(?:([a-z]+)/)?([A-Za-z0-9_.]+)");
  /**
   * Only elements whose content is plain text match. Group 2 is that text.
   */
  static final Pattern ITEM_OR_ENTRY = Pattern.compile("\\s*<(item|color|dimen|drawable|string|integer|bool)\\b[^>]*>([^<]*)</\\1>", Pattern.DOTALL);
  static final Pattern XML_ATTR = Pattern.compile("\\s+android:([A-Za-z0-9_]+)=\"([^\"]*)\"");

  static void sanitize(Path f) throws IOException {
    String s = Files.readString(f), orig = s;
    boolean values = f.getParent().getFileName().toString().startsWith("values");
    // Macros are inlined first, so every later pattern sees the expanded values.
    s = inlineMacros(s);
    if (values) {
      // For example, <id name="a"/> becomes <item type="id" name="a"/>.
      s = replaceAll(s, ID_TAG, m -> { count("<id> -> <item type=id>"); return "<item type=\"id\" name=\"" + m.group(1) + "\"/>"; });
      s = replaceAll(s, MACRO, m -> "");
      // aapt2 accepts a fraction inside <dimen>; aapt (v1) needs an explicit format
      s = replaceAll(s, DIMEN_FRACTION, m -> { count("<dimen>N%</dimen> -> format=fraction"); return "<item name=\"" + m.group(1) + "\" type=\"dimen\" format=\"fraction\">" + m.group(2) + "</item>"; });
      s = replaceAll(s, STYLEABLE, st -> {
        // The set is new for each styleable, so only repeats within one styleable are dropped.
        Set<String> seen = new HashSet<>();
        return replaceAll(st.group(), ANDROID_ATTR_DECL, m -> {
          String n = m.group(1);
          if (!seen.add(n)) { count("duplicate styleable attr dropped"); return ""; }
          if (!fwKnown("attr", n)) { unknownStyleableAttrs.add(n); count("styleable android:X > API " + maxApi + " -> android_X"); return "<attr name=\"android_" + n + "\"/>"; }
          // A framework attr is reduced to a bare reference. The count only grows when a format or
          // body was actually removed.
          if (!m.group().endsWith("/>") || m.group().contains("format=")) count("format dropped on android: styleable attr");
          return "<attr name=\"android:" + n + "\"/>";
        });
      });
      s = replaceAll(s, STYLE_ITEM, m -> {
        if (fwKnown("attr", m.group(1))) return m.group();
        count("style items for android:X > API " + maxApi + " dropped"); return "";
      });
      // values whose text refers to framework resources that API 29 does not have
      s = replaceAll(s, ITEM_OR_ENTRY, m -> hasUnknownFwRef(m.group(2)) ? drop("values referring to unknown android: resources dropped") : m.group());
    } else {
      s = replaceAll(s, XML_ATTR, m -> {
        if (!fwKnown("attr", m.group(1))) return drop("xml attrs android:X > API " + maxApi + " dropped");
        if (hasUnknownFwRef(m.group(2))) return drop("xml attrs referring to unknown android: resources dropped");
        return m.group();
      });
      // The XML_ATTR filter has already run, so the bodies moved out are filtered. The @id rewrite
      // below runs after extraction and does not reach them.
      if (s.contains("<aapt:attr")) s = extractInlineResources(f, s);
      // aapt2 creates ids on first use; aapt (v1) wants @+id
      s = replaceAll(s, Pattern.compile("=\"@id/"), m -> { count("@id -> @+id"); return "=\"@+id/"; });
    }
    // The file is only written when changed, so untouched files keep their timestamps.
    if (!s.equals(orig)) Files.writeString(f, s);
  }

  /**
   * The tempered body cannot contain another <aapt:attr, so each match is an innermost one.
   */
  static final Pattern AAPT_ATTR = Pattern.compile("<aapt:attr name=\"([^\"]+)\">((?:(?!<aapt:attr).)*?)</aapt:attr>", Pattern.DOTALL);
  /**
   * Finds the last open, non-self-closed tag at the end of a prefix. Group 1 is the tag without
   * its ">", group 2 is ">" plus trailing whitespace.
   */
  static final Pattern OPEN_TAG_AT_END = Pattern.compile("(<[A-Za-z][^<>]*?[^/<>])(>\\s*)$", Pattern.DOTALL);

  /** aapt2's inline resources (<aapt:attr>): move each into its own file and reference it from the parent element,
   *  which is what aapt2 does at build time. Innermost first, so nested ones work too. */
  static String extractInlineResources(Path f, String s) throws IOException {
    String base = f.getFileName().toString().replaceFirst("\\.xml$", "");
    Path res = f.getParent().getParent();
    int n = 0;
    // A new matcher is built each round because s changes. The loop ends when no <aapt:attr> is
    // left.
    for (Matcher m; (m = AAPT_ATTR.matcher(s)).find(); ) {
      String attr = m.group(1), body = m.group(2).trim();
      String type = attr.endsWith(":animation") ? "animator" : attr.endsWith(":interpolator") ? "interpolator" : "drawable";
      // Names are numbered per source file, e.g. avd.xml gives avd__aapt_0, then avd__aapt_1.
      String name = base + "__aapt_" + (n++);
      String ns = "";
      for (String x : new String[]{"android=\"http://schemas.android.com/apk/res/android\"", "app=\"http://schemas.android.com/apk/res-auto\"",
          "aapt=\"http://schemas.android.com/aapt\""})
        if (!body.contains("xmlns:" + x.split("=")[0] + "=")) ns += " xmlns:" + x;
      String file = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + body.replaceFirst("^(<[A-Za-z][\\w.\\-]*)", "$1" + Matcher.quoteReplacement(ns)) + "\n";
      // The new directory keeps the parent's qualifiers, e.g. drawable-v24 with type animator
      // gives animator-v24.
      Path dir = res.resolve(type + f.getParent().getFileName().toString().replaceFirst("^[a-z]+", ""));
      Files.createDirectories(dir);
      Files.writeString(dir.resolve(name + ".xml"), file);
      // For a prefix ending in "<target android:name=\"x\">\n  ", group 1 is the tag text and
      // group 2 is ">\n  ".
      Matcher open = OPEN_TAG_AT_END.matcher(s.substring(0, m.start()));
      if (!open.find()) throw new IllegalStateException("cannot place inline resource in " + f);
      // Adds attr="@type/name" to the parent's open tag and cuts out the whole <aapt:attr>
      // element.
      s = s.substring(0, open.start()) + open.group(1) + " " + attr + "=\"@" + type + "/" + name + "\"" + open.group(2) + s.substring(m.end());
      count("<aapt:attr> inline resources extracted");
    }
    return s;
  }

  static String drop(String what) { count(what); return ""; }

  static boolean hasUnknownFwRef(String v) {
    Matcher m = FW_REF.matcher(v.trim());
    while (m.find()) {
      String type = m.group(1) == null ? "attr" : m.group(1);
      // This tests the start of the whole value. Once a value begins with @*android, every
      // reference in it is passed over.
      if (v.trim().startsWith("@*android")) continue;           // private refs: leave to aapt
      // For example, "@android:color/foo" is checked as color/foo and "?android:bar" as attr/bar.
      if (!fwKnown(type, m.group(2))) return true;
    }
    return false;
  }

  /** aapt's --extra-packages would write a full copy of the app's R (2-3 MB) per library; instead each library R
   *  gets empty nested classes extending the app's (static fields are inherited, so getstatic on
   *  androidx/appcompat/R$attr.colorPrimary resolves to the app's field): same values, ~1 KB each. */
  static void writeLibraryRs(Path appR, String appPkg, Set<String> pkgs, Path gen) throws IOException {
    String src = Files.readString(appR);
    List<String> types = new ArrayList<>();
    Matcher m = Pattern.compile("public static final class (\\w+) \\{").matcher(src);
    while (m.find()) types.add(m.group(1));
    // final is removed from the app's nested classes so that the library classes can extend them.
    Files.writeString(appR, src.replaceAll("public static final class (\\w+) \\{", "public static class $1 {"));
    for (String pkg : pkgs) {
      StringBuilder b = new StringBuilder("/* generated by AarRes.java: same ids as " + appPkg + ".R */\npackage " + pkg + ";\n\npublic final class R {\n  private R() {}\n");
      // For type attr this writes "public static final class attr extends appPkg.R.attr { private
      // attr() {} }".
      for (String t : types) b.append("  public static final class ").append(t).append(" extends ").append(appPkg).append(".R.").append(t).append(" { private ").append(t).append("() {} }\n");
      Path out = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
      Files.createDirectories(out.getParent());
      Files.writeString(out, b.append("}\n").toString());
    }
  }

  /** every symbol a library's R.txt promises must exist in the generated R, else NoSuchFieldError at run time */
  static void checkRSymbols(Path work, Path anyR, List<Path> aars) throws IOException {
    Set<String> have = new HashSet<>();
    String cls = null;
    for (String l : Files.readAllLines(anyR)) {
      // The outer "public final class R" has no static, so only nested class headers set cls.
      Matcher c = Pattern.compile("public static (?:final )?class (\\w+)").matcher(l);
      if (c.find()) cls = c.group(1);
      // Both int fields and int[] styleable arrays count. Fields before the first nested class
      // header are ignored.
      Matcher fm = Pattern.compile("public static final int(?:\\[\\])? (\\w+)").matcher(l);
      if (fm.find() && cls != null) have.add(cls + "." + fm.group(1));
    }
    List<String> missing = new ArrayList<>();
    for (Path aar : aars) {
      Path rtxt = work.resolve(aar.getFileName().toString().replaceFirst("\\.aar$", "")).resolve("R.txt");
      if (!Files.exists(rtxt)) continue;
      for (String l : Files.readAllLines(rtxt)) {
        // R.txt lines are space-separated, e.g. "int attr foo ..." gives key attr.foo. Lines with
        // fewer than three tokens are skipped.
        String[] t = l.split(" ");
        if (t.length >= 3 && !have.contains(t[1] + "." + t[2])) missing.add(aar.getFileName() + ":" + t[1] + "." + t[2]);
      }
    }
    // Missing symbols are only reported as a warning and do not stop the build.
    Files.write(work.resolve("missing-R-symbols.txt"), missing);
    if (!missing.isEmpty())
      System.out.println("[aar-res] WARNING " + missing.size() + " R.txt symbols not generated (see " + work.resolve("missing-R-symbols.txt") + ")");
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    // Reverse order puts each child before its parent, so directories are empty when deleted.
    try (Stream<Path> s = Files.walk(p)) { for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x); }
  }
}
