// Stand-in for Ponder: what a story board calls to build its scene; every call is kept on the scene instead of animated.
package net.createmod.ponder.api.scene;

import java.util.function.Consumer;
import java.util.function.UnaryOperator;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.InputElementBuilder;
import net.createmod.ponder.api.element.TextElementBuilder;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** There is no schematic world here: block changes are logged, not applied. */
public class SceneBuilder {
    protected final PonderScene scene;

    public SceneBuilder(PonderScene scene) {
        this.scene = scene;
    }

    public PonderScene getScene() {
        return scene;
    }

    public void title(String sceneId, String title) {
        scene.setTitle(sceneId, title);
    }

    /**
     * The view settings here are only logged, whereas Ponder applies them to how the scene is
     * framed and shown.
     */
    public void configureBasePlate(int xOffset, int zOffset, int basePlateSize) {
        scene.log("base plate at " + xOffset + "," + zOffset + " size " + basePlateSize);
    }

    public void scaleSceneView(float factor) {
        scene.log("scale " + factor);
    }

    public void setSceneOffsetY(float yOffset) {
        scene.log("offset y " + yOffset);
    }

    public void removeShadow() {
        scene.log("no shadow");
    }

    public void idle(int ticks) {
        scene.idle(ticks);
    }

    public void markAsFinished() {
        scene.markAsFinished();
    }

    public WorldInstructions world() {
        return new WorldInstructions();
    }

    public EffectInstructions effects() {
        return new EffectInstructions();
    }

    public OverlayInstructions overlay() {
        return new OverlayInstructions();
    }

    public class WorldInstructions {
        /**
         * Nothing is shown here, whereas Ponder makes the selected blocks appear, fading in from
         * the given side.
         */
        public void showSection(Selection selection, Direction fadeInDirection) {
            scene.log("show " + selection + " from " + fadeInDirection);
        }

        public void hideSection(Selection selection, Direction fadeOutDirection) {
            scene.log("hide " + selection + " towards " + fadeOutDirection);
        }

        public ElementLink<WorldSectionElement> showIndependentSection(Selection selection, Direction fadeInDirection) {
            scene.addSection(new WorldSectionElement(selection));
            scene.log("show section " + scene.getSections().size() + " " + selection + " from " + fadeInDirection);
            return new ElementLink<>(scene.getSections().getLast());
        }

        public void showSectionAndMerge(Selection selection, Direction fadeInDirection, ElementLink<WorldSectionElement> link) {
            link.get().merge(selection);
            scene.log("show " + selection + " from " + fadeInDirection + " into section " + index(link));
        }

        public void hideIndependentSection(ElementLink<WorldSectionElement> link, Direction fadeOutDirection) {
            link.get().setVisible(false);
            scene.log("hide section " + index(link) + " towards " + fadeOutDirection);
        }

        /**
         * The offset is added at once and the duration is only logged, whereas Ponder animates the
         * move over that many ticks.
         */
        public void moveSection(ElementLink<WorldSectionElement> link, Vec3 offset, int duration) {
            link.get().move(offset);
            scene.log("move section " + index(link) + " by " + offset + " in " + duration);
        }

        public void rotateSection(ElementLink<WorldSectionElement> link, double xRotation, double yRotation, double zRotation, int duration) {
            link.get().rotate(new Vec3(xRotation, yRotation, zRotation));
            scene.log("turn section " + index(link) + " by " + xRotation + "," + yRotation + "," + zRotation + " in " + duration);
        }

        /**
         * The centre is only logged, whereas Ponder makes the section turn about this point.
         */
        public void configureCenterOfRotation(ElementLink<WorldSectionElement> link, Vec3 center) {
            scene.log("section " + index(link) + " turns about " + center);
        }

        /** The change is run on an empty tag, so the log names the keys it writes. */
        public <T extends BlockEntity> void modifyBlockEntityNBT(Selection selection, Class<T> type, Consumer<CompoundTag> change) {
            // The change runs on a fresh empty tag, so it sees none of the block entity's data,
            // whereas Ponder applies it to the block entities in the selection.
            CompoundTag tag = new CompoundTag();
            change.accept(tag);
            scene.log("set " + tag.getAllKeys() + " of " + type.getSimpleName() + " in " + selection);
        }

        public <T extends BlockEntity> void modifyBlockEntity(BlockPos pos, Class<T> type, Consumer<T> change) {
            // The change is never called, whereas Ponder applies it to the block entity at pos.
            scene.log("modify " + type.getSimpleName() + " at " + pos);
        }

        public void modifyBlock(BlockPos pos, UnaryOperator<BlockState> change, boolean spawnParticles) {
            // The change is never applied and spawnParticles is ignored, whereas Ponder replaces
            // the block state with the change's result.
            scene.log("modify block at " + pos);
        }

        protected int index(ElementLink<WorldSectionElement> link) {
            return scene.getSections().indexOf(link.get()) + 1;
        }
    }

    public class EffectInstructions {
        public void indicateSuccess(BlockPos pos) {
            scene.log("success at " + pos);
        }
    }

    public class OverlayInstructions {
        /** A text box shown for {@code duration} ticks; its text is the scene's next line. */
        public TextElementBuilder showText(int duration) {
            // The duration is dropped here, whereas Ponder shows the box for that many ticks.
            return new TextElementBuilder(scene::addText);
        }

        public void showBigLine(PonderPalette color, Vec3 start, Vec3 end, int duration) {
            scene.log("line " + color + " " + start + " to " + end);
        }

        public InputElementBuilder showControls(Vec3 sceneSpace, Pointing direction, int duration) {
            InputElementBuilder input = new InputElementBuilder(sceneSpace, direction, duration);
            scene.addControls(input);
            scene.log("controls at " + sceneSpace + " pointing " + direction);
            return input;
        }
    }
}
