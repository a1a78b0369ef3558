// Stand-in for Create: the Create blocks the add-on places (the creative motor), registered under create:.
package com.simibubi.create;

import com.simibubi.create.content.kinetics.motor.CreativeMotorBlock;
import com.simibubi.create.content.kinetics.motor.CreativeMotorBlockEntity;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class AllBlocks {
    public static final BlockEntry<CreativeMotorBlock> CREATIVE_MOTOR = new BlockEntry<>("creative_motor",
            () -> new CreativeMotorBlock(BlockBehaviour.Properties.of()));

    /** The motor's block entity type, made with the block. */
    public static final Supplier<BlockEntityType<CreativeMotorBlockEntity>> CREATIVE_MOTOR_BE = new Supplier<>() {
        private BlockEntityType<CreativeMotorBlockEntity> type;

        @Override
        public synchronized BlockEntityType<CreativeMotorBlockEntity> get() {
            // Built and registered on the first get() here, not during registry events as in
            // Create.
            if (type == null) {
                type = BlockEntityType.Builder.of(CreativeMotorBlockEntity::new, CREATIVE_MOTOR.get()).build(null);
                Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("create", "creative_motor"), type);
            }
            return type;
        }
    };

    /** A block made and registered on first use. */
    public static final class BlockEntry<T extends Block> implements Supplier<T> {
        private final String id;
        private final Supplier<T> factory;
        private T block;

        BlockEntry(String id, Supplier<T> factory) {
            this.id = id;
            this.factory = factory;
        }

        @Override
        public synchronized T get() {
            // Makes and registers the block into the vanilla registry on the first get(); Create's
            // Registrate entries are registered during registry events instead.
            if (block == null) {
                block = factory.get();
                Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.fromNamespaceAndPath("create", id), block);
            }
            return block;
        }

        public BlockState getDefaultState() {
            return get().defaultBlockState();
        }
    }
}
