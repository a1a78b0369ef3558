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
    /** World movement since the last tick, and the same in contraption space. */
    public Vec3 motion = Vec3.ZERO;
    public Vec3 relativeMotion = Vec3.ZERO;
    /** Turns a contraption-space vector into world orientation. */
    public UnaryOperator<Vec3> rotation = v -> v;
    public Level world;
    public BlockState state;
    /** Position relative to the contraption's anchor. */
    public BlockPos localPos;
    @Nullable
    public CompoundTag blockEntityData;
    public boolean stall;
    public boolean disabled;
    public boolean firstMovement = true;
    /** Free storage for the behaviour. */
    public CompoundTag data = new CompoundTag();
    public Contraption contraption;

    public MovementContext(Level world, StructureBlockInfo info, Contraption contraption) {
        this.world = world;
        this.state = info.state();
        this.localPos = info.pos();
        this.blockEntityData = info.nbt();
        this.contraption = contraption;
    }
}
