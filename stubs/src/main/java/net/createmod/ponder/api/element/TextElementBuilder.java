// Stand-in for Ponder: a text box of a scene; its text becomes the scene's next text line.
package net.createmod.ponder.api.element;

import java.util.function.Consumer;

import net.minecraft.world.phys.Vec3;

public class TextElementBuilder {
    private final Consumer<String> sink;

    public TextElementBuilder(Consumer<String> sink) {
        this.sink = sink;
    }

    public TextElementBuilder pointAt(Vec3 at) {
        return this;
    }

    public TextElementBuilder placeNearTarget() {
        return this;
    }

    public TextElementBuilder attachKeyFrame() {
        return this;
    }

    /** The English text of this line (its translation key is the scene's next {@code text_N}). */
    public TextElementBuilder text(String defaultText) {
        sink.accept(defaultText);
        return this;
    }
}
