// Stand-in for Minecraft: the criterion triggers by id.
package net.minecraft.advancements;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.advancements.critereon.ImpossibleTrigger;
import net.minecraft.advancements.critereon.InventoryChangeTrigger;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

/**
 * Only impossible and inventory_changed are registered, so criteria of any other Minecraft trigger
 * fail to read. A repeated name overwrites the old trigger instead of throwing as a registry does,
 * and getId throws where a registry gives null.
 */
public class CriteriaTriggers {
    private static final Map<ResourceLocation, CriterionTrigger<?>> TRIGGERS = new LinkedHashMap<>();

    public static final ImpossibleTrigger IMPOSSIBLE = register("impossible", new ImpossibleTrigger());
    public static final InventoryChangeTrigger INVENTORY_CHANGED = register("inventory_changed", new InventoryChangeTrigger());

    public static <T extends CriterionTrigger<?>> T register(String name, T trigger) {
        TRIGGERS.put(ResourceLocation.withDefaultNamespace(name), trigger);
        return trigger;
    }

    @Nullable
    public static CriterionTrigger<?> byId(ResourceLocation id) {
        return TRIGGERS.get(id);
    }

    public static ResourceLocation getId(CriterionTrigger<?> trigger) {
        return TRIGGERS.entrySet().stream().filter(e -> e.getValue() == trigger).map(Map.Entry::getKey).findFirst()
                .orElseThrow(() -> new IllegalStateException("Unregistered trigger " + trigger));
    }
}
