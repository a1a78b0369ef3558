/*
 * Declares the interior decor set. Each block goes through DecorRegistration.block, which gets
 * both deferred registers, a registry name, a constructor and block properties. Nothing is
 * actually registered until register is called with the mod event bus. InteriorClient later walks
 * ITEMS to attach tooltips. rotateAxis is a shared helper for axis-based blocks such as the hand
 * strap. The hand strap's noCollission means its getShape boxes serve as an outline only.
 */
package com.obnolor.cablecars.content.decor.interior;

import com.obnolor.cablecars.content.decor.DecorRegistration;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The "car interior" decor set: blocks meant to be placed inside cabins --
 * benches, rails, route maps and the like.
 */
public final class InteriorBlocks {

    /**
     * BLOCKS and ITEMS share the "cablecars" namespace, so a block and its item can carry the same
     * registry name.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("cablecars");
    /**
     * InteriorClient iterates this register's entries, so every item declared through it gets a
     * tooltip.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("cablecars");

    /** Cabin seating. */
    public static final DeferredBlock<CabinBenchBlock> CABIN_BENCH = DecorRegistration.block(BLOCKS, ITEMS, "cabin_bench",
        CabinBenchBlock::new, BlockBehaviour.Properties.of()
            .mapColor(MapColor.COLOR_RED)
            .strength(1.5F).sound(SoundType.WOOL)
            .noOcclusion());

    /** A handrail mounted on a wall. */
    public static final DeferredBlock<CabinHandrailBlock> CABIN_HANDRAIL = DecorRegistration.block(BLOCKS, ITEMS, "cabin_handrail",
        CabinHandrailBlock::new, BlockBehaviour.Properties.of()
            .mapColor(MapColor.GOLD)
            .strength(1.5F, 6.0F).sound(SoundType.METAL)
            .noOcclusion());

    /** A hand strap hanging from the ceiling; never collides. */
    public static final DeferredBlock<CabinHandStrapBlock> CABIN_HAND_STRAP = DecorRegistration.block(BLOCKS, ITEMS,
        "cabin_hand_strap", CabinHandStrapBlock::new, BlockBehaviour.Properties.of()
            .mapColor(MapColor.METAL)
            .strength(1.0F, 6.0F).sound(SoundType.CHAIN)
            .noCollission().noOcclusion());

    /** A full-light lighting panel. */
    public static final DeferredBlock<CabinLightPanelBlock> CABIN_LIGHT_PANEL = DecorRegistration.block(BLOCKS, ITEMS,
        "cabin_light_panel", CabinLightPanelBlock::new, BlockBehaviour.Properties.of()
            .mapColor(MapColor.SNOW)
            .strength(1.0F).sound(SoundType.GLASS)
            .lightLevel(state -> 15)
            .noOcclusion());

    /** A floor mat. */
    public static final DeferredBlock<CabinFloorMatBlock> CABIN_FLOOR_MAT =
        DecorRegistration.block(BLOCKS, ITEMS, "cabin_floor_mat", CabinFloorMatBlock::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK).strength(0.5F).sound(SoundType.WOOL));

    /** A route map mounted on a cabin wall. */
    public static final DeferredBlock<CabinRouteMapBlock> CABIN_ROUTE_MAP = DecorRegistration.block(BLOCKS, ITEMS, "cabin_route_map",
        CabinRouteMapBlock::new, BlockBehaviour.Properties.of()
            .mapColor(MapColor.SAND)
            .strength(1.0F).sound(SoundType.METAL)
            .noOcclusion());

    /**
     * Call this once during mod construction with the mod bus. A DeferredRegister refuses to be
     * attached to a second bus.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
    }

    /** A horizontal axis turned to face the other horizontal axis (90 degree rotations). */
    static BlockState rotateAxis(BlockState state, EnumProperty<Direction.Axis> axis, Rotation rotation) {
        // NONE and CLOCKWISE_180 leave a horizontal axis where it was, so the state is returned
        // unchanged.
        if (rotation != Rotation.CLOCKWISE_90 && rotation != Rotation.COUNTERCLOCKWISE_90) {
            return state;
        }
        Direction.Axis current = state.getValue(axis);
        // Either quarter turn swaps the axis. For example, X turned CLOCKWISE_90 becomes Z, and Z
        // turned COUNTERCLOCKWISE_90 becomes X.
        return state.setValue(axis, current == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X);
    }

    /**
     * The class has only static members and is never instantiated.
     */
    private InteriorBlocks() {}
}
