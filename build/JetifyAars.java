// Build helper run by maven-antrun-plugin (java single-file source launch; classpath = jetifier-processor).
// usage: java -cp <jetifier> JetifyAars.java <dir with *.aar> <output dir>
// 1. runs Jetifier over every non-androidx AAR (android.support.* -> androidx.* in classes, res XML and manifest;
//    AARs that need no change are copied as they are);
// 2. unpacks each (jetified) AAR into <output dir>/<aar file name without .aar>/; a plain jar (Glide 3) is
//    jetified the same way and kept as <output dir>/<jar file name without .jar>/classes.jar.
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.io.InputStream;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;

public class JetifyAars {
  public static void main(String[] args) throws Exception {
    // Jetified copies go into a hidden folder inside the output directory, so they stay apart from
    // the unpacked folders.
    File in = new File(args[0]), out = new File(args[1]), tmp = new File(out, ".jetified");
    tmp.mkdirs();
    Set<FileMapping> maps = new LinkedHashSet<>();
    // The input directory must exist. Otherwise listFiles returns null and the sort below throws.
    File[] aars = in.listFiles((d, n) -> n.endsWith(".aar") || n.endsWith(".jar"));
    // listFiles gives no fixed order, so sorting keeps runs repeatable.
    Arrays.sort(aars);
    // androidx artifacts are never jetified (androidx.core even ships android.support.v4.app.* classes on purpose)
    for (File aar : aars) if (!aar.getName().startsWith("androidx.")) maps.add(new FileMapping(aar, new File(tmp, aar.getName())));
    // useFallbackIfTypeIsMissing=true (as the Android Gradle plugin does): a class a library itself put into a
    // support package (material-calendarview's android.support.v4.view.BetterViewPager) keeps its name.
    Processor p = Processor.Companion.createProcessor3(
        ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null);
    p.transform2(maps, true, false);
    for (File aar : aars) {
      File jet = new File(tmp, aar.getName());
      // The folder is named after the file without its extension, e.g. "foo-1.2.aar" becomes
      // "foo-1.2".
      Path dest = new File(out, aar.getName().replaceAll("\\.[aj]ar$", "")).toPath();
      if (aar.getName().endsWith(".jar")) {
        // a plain jar becomes the classes.jar of its folder
        Files.createDirectories(dest);
        // androidx files are never mapped and have no jetified copy, so the original is used.
        Files.copy((jet.exists() ? jet : aar).toPath(), dest.resolve("classes.jar"), StandardCopyOption.REPLACE_EXISTING);
        continue;
      }
      try (ZipFile z = new ZipFile(jet.exists() ? jet : aar)) {
        for (ZipEntry e : Collections.list(z.entries())) {
          // Entries such as "../x" would resolve outside the folder, so they are rejected instead
          // of written.
          Path t = dest.resolve(e.getName()).normalize();
          if (!t.startsWith(dest)) throw new IllegalStateException("bad entry " + e.getName());
          if (e.isDirectory()) { Files.createDirectories(t); continue; }
          // An archive may lack directory entries, so each file's parent is created here.
          Files.createDirectories(t.getParent());
          try (InputStream s = z.getInputStream(e)) { Files.copy(s, t, StandardCopyOption.REPLACE_EXISTING); }
        }
      }
    }
    // The count includes plain jars.
    System.out.println("JetifyAars: " + aars.length + " AARs unpacked into " + out);
  }
}
