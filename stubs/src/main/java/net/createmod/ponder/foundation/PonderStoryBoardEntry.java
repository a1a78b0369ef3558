// Stand-in for Ponder: one story board registered for one component; build() runs it into a scene.
package net.createmod.ponder.foundation;

import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.minecraft.resources.ResourceLocation;

public record PonderStoryBoardEntry(PonderStoryBoard board, String namespace, ResourceLocation schematicLocation,
                                    ResourceLocation component) {
    /** Runs the story board on a fresh scene and returns the scene. */
    public PonderScene build() {
        PonderScene scene = new PonderScene(namespace, schematicLocation);
        board.program(new SceneBuilder(scene), new SceneBuildingUtil());
        return scene;
    }
}
