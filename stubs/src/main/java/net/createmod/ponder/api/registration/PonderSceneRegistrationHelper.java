// Stand-in for Ponder: ties story boards to the items (components) whose Ponder shows them.
package net.createmod.ponder.api.registration;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.createmod.ponder.foundation.PonderStoryBoardEntry;
import net.minecraft.resources.ResourceLocation;

public class PonderSceneRegistrationHelper<T> {
    private final String namespace;
    private final Function<T, ResourceLocation> keyFunction;
    private final Consumer<PonderStoryBoardEntry> sink;

    public PonderSceneRegistrationHelper(String namespace, Function<T, ResourceLocation> keyFunction, Consumer<PonderStoryBoardEntry> sink) {
        this.namespace = namespace;
        this.keyFunction = keyFunction;
        this.sink = sink;
    }

    /** One entry for the component; the schematic path is in this helper's namespace. */
    public PonderStoryBoardEntry addStoryBoard(T component, String schematicPath, PonderStoryBoard storyBoard) {
        PonderStoryBoardEntry entry = new PonderStoryBoardEntry(storyBoard, namespace,
                ResourceLocation.fromNamespaceAndPath(namespace, schematicPath), keyFunction.apply(component));
        sink.accept(entry);
        return entry;
    }

    @SafeVarargs
    public final MultiSceneBuilder forComponents(T... components) {
        return new MultiSceneBuilder(List.of(components));
    }

    /** Adds each story board to every one of its components. */
    public class MultiSceneBuilder {
        private final List<T> components;

        MultiSceneBuilder(List<T> components) {
            this.components = components;
        }

        public MultiSceneBuilder addStoryBoard(String schematicPath, PonderStoryBoard storyBoard) {
            components.forEach(c -> PonderSceneRegistrationHelper.this.addStoryBoard(c, schematicPath, storyBoard));
            return this;
        }
    }
}
