// Stand-in for Create: the entity that carries a contraption: ticks it and its actors, maps local to world positions, seats riders and puts the blocks back.
package com.simibubi.create.content.contraptions;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.api.behaviour.movement.MovementBehaviour;
import com.simibubi.create.content.contraptions.behaviour.MovementContext;

import java.util.ArrayList;
import java.util.List;

import net.createmod.catnip.math.VecHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * The entity's position is the world position of the contraption's anchor block (its lower corner); local
 * vectors turn about the anchor block's centre through {@link #applyRotation}. The bounding box is the
 * contraption's bounds moved to that position.
 */
public abstract class AbstractContraptionEntity extends Entity {
    /** Height of a rider's feet above the seat block's base, in local space. */
    private static final double SEAT_HEIGHT = 0.35;

    protected Contraption contraption;

    protected AbstractContraptionEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    /** Create's setup of a contraption entity type; the builder keeps its entity type. */
    public static <T extends Entity> EntityType.Builder<T> build(EntityType.Builder<T> builder) {
        return builder.sized(1, 1);
    }

    public Contraption getContraption() {
        return contraption;
    }

    protected void setContraption(Contraption contraption) {
        this.contraption = contraption;
        if (contraption != null)
            setBoundingBox(makeBoundingBox());
    }

    // --- ticking ---------------------------------------------------------

    protected abstract void tickContraption();

    @Override
    public void tick() {
        if (contraption == null) {
            discard();
            return;
        }
        tickContraption();
        super.tick();
        contraption.getSeatMapping().keySet().removeIf(uuid -> getPassengers().stream().noneMatch(p -> p.getUUID().equals(uuid)));
        for (Entity passenger : getPassengers())
            positionRider(passenger);
    }

    /** Ticks every actor at its block's current world position, telling it when it enters a new block. */
    protected void tickActors() {
        for (MovementContext context : new ArrayList<>(contraption.getActors())) {
            MovementBehaviour actor = MovementBehaviour.REGISTRY.get(context.state.getBlock());
            if (actor == null)
                continue;
            Vec3 position = toGlobalVector(VecHelper.getCenterOf(context.localPos).add(actor.getActiveAreaOffset(context)), 1);
            BlockPos grid = BlockPos.containing(position);
            boolean newPos = context.position == null || !BlockPos.containing(context.position).equals(grid);
            context.rotation = v -> applyRotation(v, 1);
            context.position = position;
            if (!actor.isActive(context))
                continue;
            if (newPos)
                actor.visitNewPosition(context, grid);
            actor.tick(context);
            if (!isAlive())
                return;
        }
    }

    // --- space -------------------------------------------------------------

    public Vec3 getAnchorVec() {
        return position();
    }

    public abstract Vec3 applyRotation(Vec3 localPos, float partialTicks);

    public abstract Vec3 reverseRotation(Vec3 localPos, float partialTicks);

    public Vec3 toGlobalVector(Vec3 localVec, float partialTicks) {
        Vec3 rotated = applyRotation(localVec.subtract(VecHelper.CENTER_OF_ORIGIN), partialTicks);
        return rotated.add(VecHelper.CENTER_OF_ORIGIN).add(getAnchorVec());
    }

    public Vec3 toLocalVector(Vec3 globalVec, float partialTicks) {
        Vec3 local = globalVec.subtract(getAnchorVec()).subtract(VecHelper.CENTER_OF_ORIGIN);
        return reverseRotation(local, partialTicks).add(VecHelper.CENTER_OF_ORIGIN);
    }

    public abstract ContraptionRotationState getRotationState();

    @OnlyIn(Dist.CLIENT)
    public abstract void applyLocalTransforms(PoseStack poseStack, float partialTicks);

    @Override
    protected AABB makeBoundingBox() {
        if (contraption == null || contraption.bounds == null)
            return super.makeBoundingBox();
        return contraption.bounds.move(getAnchorVec());
    }

    @Override
    public void setPos(double x, double y, double z) {
        super.setPos(x, y, z);
        if (contraption != null)
            setBoundingBox(makeBoundingBox());
    }

    // --- riders ------------------------------------------------------------

    /** A click on the contraption's block at {@code localPos}: a free seat takes the player. */
    public boolean handlePlayerInteraction(Player player, BlockPos localPos, Direction side, InteractionHand hand) {
        if (contraption == null)
            return false;
        int seat = contraption.getSeats().indexOf(localPos);
        if (seat == -1)
            return false;
        if (player.getVehicle() != null && player.getVehicle() != this)
            return false;
        for (Entity passenger : new ArrayList<>(getPassengers())) {
            Integer taken = contraption.getSeatMapping().get(passenger.getUUID());
            if (taken == null || taken != seat || passenger == player)
                continue;
            if (passenger instanceof Player)
                return false;
            if (!level().isClientSide)
                passenger.stopRiding();
        }
        if (!level().isClientSide)
            addSittingPassenger(player, seat);
        return true;
    }

    public void addSittingPassenger(Entity passenger, int seatIndex) {
        if (passenger.getVehicle() != this)
            passenger.startRiding(this, true);
        contraption.getSeatMapping().put(passenger.getUUID(), seatIndex);
        positionRider(passenger);
    }

    /** A seated rider sits on its seat, wherever the contraption has turned it. */
    @Override
    public void positionRider(Entity passenger) {
        BlockPos seat = contraption == null ? null : contraption.getSeatOf(passenger.getUUID());
        if (seat == null) {
            super.positionRider(passenger);
            return;
        }
        Vec3 pos = toGlobalVector(new Vec3(seat.getX() + 0.5, seat.getY() + SEAT_HEIGHT, seat.getZ() + 0.5), 1);
        passenger.setPos(pos.x, pos.y, pos.z);
    }

    // --- disassembly -------------------------------------------------------

    protected abstract StructureTransform makeStructureTransform();

    protected abstract float getStalledAngle();

    protected abstract void handleStallInformation(double x, double y, double z, float angle);

    /** Puts the blocks back into the world, sets riders down (on their seats where those came back) and removes the entity. */
    public void disassemble() {
        if (!isAlive() || contraption == null || level().isClientSide)
            return;
        StructureTransform transform = makeStructureTransform();
        contraption.stop(level());
        contraption.addBlocksToWorld(level(), transform);
        List<Entity> riders = new ArrayList<>(getPassengers());
        List<Vec3> seatsOut = new ArrayList<>();
        for (Entity rider : riders) {
            BlockPos seat = contraption.getSeatOf(rider.getUUID());
            seatsOut.add(seat == null ? null : transform.apply(new Vec3(seat.getX() + 0.5, seat.getY() + SEAT_HEIGHT, seat.getZ() + 0.5)));
        }
        ejectPassengers();
        for (int i = 0; i < riders.size(); i++)
            if (seatsOut.get(i) != null)
                riders.get(i).setPos(seatsOut.get(i).x, seatsOut.get(i).y, seatsOut.get(i).z);
        contraption.addPassengersToWorld(level(), transform, riders);
        discard();
    }

    // --- saving ------------------------------------------------------------

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    protected void writeAdditional(CompoundTag tag, HolderLookup.Provider registries, boolean spawnPacket) {
        if (contraption != null)
            tag.put("Contraption", contraption.writeNBT(registries, spawnPacket));
    }

    protected void readAdditional(CompoundTag tag, boolean spawnData) {
        if (tag.contains("Contraption"))
            setContraption(Contraption.fromNBT(level(), tag.getCompound("Contraption"), spawnData));
    }

    /** The contraption's turn about the vertical axis, in degrees (the only angle the mod sets). */
    public static class ContraptionRotationState {
        public float yRotation;
    }
}
