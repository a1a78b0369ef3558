// Stand-in for Minecraft: an entity in a level with id, UUID, position, rotation, bounding box, synced data and riding.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.commands.CommandSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

/**
 * The level ticks an entity through {@link #tick()} (after {@link #setOldPosAndRot()} and
 * {@code tickCount++}), finds it by {@link #getBoundingBox()} and drops it once {@link #isRemoved()}.
 */
public abstract class Entity implements SyncedDataHolder, CommandSource {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected final SynchedEntityData entityData;
    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private AABB bb;
    private float yRot, xRot;
    public float yRotO, xRotO;
    public double xo, yo, zo;
    private boolean onGround, shiftKeyDown;
    public boolean hurtMarked;
    public int tickCount;
    @Nullable private RemovalReason removalReason;
    private final List<Entity> passengers = new ArrayList<>();
    @Nullable private Entity vehicle;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        // Only the subclass's defineSynchedData fills the builder; Minecraft's constructor first
        // defines Entity's own entries, such as the shared flags and air supply.
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0, 0, 0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
    }

    public EntityType<?> getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public Level level() {
        return level;
    }

    // ticking and removal

    public void tick() {
    }

    /** Remembers where the entity was before this tick, for interpolation. */
    public void setOldPosAndRot() {
        xo = getX();
        yo = getY();
        zo = getZ();
        yRotO = yRot;
        xRotO = xRot;
    }

    /** A passenger's tick: it ticks, then its vehicle places it. */
    public void rideTick() {
        tick();
        if (vehicle != null)
            vehicle.positionRider(this);
    }

    public void remove(RemovalReason reason) {
        setRemoved(reason);
    }

    public void setRemoved(RemovalReason reason) {
        // The level is not told of the removal here, unlike Minecraft, whose setRemoved also calls
        // the level callback's onRemove.
        if (removalReason == null)
            removalReason = reason;
        if (reason.shouldDestroy())
            stopRiding();
        ejectPassengers();
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    // position, rotation and box

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public Vec3 position() {
        return position;
    }

    public BlockPos blockPosition() {
        return blockPosition;
    }

    public Vec3 getPosition(float partialTicks) {
        return new Vec3(Mth.lerp(partialTicks, xo, getX()), Mth.lerp(partialTicks, yo, getY()), Mth.lerp(partialTicks, zo, getZ()));
    }

    public void setPosRaw(double x, double y, double z) {
        position = new Vec3(x, y, z);
        blockPosition = BlockPos.containing(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        setPosRaw(x, y, z);
        setBoundingBox(makeBoundingBox());
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public void moveTo(double x, double y, double z) {
        moveTo(x, y, z, yRot, xRot);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
    }

    public void teleportTo(double x, double y, double z) {
        moveTo(x, y, z);
        for (Entity passenger : passengers)
            positionRider(passenger);
    }

    /** There is no physics here: motion is not kept. */
    public void setDeltaMovement(Vec3 motion) {}

    public void setDeltaMovement(double x, double y, double z) {}

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        if (Float.isFinite(yRot))
            this.yRot = yRot;
    }

    public void setXRot(float xRot) {
        if (Float.isFinite(xRot))
            this.xRot = Mth.clamp(xRot % 360.0F, -90.0F, 90.0F);
    }

    public float getViewYRot(float partialTicks) {
        return partialTicks == 1.0F ? yRot : Mth.lerp(partialTicks, yRotO, yRot);
    }

    public float getViewXRot(float partialTicks) {
        return partialTicks == 1.0F ? xRot : Mth.lerp(partialTicks, xRotO, xRot);
    }

    /** The unit vector the entity looks along: yaw 0 is south (+z), yaw 90 west, pitch 90 straight down. */
    public Vec3 getViewVector(float partialTicks) {
        double pitch = Math.toRadians(getViewXRot(partialTicks));
        double yaw = Math.toRadians(-getViewYRot(partialTicks));
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public Direction getDirection() {
        return Direction.fromYRot(getYRot());
    }

    public float getEyeHeight() {
        // Always 0.85 of the type's height here; Minecraft's entity types may set their own eye
        // height, as the player's 1.62 does.
        return type.getHeight() * 0.85F;
    }

    public double getEyeY() {
        return getY() + getEyeHeight();
    }

    public Vec3 getEyePosition(float partialTicks) {
        return getPosition(partialTicks).add(0, getEyeHeight(), 0);
    }

    public float getBbWidth() {
        return type.getWidth();
    }

    public float getBbHeight() {
        return type.getHeight();
    }

    protected AABB makeBoundingBox() {
        double w = getBbWidth() / 2.0;
        return new AABB(getX() - w, getY(), getZ() - w, getX() + w, getY() + getBbHeight(), getZ() + w);
    }

    public AABB getBoundingBox() {
        return bb;
    }

    public void setBoundingBox(AABB box) {
        bb = box;
    }

    public AABB getBoundingBoxForCulling() {
        return getBoundingBox();
    }

    /** Client-side interpolation towards a position from the server: there is no client here. */
    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x, dy = getY() - y, dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 pos) {
        return distanceToSqr(pos.x, pos.y, pos.z);
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        shiftKeyDown = down;
    }

    public boolean isSpectator() {
        return false;
    }

    // riding

    public boolean startRiding(Entity vehicle, boolean force) {
        if (vehicle == this.vehicle || vehicle == this)
            return false;
        for (Entity v = vehicle.vehicle; v != null; v = v.vehicle)
            if (v == this)
                return false;
        // Only the vehicle's canAddPassenger is checked; Minecraft's unforced check also needs the
        // rider's canRide, which refuses while the rider sneaks.
        if (!force && !vehicle.canAddPassenger(this))
            return false;
        if (isPassenger())
            stopRiding();
        this.vehicle = vehicle;
        vehicle.addPassenger(this);
        vehicle.positionRider(this);
        return true;
    }

    public void stopRiding() {
        removeVehicle();
    }

    public void removeVehicle() {
        if (vehicle != null) {
            Entity old = vehicle;
            vehicle = null;
            old.removePassenger(this);
        }
    }

    protected void addPassenger(Entity passenger) {
        if (passenger.getVehicle() != this)
            throw new IllegalStateException("passengers are added by their own startRiding");
        passengers.add(passenger);
    }

    protected void removePassenger(Entity passenger) {
        if (passenger.getVehicle() == this)
            throw new IllegalStateException("passengers are removed by their own stopRiding");
        passengers.remove(passenger);
    }

    protected boolean canAddPassenger(Entity passenger) {
        return passengers.isEmpty();
    }

    public void ejectPassengers() {
        for (Entity passenger : List.copyOf(passengers))
            passenger.stopRiding();
    }

    /** Places a passenger on top of this entity; vehicles with seats override it. */
    public void positionRider(Entity passenger) {
        if (hasPassenger(passenger))
            passenger.setPos(getX(), getY() + getBbHeight(), getZ());
    }

    public List<Entity> getPassengers() {
        return List.copyOf(passengers);
    }

    public boolean hasPassenger(Entity entity) {
        return passengers.contains(entity);
    }

    public boolean isVehicle() {
        return !passengers.isEmpty();
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    @Nullable
    public Entity getVehicle() {
        return vehicle;
    }

    public Entity getRootVehicle() {
        Entity root = this;
        while (root.vehicle != null)
            root = root.vehicle;
        return root;
    }

    // names, messages and permissions

    protected int getPermissionLevel() {
        return 0;
    }

    public boolean hasPermissions(int level) {
        return getPermissionLevel() >= level;
    }

    // saving

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + type + " #" + id + " at " + position + "]";
    }

    /**
     * Only DISCARDED exists in this stub; Minecraft also has KILLED, unload and dimension-change
     * reasons, each with a shouldSave flag.
     */
    public enum RemovalReason {
        DISCARDED(true);

        private final boolean destroy;

        RemovalReason(boolean destroy) {
            this.destroy = destroy;
        }

        public boolean shouldDestroy() {
            return destroy;
        }
    }
}
