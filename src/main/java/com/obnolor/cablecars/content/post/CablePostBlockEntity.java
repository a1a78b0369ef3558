/*
 * Keeps a cable post's link to a loop and that line's current rope speed, checked against the
 * server's line registry. On the server, validateLink runs once at initialize and again on every
 * lazy tick. It drops the link when the line keyed by the loop's wheelA is gone or has different
 * geometry, and otherwise copies that line's speed. Destroying a linked post on the server has the
 * wheel code remove the whole line. The loop is saved and synced, but the speed travels only in
 * client packets, so the server refills it from the registry after loading.
 */
package com.obnolor.cablecars.content.post;

import com.obnolor.cablecars.content.line.CableLineManager;
import com.obnolor.cablecars.content.line.CableLoop;
import com.obnolor.cablecars.content.wheel.CableWheelBlockEntity;
import com.obnolor.cablecars.registry.CCRegistries;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/// Holds the cable loop this post sits on; the rope speed from
/// [#getRopeSpeed()] is synced to clients along with the loop.
public class CablePostBlockEntity extends SmartBlockEntity {

    /**
     * Null while the post is unlinked; nodeIndex then returns -1 and isOn returns false.
     */
    @Nullable
    private CableLoop loop;

    private double ropeSpeed;

    public CablePostBlockEntity(BlockPos pos, BlockState state) {
        super(CCRegistries.CABLE_POST.get(), pos, state);
        // lazyTick, and with it validateLink, runs at this rate.
        this.setLazyTickRate(20);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    public boolean isLinked() {
        return this.loop != null;
    }

    public @Nullable CableLoop getLoop() {
        return this.loop;
    }

    /**
     * Uses sameGeometry rather than reference equality, so a loop read back from NBT can still
     * match the registry's loop.
     */
    public boolean isOn(CableLoop other) {
        return this.loop != null && this.loop.sameGeometry(other);
    }

    public int nodeIndex() {
        return this.loop == null ? -1 : this.loop.nodeIndex(this.worldPosition);
    }

    public double getRopeSpeed() {
        return this.ropeSpeed;
    }

    public void setLoop(final CableLoop loop) {
        this.loop = loop;
        // notifyUpdate is used so the new loop is both saved and synced to clients.
        this.notifyUpdate();
    }

    public void clearLink() {
        this.loop = null;
        // Resetting to zero means that after a relink, the first nonzero line speed differs and
        // setRopeSpeed sends it.
        this.ropeSpeed = 0;
        this.notifyUpdate();
    }

    public void setRopeSpeed(final double speed) {
        // The exact compare skips a packet when a lazy tick finds the speed unchanged. Only
        // sendData is called because the speed is never written to disk.
        if (speed == this.ropeSpeed) return;
        this.ropeSpeed = speed;
        this.sendData();
    }

    @Override
    public void destroy() {
        super.destroy();
        // On the client the level is not a ServerLevel, so line removal happens only on the
        // server.
        if (this.loop != null && this.level instanceof ServerLevel serverLevel) {
            CableWheelBlockEntity.removeLine(serverLevel, this.loop, this.worldPosition, this);
        }
    }

    @Override
    public void initialize() {
        super.initialize();
        this.validateLink();
    }

    @Override
    public void lazyTick() {
        super.lazyTick();
        this.validateLink();
    }

    private void validateLink() {
        if (!(this.level instanceof ServerLevel serverLevel) || this.loop == null) {
            return;
        }
        // The registry keys lines by the loop's first wheel position.
        final var line = CableLineManager.get(serverLevel).getLine(this.loop.wheelA());
        // A line that still exists but was rebuilt with other geometry counts as a broken link
        // too.
        if (line == null || !line.loop().sameGeometry(this.loop)) {
            this.clearLink();
        } else {
            this.setRopeSpeed(line.speed());
        }
    }

    @Override
    protected void write(final CompoundTag tag, final HolderLookup.Provider registries, final boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        if (this.loop != null) {
            tag.put("Loop", this.loop.write());
            // Written only for client packets; disk saves omit the speed.
            if (clientPacket) {
                tag.putDouble("RopeSpeed", this.ropeSpeed);
            }
        }
    }

    @Override
    protected void read(final CompoundTag tag, final HolderLookup.Provider registries, final boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        // A missing key clears the loop, so syncing an unlinked post also unlinks the client copy.
        this.loop = tag.contains("Loop") ? CableLoop.read(tag.getCompound("Loop")) : null;
        if (clientPacket) {
            // A client packet for an unlinked post has no RopeSpeed, and getDouble then yields 0.
            this.ropeSpeed = tag.getDouble("RopeSpeed");
        }
    }
}
