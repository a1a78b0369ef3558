// Stand-in for Ponder: the plug-ins mods added and, once registerAll() has asked them, their story boards, tags and tagged components.
package net.createmod.ponder.foundation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.api.registration.PonderTagRegistrationHelper;
import net.minecraft.resources.ResourceLocation;

public final class PonderIndex {
    private static final List<PonderPlugin> PLUGINS = new ArrayList<>();
    private static final List<PonderStoryBoardEntry> STORY_BOARDS = new ArrayList<>();
    private static final Map<ResourceLocation, PonderTag> TAGS = new LinkedHashMap<>();
    private static final Map<ResourceLocation, Set<ResourceLocation>> TAGGED = new LinkedHashMap<>();

    public static synchronized void addPlugin(PonderPlugin plugin) {
        PLUGINS.add(plugin);
    }

    /** Asks every plug-in for its scenes and tags again (Ponder does this when the client's resources load). */
    public static synchronized void registerAll() {
        STORY_BOARDS.clear();
        TAGS.clear();
        TAGGED.clear();
        for (PonderPlugin plugin : PLUGINS) {
            plugin.registerScenes(new PonderSceneRegistrationHelper<>(plugin.getModId(), Function.identity(), STORY_BOARDS::add));
            plugin.registerTags(new PonderTagRegistrationHelper<>(plugin.getModId(), Function.identity(),
                    tag -> TAGS.put(tag.id(), tag),
                    (tag, component) -> TAGGED.computeIfAbsent(tag, t -> new LinkedHashSet<>()).add(component)));
        }
    }

    public static synchronized List<PonderStoryBoardEntry> getStoryBoards() {
        return List.copyOf(STORY_BOARDS);
    }

    public static synchronized Map<ResourceLocation, PonderTag> getTags() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(TAGS));
    }

    /** The components filed under the tag (registered here or by another mod). */
    public static synchronized Set<ResourceLocation> getTagged(ResourceLocation tag) {
        return Collections.unmodifiableSet(new LinkedHashSet<>(TAGGED.getOrDefault(tag, Set.of())));
    }

    private PonderIndex() {}
}
