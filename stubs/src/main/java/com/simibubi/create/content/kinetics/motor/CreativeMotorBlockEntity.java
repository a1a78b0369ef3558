// Stand-in for Create: the creative motor's block entity, generating its set speed (16 RPM by default) towards FACING.
package com.simibubi.create.content.kinetics.motor;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.RotationPropagator;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class CreativeMotorBlockEntity extends KineticBlockEntity {
    public static final int DEFAULT_SPEED = 16;
    public static final int MAX_SPEED = 256;

    protected ScrollValueBehaviour generatedSpeed;

    public CreativeMotorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public CreativeMotorBlockEntity(BlockPos pos, BlockState state) {
        this(AllBlocks.CREATIVE_MOTOR_BE.get(), pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        generatedSpeed = new ScrollValueBehaviour(Component.translatable("create.kinetics.creative_motor.rotation_speed"), this)
                .between(-MAX_SPEED, MAX_SPEED);
        generatedSpeed.value = DEFAULT_SPEED;
        generatedSpeed.withCallback(i -> updateGeneratedRotation());
        behaviours.add(generatedSpeed);
    }

    /** The set speed, signed by which way along its axis the motor faces. */
    @Override
    public float getGeneratedSpeed() {
        BlockState state = getBlockState();
        if (!(state.getBlock() instanceof CreativeMotorBlock))
            return 0;
        int value = generatedSpeed.getValue();
        return state.getValue(CreativeMotorBlock.FACING).getAxisDirection() == Direction.AxisDirection.POSITIVE ? value : -value;
    }

    /** Spreads a changed setting through what the motor drives. */
    public void updateGeneratedRotation() {
        // This stub only re-runs propagation from this motor, unlike the library's method, which
        // also returns early on the client and resets the motor's own speed and network before
        // spreading it.
        RotationPropagator.handleAdded(level, worldPosition, this);
    }
}
