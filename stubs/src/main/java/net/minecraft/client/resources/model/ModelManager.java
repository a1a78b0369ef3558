// Stand-in for Minecraft: the baked models by location; every asked-for model that was not baked is the missing model.
package net.minecraft.client.resources.model;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class ModelManager {
    /** A baked placeholder: no quads are loaded, it only remembers its location. */
    public record Baked(ModelResourceLocation location) implements BakedModel {}

    private final Map<ModelResourceLocation, BakedModel> models = new HashMap<>();
    private final BakedModel missing = new Baked(ModelResourceLocation.standalone(ResourceLocation.withDefaultNamespace("builtin/missing")));

    /** Bakes the given models, as a resource reload does for the models registered with it. */
    public void bake(Collection<ModelResourceLocation> locations) {
        for (ModelResourceLocation location : locations) models.putIfAbsent(location, new Baked(location));
    }

    public BakedModel getModel(ModelResourceLocation location) {
        return models.getOrDefault(location, missing);
    }

    public BakedModel getMissingModel() {
        return missing;
    }
}
