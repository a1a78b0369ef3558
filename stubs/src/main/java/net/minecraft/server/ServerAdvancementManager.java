// Stand-in for Minecraft: the server's advancements, loaded from data/<namespace>/advancement/**.json on the class path.
package net.minecraft.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.JsonOps;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

public class ServerAdvancementManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String FOLDER = "advancement";

    private final Map<ResourceLocation, AdvancementHolder> advancements = new TreeMap<>();

    /** Loads every advancement whose load conditions hold; a file that can't be read is logged and skipped. */
    public ServerAdvancementManager() {
        // Advancements are read once, straight from the class path, with no datapack order or
        // reload and no advancement tree; Minecraft loads them through its resource manager on
        // each reload and links parents into a tree.
        scan(Thread.currentThread().getContextClassLoader()).forEach((id, json) ->
                Advancement.CONDITIONAL_CODEC.parse(JsonOps.INSTANCE, json)
                        .ifError(error -> LOGGER.error("Couldn't load advancement {}: {}", id, error.message()))
                        .ifSuccess(loaded -> loaded.ifPresent(a -> advancements.put(id, new AdvancementHolder(id, a.carrier())))));
    }

    @Nullable
    public AdvancementHolder get(ResourceLocation id) {
        return advancements.get(id);
    }

    private static Map<ResourceLocation, JsonElement> scan(ClassLoader loader) {
        Map<ResourceLocation, JsonElement> found = new TreeMap<>();
        try {
            Enumeration<URL> roots = loader.getResources("data");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (root.getProtocol().equals("file")) {
                    Path data = Path.of(root.toURI());
                    try (Stream<Path> files = Files.walk(data)) {
                        for (Path file : files.filter(f -> f.toString().endsWith(".json")).toList())
                            try (InputStream in = Files.newInputStream(file)) {
                                add(found, data.relativize(file).toString().replace('\\', '/'), in);
                            }
                    }
                } else if (root.openConnection() instanceof JarURLConnection connection) {
                    JarFile jar = connection.getJarFile();
                    for (JarEntry entry : Collections.list(jar.entries()))
                        if (entry.getName().startsWith("data/") && entry.getName().endsWith(".json"))
                            try (InputStream in = jar.getInputStream(entry)) {
                                add(found, entry.getName().substring("data/".length()), in);
                            }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }

    /** Takes {@code <namespace>/advancement/<path>.json} as {@code namespace:path}. */
    private static void add(Map<ResourceLocation, JsonElement> found, String relative, InputStream in) {
        String[] parts = relative.split("/", 3);
        if (parts.length < 3 || !parts[1].equals(FOLDER))
            return;
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(parts[0], parts[2].substring(0, parts[2].length() - ".json".length()));
        found.put(id, JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
    }
}
