// Stand-in for Create: a rotating block entity with a speed, the position it takes rotation from, a stress network and goggle lines.
package com.simibubi.create.content.kinetics.base;

import com.simibubi.create.api.stress.BlockStressValues;
import com.simibubi.create.content.kinetics.KineticNetwork;
import com.simibubi.create.content.kinetics.RotationPropagator;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Speed and source are set by the {@link RotationPropagator}: {@link #attachKinetics()} (run on the first
 * tick and whenever {@link #updateSpeed} is set) joins the block to its neighbours' rotation,
 * {@link #detachKinetics()} takes it out of theirs.
 */
public class KineticBlockEntity extends SmartBlockEntity {
    /** The network (the generator's position) this block turns in, null while still. */
    @Nullable
    public Long network;
    /** The neighbour this block takes its rotation from, null for a generator or a still block. */
    @Nullable
    public BlockPos source;
    /** Set to re-attach on the next tick. */
    public boolean updateSpeed = true;
    protected float speed;
    protected float lastStressApplied;

    public KineticBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {}

    @Override
    public void tick() {
        super.tick();
        if (level != null && !level.isClientSide && updateSpeed)
            attachKinetics();
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /** The speed this block makes by itself; non-zero for generators. */
    public float getGeneratedSpeed() {
        return 0;
    }

    public void setSource(@Nullable BlockPos source) {
        this.source = source;
    }

    /** Stops this block: no source, no speed, no network. */
    public void removeSource() {
        float previous = getSpeed();
        speed = 0;
        source = null;
        setNetwork(null);
        if (previous != 0)
            onSpeedChanged(previous);
    }

    public void setNetwork(@Nullable Long network) {
        if (java.util.Objects.equals(this.network, network))
            return;
        KineticNetwork old = getOrCreateNetwork();
        if (old != null)
            old.remove(this);
        this.network = network;
        KineticNetwork joined = getOrCreateNetwork();
        if (joined != null)
            joined.updateStressFor(this, calculateStressApplied());
    }

    public void onSpeedChanged(float previousSpeed) {
        setChanged();
    }

    public void attachKinetics() {
        updateSpeed = false;
        RotationPropagator.handleAdded(level, worldPosition, this);
    }

    public void detachKinetics() {
        RotationPropagator.handleRemoved(level, worldPosition, this);
    }

    public boolean hasNetwork() {
        return network != null;
    }

    /** The stress network this block is in, or null without one. */
    @Nullable
    public KineticNetwork getOrCreateNetwork() {
        return network == null || level == null ? null : KineticNetwork.of(level, network);
    }

    /** The stress this block applies per RPM, from {@link BlockStressValues#IMPACTS}. */
    public float calculateStressApplied() {
        lastStressApplied = (float) BlockStressValues.getImpact(getBlockState().getBlock());
        return lastStressApplied;
    }

    /** Extra positions this block may pass rotation to, besides its six neighbours. */
    public List<BlockPos> addPropagationLocations(IRotate block, BlockState state, List<BlockPos> neighbours) {
        return neighbours;
    }

    /** A custom speed ratio to {@code target}; 0 means none (shafts then connect at 1). */
    public float propagateRotationTo(KineticBlockEntity target, BlockState stateFrom, BlockState stateTo, BlockPos diff,
                                     boolean connectedViaAxes, boolean connectedViaCogs) {
        return 0;
    }

    /** Create's kinetic lines: speed and stress impact. */
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        float stress = calculateStressApplied();
        tooltip.add(Component.literal("    ").append(Component.translatable("create.gui.goggles.kinetic_stats")));
        tooltip.add(Component.literal("    ").append(Component.translatable("create.tooltip.speed",
                String.format("%.0f", Math.abs(getSpeed())))).withStyle(ChatFormatting.GRAY));
        if (stress != 0)
            tooltip.add(Component.literal("    ").append(Component.translatable("create.tooltip.stressImpact",
                    String.format("%.1f", stress * Math.abs(getSpeed())))).withStyle(ChatFormatting.GRAY));
        return true;
    }

    @Override
    public void destroy() {
        super.destroy();
        if (level != null && !level.isClientSide)
            detachKinetics();
    }

    @Override
    public void remove() {
        if (level != null && !level.isClientSide) {
            KineticNetwork net = getOrCreateNetwork();
            if (net != null)
                net.remove(this);
            detachKinetics();
        }
        super.remove();
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putFloat("Speed", speed);
        if (source != null)
            tag.putLong("Source", source.asLong());
        if (network != null)
            tag.putLong("Network", network);
        tag.putFloat("Stress", lastStressApplied);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        speed = tag.getFloat("Speed");
        source = tag.contains("Source") ? BlockPos.of(tag.getLong("Source")) : null;
        network = tag.contains("Network") ? tag.getLong("Network") : null;
        lastStressApplied = tag.getFloat("Stress");
    }
}
