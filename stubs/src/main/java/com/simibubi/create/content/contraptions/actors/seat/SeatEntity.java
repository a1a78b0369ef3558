// Stand-in for Create: the invisible entity a player rides while sitting on a seat block; it goes when the rider or the seat does.
package com.simibubi.create.content.contraptions.actors.seat;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;

public class SeatEntity extends Entity {
    private static EntityType<SeatEntity> type;

    public SeatEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public SeatEntity(Level level, BlockPos pos) {
        this(type(), level);
    }

    /** The seat's entity type, registered as create:seat on first use. */
    public static synchronized EntityType<SeatEntity> type() {
        if (type == null) {
            type = EntityType.Builder.<SeatEntity>of(SeatEntity::new, MobCategory.MISC).sized(0.25f, 0.35f).build("create:seat");
            Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("create", "seat"), type);
        }
        return type;
    }

    @Override
    public void tick() {
        if (level().isClientSide)
            return;
        if (isVehicle() && SeatBlock.isSeat(level().getBlockState(blockPosition())))
            return;
        discard();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}
}
