// Stand-in for Create: the state of one moving block with a movement behaviour on a contraption.
package com.simibubi.create.content.contraptions.behaviour;

import com.simibubi.create.content.contraptions.Contraption;

import java.util.function.UnaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class MovementContext {
    /** World position of the block's centre (plus the behaviour's active offset); null before the first tick. */
    @Nullable
    public Vec3 position;
    /** Turns a contraption-space vector into world orientation. */
    public UnaryOperator<Vec3> rotation = v -> v;
    public Level world;
    public BlockState state;
    /** Position relative to the contraption's anchor. */
    public BlockPos localPos;
    /** Free storage for the behaviour. */
    public CompoundTag data = new CompoundTag();
    public Contraption contraption;

    public MovementContext(Level world, StructureBlockInfo info, Contraption contraption) {
        this.world = world;
        this.state = info.state();
        this.localPos = info.pos();
        this.contraption = contraption;
    }
}
