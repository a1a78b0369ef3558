// Stand-in for Create: the Flywheel visual of a contraption entity; nothing is drawn here.
package com.simibubi.create.content.contraptions.render;

import com.simibubi.create.content.contraptions.AbstractContraptionEntity;

import dev.engine_room.flywheel.api.visual.EntityVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;

public class ContraptionVisual<E extends AbstractContraptionEntity> implements EntityVisual<E> {
    public ContraptionVisual(VisualizationContext ctx, E entity, float partialTick) {
    }
}
