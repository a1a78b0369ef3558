// Stand-in for Minecraft: the current language's texts by key; the host loads them from assets/<ns>/lang/<code>.json.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

public class Language {
    /**
     * Starts with no texts, so every lookup gives its fallback until inject is called; Minecraft
     * instead starts from its bundled English texts.
     */
    private static volatile Language instance = new Language(Map.of());

    private final Map<String, String> storage;

    public Language(Map<String, String> storage) {
        this.storage = Collections.unmodifiableMap(new HashMap<>(storage));
    }

    public static Language getInstance() {
        return instance;
    }

    public static void inject(Language language) {
        instance = language;
    }

    public String getOrDefault(String key, String fallback) {
        return storage.getOrDefault(key, fallback);
    }

    public boolean has(String key) {
        return storage.containsKey(key);
    }

    /** Reads a flat JSON object of key to text. */
    public static void loadFromJson(InputStream in, BiConsumer<String, String> output) {
        try (var reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            // Each value is stored as written; Minecraft's loader also rewrites %d and %f format
            // specifiers to %s.
            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(reader).getAsJsonObject().entrySet())
                output.accept(e.getKey(), e.getValue().getAsString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The texts of {@code assets/<namespace>/lang/<code>.json} for each namespace found on the class path. */
    public static Language loadFromClasspath(String code, Iterable<String> namespaces) {
        Map<String, String> texts = new HashMap<>();
        for (String namespace : namespaces) {
            InputStream in = Language.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/lang/" + code + ".json");
            if (in != null)
                loadFromJson(in, texts::put);
        }
        return new Language(texts);
    }
}
