// Stand-in for NeoForge: the loaded mods: those with a META-INF/neoforge.mods.toml on the class path, and the mods the stand-ins stand for.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class ModList {
    /** The mods whose stand-ins are on the class path. */
    public static final List<String> STOOD_IN = List.of("minecraft", "neoforge", "create", "medici", "jei", "jade", "patchouli", "ponder", "flywheel");
    private static ModList instance;

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    private ModList() {
        for (String id : STOOD_IN) mods.put(id, new ModContainer(id, "stand-in"));
        try {
            for (URL url : Collections.list(ModList.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
                try (InputStream in = url.openStream()) {
                    readModsToml(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read mods.toml", e);
        }
    }

    /** Reads the [[mods]] entries' modId and version with plain line parsing. */
    private void readModsToml(String text) {
        String id = null, version = "0";
        boolean inMods = false;
        for (String raw : (text + "\n[end]").split("\n")) {
            String line = raw.trim();
            if (line.startsWith("[")) {
                if (inMods && id != null) mods.put(id, new ModContainer(id, version));
                inMods = line.equals("[[mods]]");
                id = null;
                version = "0";
            } else if (inMods && line.contains("=")) {
                String key = line.substring(0, line.indexOf('=')).trim();
                String value = line.substring(line.indexOf('=') + 1).trim().replaceAll("^\"|\"$", "");
                if (key.equals("modId")) id = value;
                else if (key.equals("version")) version = value;
            }
        }
    }

    public static synchronized ModList get() {
        if (instance == null) instance = new ModList();
        return instance;
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }

    /** The mods read from a mods.toml, i.e. not stood in. */
    public List<ModContainer> getModFiles() {
        return mods.values().stream().filter(c -> !STOOD_IN.contains(c.getModId())).toList();
    }
}
