// Stand-in for NeoForge: finds the classes of the mod files (class path roots holding a META-INF/neoforge.mods.toml) that carry an annotation.
package standin;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Finds candidates by searching each class file's raw bytes for the annotation's descriptor, then
 * loads each match without running its static initializers and keeps it only if reflection sees
 * the annotation; NeoForge instead parses the class files into its scan data.
 */
public final class ModScan {
    private ModScan() {
    }

    /** The classes of every mod file carrying {@code annotation}, sorted by name; others are not loaded. */
    public static List<Class<?>> annotated(Class<? extends Annotation> annotation) {
        ClassLoader loader = ModScan.class.getClassLoader();
        byte[] descriptor = ("L" + annotation.getName().replace('.', '/') + ";").getBytes(StandardCharsets.UTF_8);
        List<String> names = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
                Path root = root(url.toURI());
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : (Iterable<Path>) files::iterator) {
                        String rel = root.relativize(file).toString().replace('\\', '/');
                        if (rel.endsWith(".class") && contains(Files.readAllBytes(file), descriptor))
                            names.add(rel.substring(0, rel.length() - 6).replace('/', '.'));
                    }
                }
            }
            List<Class<?>> classes = new ArrayList<>();
            for (String name : names.stream().sorted().distinct().toList()) {
                Class<?> c = Class.forName(name, false, loader);
                if (c.isAnnotationPresent(annotation)) classes.add(c);
            }
            return classes;
        } catch (Exception e) {
            throw new IllegalStateException("cannot scan the mod files", e);
        }
    }

    /** The root of the class path entry holding META-INF/neoforge.mods.toml at {@code toml}. */
    private static Path root(URI toml) throws IOException {
        if (toml.getScheme().equals("jar")) {
            FileSystem fs;
            try {
                fs = FileSystems.newFileSystem(toml, Map.of());
            } catch (java.nio.file.FileSystemAlreadyExistsException e) {
                fs = FileSystems.getFileSystem(toml);
            }
            return fs.getPath("/");
        }
        return Path.of(toml).getParent().getParent();
    }

    private static boolean contains(byte[] data, byte[] part) {
        outer:
        for (int i = 0; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) if (data[i + j] != part[j]) continue outer;
            return true;
        }
        return false;
    }
}
