/*
 * Registers the cable car station decor blocks and their items in two deferred registers under the
 * "cablecars" namespace. Each block field passes both registers, a name, a block constructor and a
 * properties set to DecorRegistration.block. The floor blocks use the concrete properties helper,
 * the lamp builds its own, and the rest use the metal helper. The fields are filled when the class
 * loads, and register must then be called with the mod event bus so the entries are created during
 * registration.
 */
package com.obnolor.cablecars.content.decor.station;

import com.obnolor.cablecars.content.decor.DecorRegistration;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registry for the cable car station decor blocks and their items.
 * <p>
 * {@code platform_tiles} and {@code platform_edge} make up the floor of a station. The
 * {@code railing}, {@code roof}, {@code sign} and {@code lamp} blocks dress it up, and
 * {@code tyre_conveyor} is a row of tyres along one axis.
 */
public final class StationBlocks {

    /**
     * These two registers must stay above the block fields, since static fields are initialized in
     * textual order and the block fields would otherwise pass null registers.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("cablecars");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("cablecars");

    public static final DeferredBlock<Block> PLATFORM_TILES = DecorRegistration.block(BLOCKS, ITEMS, "station_platform_tiles", Block::new, concrete(MapColor.STONE));

    public static final DeferredBlock<StationPlatformEdgeBlock> PLATFORM_EDGE = DecorRegistration.block(BLOCKS, ITEMS, "station_platform_edge", StationPlatformEdgeBlock::new, concrete(MapColor.COLOR_YELLOW));

    public static final DeferredBlock<StationRailingBlock> RAILING = DecorRegistration.block(BLOCKS, ITEMS, "station_railing", StationRailingBlock::new, metal(MapColor.METAL).noOcclusion());

    public static final DeferredBlock<StationRoofBlock> ROOF = DecorRegistration.block(BLOCKS, ITEMS, "station_roof", StationRoofBlock::new, metal(MapColor.STONE));

    /**
     * The later strength call replaces the metal values, so the sign has hardness 1.0 and
     * resistance 3.0 instead of 2.0 and 6.0.
     */
    public static final DeferredBlock<StationSignBlock> SIGN = DecorRegistration.block(BLOCKS, ITEMS, "station_sign", StationSignBlock::new, metal(MapColor.COLOR_BLUE).strength(1.0f, 3.0f).noOcclusion());

    /**
     * Every lamp state gives light level 15, and a piston breaks the lamp instead of pushing it.
     */
    public static final DeferredBlock<StationLampBlock> LAMP = DecorRegistration.block(BLOCKS, ITEMS, "station_lamp", StationLampBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(2.0f, 3.5f)
                    .sound(SoundType.LANTERN)
                    .lightLevel(state -> 15)
                    .noOcclusion()
                    .pushReaction(PushReaction.DESTROY)
                    .requiresCorrectToolForDrops());

    // Row of tyres along one horizontal axis; the wrench turns it to the other axis.
    public static final DeferredBlock<StationTyreConveyorBlock> TYRE_CONVEYOR = DecorRegistration.block(BLOCKS, ITEMS, "station_tyre_conveyor", StationTyreConveyorBlock::new, metal(MapColor.COLOR_GRAY).noOcclusion());

    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
    }

    /**
     * Each call returns a new Properties object, so a change chained onto one block's properties
     * does not reach another block's.
     */
    private static BlockBehaviour.Properties concrete(MapColor color) {
        return BlockBehaviour.Properties.of()
                .mapColor(color)
                .instrument(NoteBlockInstrument.BASEDRUM)
                .strength(1.5f, 6.0f)
                .sound(SoundType.STONE)
                .requiresCorrectToolForDrops();
    }

    /**
     * Metal blocks are a little harder to break than concrete (2.0 against 1.5) and have the same
     * blast resistance.
     */
    private static BlockBehaviour.Properties metal(MapColor color) {
        return BlockBehaviour.Properties.of()
                .mapColor(color)
                .strength(2.0f, 6.0f)
                .sound(SoundType.METAL)
                .requiresCorrectToolForDrops();
    }

    private StationBlocks() {}
}
