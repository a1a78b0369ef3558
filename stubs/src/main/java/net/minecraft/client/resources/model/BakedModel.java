// Stand-in for Minecraft: a model ready to draw; here only a handle naming where it was loaded from.
package net.minecraft.client.resources.model;

public interface BakedModel {
    ModelResourceLocation location();
}
