/*
 * Lets a gondola door work while the gondola carries it: it slides open while a station platform
 * edge passes in front of it and shuts again after, as the door does in the world.
 */
package com.obnolor.cablecars.content.decor.exterior;

import com.simibubi.create.api.behaviour.movement.MovementBehaviour;
import com.simibubi.create.content.contraptions.behaviour.MovementContext;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;
import net.minecraft.world.phys.Vec3;

/**
 * The carried door's movement behaviour. Each door half on a contraption is an actor; the lower
 * half steps {@link GondolaDoorBlock#SLIDE} one step every {@link GondolaDoorBlock#STEP_TICKS}
 * ticks and writes the new state of both halves into the contraption's block map, which is what
 * is drawn and put back on disassembly.
 */
public class GondolaDoorMovementBehaviour implements MovementBehaviour {
    /** Ticks still to wait before the next step, kept in the actor's data. */
    private static final String WAIT = "StepWait";

    @Override
    public void tick(MovementContext context) {
        Map<BlockPos, StructureBlockInfo> blocks = context.contraption.getBlocks();
        StructureBlockInfo lower = blocks.get(context.localPos);
        // The upper half is moved along with the lower one.
        if (lower == null || !isDoor(lower, DoubleBlockHalf.LOWER) || context.position == null) {
            return;
        }
        int wait = context.data.getInt(WAIT);
        if (wait > 0) {
            context.data.putInt(WAIT, wait - 1);
            return;
        }
        BlockState state = lower.state();
        int slide = state.getValue(GondolaDoorBlock.SLIDE);
        int next = GondolaDoorBlock.step(slide, platformInFront(context, state.getValue(GondolaDoorBlock.FACING)));
        if (next == slide) {
            return;
        }
        blocks.put(context.localPos, new StructureBlockInfo(context.localPos, state.setValue(GondolaDoorBlock.SLIDE, next), lower.nbt()));
        BlockPos above = context.localPos.above();
        StructureBlockInfo upper = blocks.get(above);
        if (upper != null && isDoor(upper, DoubleBlockHalf.UPPER)) {
            blocks.put(above, new StructureBlockInfo(above, upper.state().setValue(GondolaDoorBlock.SLIDE, next), upper.nbt()));
        }
        // As in the world, the sound plays when the door leaves fully closed or fully open.
        if (slide == 0 || slide == GondolaDoorBlock.OPEN) {
            GondolaDoorBlock.playSound(context.world, context.position, next > slide);
        }
        // The next step comes STEP_TICKS ticks after this one.
        context.data.putInt(WAIT, GondolaDoorBlock.STEP_TICKS - 1);
    }

    private static boolean isDoor(StructureBlockInfo info, DoubleBlockHalf half) {
        return info.state().getBlock() instanceof GondolaDoorBlock && info.state().getValue(GondolaDoorBlock.HALF) == half;
    }

    /**
     * Looks for a platform edge 1 to {@link GondolaDoorBlock#REACH} blocks in front of the door
     * in the world, one level below it. The door's facing is turned with the gondola.
     */
    private static boolean platformInFront(MovementContext context, Direction localFacing) {
        Vec3 turned = context.rotation.apply(Vec3.atLowerCornerOf(localFacing.getNormal()));
        Direction facing = Direction.getNearest(turned.x, turned.y, turned.z);
        BlockPos row = BlockPos.containing(context.position).below();
        for (int depth = 1; depth <= GondolaDoorBlock.REACH; depth++) {
            if (GondolaDoorBlock.isPlatformEdge(context.world.getBlockState(row.relative(facing, depth)))) {
                return true;
            }
        }
        return false;
    }
}
