// Build step, run by maven-antrun-plugin in generate-sources (see pom.xml). Maven leaves AARs off
// the class path, so this jetifies AppIntro (built on the old support library), unpacks each AAR's
// classes into target/classes, makes R and target/resources.ap_ with Debian's aapt, and writes the
// test_config.properties through which Robolectric finds the app's resources.
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PrepareAars {
    /**
     * Framework resources given to aapt with -I so that android: references resolve; it is a fixed
     * system path, so the build needs it installed there.
     */
    private static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        // args[0] is the project base directory; every other path, including target/aars where the
        // AARs must already sit, is resolved from it.
        Path base = Path.of(args[0]);
        Path target = base.resolve("target");
        Path classes = target.resolve("classes");
        List<String> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        List<Path> aars;
        try (Stream<Path> files = Files.list(target.resolve("aars"))) {
            // Sorted so the AARs, their res directories and their packages come in the same order
            // every run; a later AAR's class overwrites an earlier one's of the same name.
            aars = files.filter(p -> p.toString().endsWith(".aar")).sorted().toList();
        }
        for (Path aar : aars) {
            // For example, foo.aar gives foo, which names the unpack directory and is what the
            // appintro- prefix is tested against.
            String name = aar.getFileName().toString().replace(".aar", "");
            if (name.startsWith("appintro-")) {
                Path jetified = target.resolve("jetified/" + aar.getFileName());
                Files.createDirectories(jetified.getParent());
                // Rewrites the AAR's support-library references with jetifier's default config,
                // writing a copy of the same file name under target/jetified.
                Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                        false, false, true, false, false, null)
                        .transform2(Set.of(new FileMapping(aar.toFile(), jetified.toFile())), true, false);
                // From here on, the jetified copy, not the downloaded AAR, is unpacked.
                aar = jetified;
            }
            Path dir = target.resolve("aar/" + name);
            // unzip wraps this stream in its own try-with-resources, so it is closed there.
            unzip(Files.newInputStream(aar), dir);
            // classes.jar and every file under libs all go into target/classes.
            List<Path> jars = new ArrayList<>(List.of(dir.resolve("classes.jar")));
            if (Files.isDirectory(dir.resolve("libs"))) {
                try (Stream<Path> libs = Files.list(dir.resolve("libs"))) {
                    libs.forEach(jars::add);
                }
            }
            for (Path jar : jars) {
                // A listed jar that does not exist is skipped rather than failing the step.
                if (Files.exists(jar)) {
                    unzip(Files.newInputStream(jar), classes);
                }
            }
            if (Files.isDirectory(dir.resolve("res"))) {
                resDirs.add(dir.resolve("res").toString());
            }
            // The package comes from the first package attribute in the library's manifest; a
            // manifest without one adds nothing, but a missing manifest makes readString throw.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                    .matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
            if (m.find()) {
                packages.add(m.group(1));
            }
        }

        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        // -m writes R.java under generated-sources/r, -f overwrites, and --auto-add-overlay lets
        // the library -S directories add resources the app's res lacks.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-J", rDir.toString(), "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", base.resolve("src/main/res").toString()));
        for (String res : resDirs) {
            cmd.add("-S");
            cmd.add(res);
        }
        // Packages are joined with colons, e.g. a.b and c.d become a.b:c.d, and aapt writes an R
        // class for each; -F writes the packaged resources that the config below names.
        cmd.addAll(List.of("--extra-packages", String.join(":", packages), "-I", FRAMEWORK_RES,
                "-F", target.resolve("resources.ap_").toString()));
        // inheritIO sends aapt's output to the build console; a non-zero exit ends the step with
        // an exception.
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // Absolute paths, so the tests find these files whatever their working directory.
        Files.writeString(config, "android_resource_apk=" + target.resolve("resources.ap_").toAbsolutePath()
                + "\nandroid_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml").toAbsolutePath()
                + "\nandroid_custom_package=com.veldelio.taqweem\n");
    }

    /**
     * Extracts every file entry of the zip stream into dir, creating parent folders as needed, and
     * closes the stream at the end.
     */
    private static void unzip(InputStream in, Path dir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                Path out = dir.resolve(e.getName()).normalize();
                // Directory entries are skipped because parents are made per file, META-INF is
                // skipped so the jars' manifests and signatures stay out of target/classes, and an
                // entry whose normalized path leaves dir, such as ../x, is skipped.
                if (e.isDirectory() || e.getName().startsWith("META-INF/") || !out.startsWith(dir)) {
                    continue;
                }
                Files.createDirectories(out.getParent());
                // Copies from the ZipInputStream itself, which reads only to the end of the
                // current entry; REPLACE_EXISTING lets reruns and later jars overwrite files
                // instead of failing.
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
