// Stand-in for NeoForge: a condition that holds when the given mod is loaded.
package net.neoforged.neoforge.common.conditions;

import net.neoforged.fml.ModList;

public record ModLoadedCondition(String modid) implements ICondition {
    @Override
    public boolean test() {
        return ModList.get().isLoaded(modid);
    }
}
