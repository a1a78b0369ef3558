/*
 * Registers a decoration block together with an item of the same name that places it, and returns
 * the deferred block handle.
 */
package com.obnolor.cablecars.content.decor;

import java.util.function.Function;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registration helper for the decoration blocks.
 */
public final class DecorRegistration {
    /**
     * Registers a block together with its {@link BlockItem} under the same name.
     */
    public static <B extends Block> DeferredBlock<B> block(
            DeferredRegister.Blocks blocks,
            DeferredRegister.Items items,
            String name,
            Function<BlockBehaviour.Properties, B> factory,
            BlockBehaviour.Properties properties) {
        DeferredBlock<B> block = blocks.registerBlock(name, factory, properties);
        // The supplier calls block.get() only when the item is built during item registration,
        // after blocks exist; the item uses default properties.
        items.register(name, () -> new BlockItem(block.get(), new Item.Properties()));
        return block;
    }

    private DecorRegistration() {
    }
}
