/*
 * Registers the mod's core blocks in the "cablecars" namespace through one deferred register: the
 * three bullwheel sizes, the structure block that fills a wheel's footprint, the Cable Post and
 * the Mid Station (one block class with one block entity type), the Gondola Base and the Cable
 * Grip. Each block is built only when the register fires. CCItems makes the items from the same
 * ids; the structure block has none. CCRegistries.register attaches this register.
 */
package com.obnolor.cablecars.registry;

import com.obnolor.cablecars.content.gondola.CableGripBlock;
import com.obnolor.cablecars.content.gondola.GondolaBaseBlock;
import com.obnolor.cablecars.content.post.CablePostBlock;
import com.obnolor.cablecars.content.wheel.CableWheelBlock;
import com.obnolor.cablecars.content.wheel.CableWheelStructuralBlock;
import com.obnolor.cablecars.content.wheel.WheelSize;

import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class CCBlocks {

    public static final DeferredRegister.Blocks REGISTER = DeferredRegister.createBlocks("cablecars");

    public static final DeferredBlock<CableWheelBlock> CABLE_WHEEL =
            REGISTER.registerBlock("cable_wheel", p -> new CableWheelBlock(WheelSize.SMALL, p), wheel());

    public static final DeferredBlock<CableWheelBlock> LARGE_CABLE_WHEEL =
            REGISTER.registerBlock("large_cable_wheel", p -> new CableWheelBlock(WheelSize.LARGE, p), wheel());

    public static final DeferredBlock<CableWheelBlock> HUGE_CABLE_WHEEL =
            REGISTER.registerBlock("huge_cable_wheel", p -> new CableWheelBlock(WheelSize.HUGE, p), wheel());

    /**
     * Fills the rest of a wheel's footprint. It drops nothing itself: breaking it breaks the wheel,
     * which drops the wheel item.
     */
    public static final DeferredBlock<CableWheelStructuralBlock> CABLE_WHEEL_STRUCTURE =
            REGISTER.registerBlock("cable_wheel_structure", CableWheelStructuralBlock::new, wheel().noLootTable());

    /**
     * The post and the mid station are the same block class; the loop tells a mid station by its
     * position, and HaulRopeItem strings rope through either.
     */
    public static final DeferredBlock<CablePostBlock> CABLE_POST =
            REGISTER.registerBlock("cable_post", CablePostBlock::new, metal().noOcclusion());
    public static final DeferredBlock<CablePostBlock> MID_STATION =
            REGISTER.registerBlock("mid_station", CablePostBlock::new, metal().noOcclusion());

    public static final DeferredBlock<GondolaBaseBlock> GONDOLA_BASE =
            REGISTER.registerBlock("gondola_base", GondolaBaseBlock::new, metal());

    public static final DeferredBlock<CableGripBlock> CABLE_GRIP =
            REGISTER.registerBlock("cable_grip", CableGripBlock::new, metal().noOcclusion());

    private static BlockBehaviour.Properties metal() {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.METAL)
                .strength(2.0F, 6.0F)
                .sound(SoundType.METAL);
    }

    /**
     * A piston may not push a wheel or its structure apart, and the wheel's renderer draws the
     * rotor over the whole footprint, so nothing there hides a neighbour's faces.
     */
    private static BlockBehaviour.Properties wheel() {
        return metal().noOcclusion().pushReaction(PushReaction.BLOCK);
    }

    /**
     * Keeps the class static-only.
     */
    private CCBlocks() {}
}
