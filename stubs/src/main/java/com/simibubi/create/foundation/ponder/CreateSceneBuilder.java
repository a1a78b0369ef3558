// Stand-in for Create: Ponder's scene builder with Create's kinetic instructions (speeds and speed indicators), logged, not animated.
package com.simibubi.create.foundation.ponder;

import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.Selection;
import net.minecraft.core.BlockPos;

public class CreateSceneBuilder extends SceneBuilder {
    /** Builds onto the same scene as {@code base}. */
    public CreateSceneBuilder(SceneBuilder base) {
        super(base.getScene());
    }

    @Override
    public CreateWorldInstructions world() {
        return new CreateWorldInstructions();
    }

    @Override
    public CreateEffectInstructions effects() {
        return new CreateEffectInstructions();
    }

    public class CreateWorldInstructions extends WorldInstructions {
        public void setKineticSpeed(Selection selection, float speed) {
            getScene().log("speed " + speed + " in " + selection);
        }
    }

    public class CreateEffectInstructions extends EffectInstructions {
        public void rotationSpeedIndicator(BlockPos pos) {
            getScene().log("speed indicator at " + pos);
        }
    }
}
