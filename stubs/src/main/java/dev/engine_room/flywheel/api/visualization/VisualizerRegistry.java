// Stand-in for Flywheel: the visualizer registered per entity type.
package dev.engine_room.flywheel.api.visualization;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import org.jetbrains.annotations.Nullable;

public final class VisualizerRegistry {
    private static final Map<EntityType<?>, EntityVisualizer<?>> ENTITIES = new HashMap<>();

    @Nullable
    @SuppressWarnings("unchecked")
    public static <T extends Entity> EntityVisualizer<? super T> getVisualizer(EntityType<T> type) {
        return (EntityVisualizer<? super T>) ENTITIES.get(type);
    }

    public static <T extends Entity> void setVisualizer(EntityType<T> type, @Nullable EntityVisualizer<? super T> visualizer) {
        if (visualizer == null) ENTITIES.remove(type);
        else ENTITIES.put(type, visualizer);
    }

    private VisualizerRegistry() {}
}
