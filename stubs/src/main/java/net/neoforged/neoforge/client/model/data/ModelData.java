// Stand-in for NeoForge: extra per-block data a model may read when drawn; only the empty one is used.
package net.neoforged.neoforge.client.model.data;

public final class ModelData {
    public static final ModelData EMPTY = new ModelData();

    private ModelData() {}
}
