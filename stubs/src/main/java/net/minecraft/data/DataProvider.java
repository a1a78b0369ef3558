// Stand-in for Minecraft: a data provider and the helpers that save its JSON in a stable key order.
package net.minecraft.data;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;

public interface DataProvider {
    CompletableFuture<?> run(CachedOutput output);

    String getName();

    static CompletableFuture<?> saveStable(CachedOutput output, JsonElement json, Path path) {
        return CompletableFuture.runAsync(() -> {
            try {
                String text = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(sorted(json));
                output.writeIfNeeded(path, (text + "\n").getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    static <T> CompletableFuture<?> saveStable(CachedOutput output, HolderLookup.Provider registries, Codec<T> codec, T value, Path path) {
        // The registries argument is ignored and the value is encoded with plain JsonOps, whereas
        // Minecraft encodes through a serialization context built from those registries.
        JsonElement json = codec.encodeStart(JsonOps.INSTANCE, value).getOrThrow();
        return saveStable(output, json, path);
    }

    private static JsonElement sorted(JsonElement json) {
        if (json.isJsonArray()) {
            var out = new com.google.gson.JsonArray();
            json.getAsJsonArray().forEach(e -> out.add(sorted(e)));
            return out;
        }
        if (!json.isJsonObject()) return json;
        // Keys sort here in plain alphabetical order, while Minecraft's saveStable puts some fixed
        // keys such as "type" and "parent" first.
        Map<String, JsonElement> keys = new TreeMap<>();
        json.getAsJsonObject().entrySet().forEach(e -> keys.put(e.getKey(), sorted(e.getValue())));
        JsonObject out = new JsonObject();
        keys.forEach(out::add);
        return out;
    }
}
