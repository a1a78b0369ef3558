// Stand-in for Create: the Flywheel visual of a contraption entity; keeps the entity it shows.
package com.simibubi.create.content.contraptions.render;

import com.simibubi.create.content.contraptions.AbstractContraptionEntity;

import dev.engine_room.flywheel.api.visual.EntityVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;

public class ContraptionVisual<E extends AbstractContraptionEntity> implements EntityVisual<E> {
    protected final VisualizationContext ctx;
    protected final E entity;
    protected final float partialTick;

    public ContraptionVisual(VisualizationContext ctx, E entity, float partialTick) {
        this.ctx = ctx;
        this.entity = entity;
        this.partialTick = partialTick;
    }

    public E getEntity() {
        return entity;
    }
}
