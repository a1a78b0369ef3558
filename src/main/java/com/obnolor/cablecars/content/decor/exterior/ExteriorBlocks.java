/*
 * Declares the gondola exterior blocks through two deferred registers under the "cablecars"
 * namespace. These are four livery-coloured solid panels with matching panes, a glass window and
 * its pane, a door, a roof slab, a roof edge, a hanger arm and a number plate. Each entry goes
 * through DecorRegistration.block with the shared registers, a name, a constructor and a
 * properties builder, most of them built from the metal() preset. register(IEventBus) must run on
 * the mod bus before its registry events fire, and it also queues the door's movement behaviour
 * for common setup.
 */
package com.obnolor.cablecars.content.decor.exterior;

import com.obnolor.cablecars.content.decor.DecorRegistration;
import com.simibubi.create.api.behaviour.movement.MovementBehaviour;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The gondola shell blocks and their fittings.
 */
public final class ExteriorBlocks {
    /**
     * Static fields initialise in textual order, and registerPanels() and every later entry pass
     * BLOCKS and ITEMS on, so both registers must stay declared above any field that registers
     * into them.
     */
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("cablecars");
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("cablecars");

    /** The colours the shell panels come in. */
    public enum Livery {
        /**
         * Each constant yields one panel and one pane, so adding a livery adds both blocks without
         * other changes in this class.
         */
        RED("red", MapColor.COLOR_RED),
        BLUE("blue", MapColor.COLOR_BLUE),
        YELLOW("yellow", MapColor.COLOR_YELLOW),
        WHITE("white", MapColor.SNOW);

        /**
         * Appended to the registry names, so RED yields "gondola_panel_red" and
         * "gondola_panel_red_pane"; changing it changes those names.
         */
        public final String id;
        /**
         * Passed to metal() for both the panel and the pane of this livery.
         */
        public final MapColor mapColor;

        Livery(String id, MapColor mapColor) {
            this.id = id;
            this.mapColor = mapColor;
        }
    }

    /** One solid panel block per livery. */
    public static final Map<Livery, DeferredBlock<Block>> PANELS = registerPanels();

    /** One pane variant of the panel per livery. */
    public static final Map<Livery, DeferredBlock<IronBarsBlock>> PANEL_PANES = registerPanelPanes();

    /** A see-through glass window block. */
    public static final DeferredBlock<TransparentBlock> WINDOW = DecorRegistration.block(BLOCKS, ITEMS, "gondola_window", TransparentBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE)
                    .strength(1.5F, 6.0F)
                    .sound(SoundType.GLASS)
                    .noOcclusion()
                    .isValidSpawn((state, level, pos, entity) -> false)
                    .isRedstoneConductor((state, level, pos) -> false)
                    .isSuffocating((state, level, pos) -> false)
                    .isViewBlocking((state, level, pos) -> false)
                    .requiresCorrectToolForDrops());

    /** The pane variant of the window. */
    public static final DeferredBlock<IronBarsBlock> WINDOW_PANE = DecorRegistration.block(BLOCKS, ITEMS, "gondola_window_pane", IronBarsBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE)
                    .strength(1.5F, 6.0F)
                    .sound(SoundType.GLASS)
                    .noOcclusion()
                    .requiresCorrectToolForDrops());

    /** The gondola's sliding door. */
    public static final DeferredBlock<GondolaDoorBlock> DOOR = DecorRegistration.block(BLOCKS, ITEMS, "gondola_door", GondolaDoorBlock::new,
            metal(MapColor.METAL)
                    .noOcclusion()
                    .isRedstoneConductor((state, level, pos) -> false)
                    .isSuffocating((state, level, pos) -> false)
                    .isViewBlocking((state, level, pos) -> false));

    /** The roof slab. */
    public static final DeferredBlock<SlabBlock> ROOF = DecorRegistration.block(BLOCKS, ITEMS, "gondola_roof", SlabBlock::new,
            metal(MapColor.METAL));

    /** The roof's edge trim. */
    public static final DeferredBlock<GondolaRoofEdgeBlock> ROOF_EDGE = DecorRegistration.block(BLOCKS, ITEMS, "gondola_roof_edge", GondolaRoofEdgeBlock::new,
            metal(MapColor.METAL));

    /** The arm the car hangs from. */
    public static final DeferredBlock<GondolaHangerArmBlock> HANGER_ARM = DecorRegistration.block(BLOCKS, ITEMS, "gondola_hanger_arm", GondolaHangerArmBlock::new,
            metal(MapColor.METAL).noOcclusion());

    /** A plate showing the gondola's number. */
    public static final DeferredBlock<GondolaNumberPlateBlock> NUMBER_PLATE = DecorRegistration.block(BLOCKS, ITEMS, "gondola_number_plate", GondolaNumberPlateBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.GOLD)
                    .strength(1.0F, 3.0F)
                    .sound(SoundType.COPPER)
                    .noOcclusion()
                    .requiresCorrectToolForDrops());

    private ExteriorBlocks() {
    }

    /**
     * Registers a solid panel for every {@link Livery}, keyed by its livery.
     */
    private static Map<Livery, DeferredBlock<Block>> registerPanels() {
        // EnumMap iterates in declaration order (RED, BLUE, YELLOW, WHITE), which is also the
        // order DecorRegistration.block is called for the panels.
        Map<Livery, DeferredBlock<Block>> panels = new EnumMap<>(Livery.class);
        for (Livery livery : Livery.values()) {
            DeferredBlock<Block> block = DecorRegistration.block(BLOCKS, ITEMS, "gondola_panel_" + livery.id, Block::new, metal(livery.mapColor));
            panels.put(livery, block);
        }
        // Callers get a read-only view, so the livery-to-block mapping can't be changed after
        // class initialisation.
        return Collections.unmodifiableMap(panels);
    }

    /**
     * The pane counterpart to {@link #registerPanels()}.
     */
    private static Map<Livery, DeferredBlock<IronBarsBlock>> registerPanelPanes() {
        Map<Livery, DeferredBlock<IronBarsBlock>> panes = new EnumMap<>(Livery.class);
        for (Livery livery : Livery.values()) {
            // Named like the solid panel with a "_pane" suffix; noOcclusion is added because a
            // pane doesn't fill its block.
            DeferredBlock<IronBarsBlock> block = DecorRegistration.block(BLOCKS, ITEMS, "gondola_panel_" + livery.id + "_pane", IronBarsBlock::new,
                    metal(livery.mapColor)
                            .noOcclusion());
            panes.put(livery, block);
        }
        return Collections.unmodifiableMap(panes);
    }

    /**
     * Shared preset for the metal parts: hardness 2.0, blast resistance 6.0, metal sounds and
     * drops only with the correct tool. Callers chain extra settings such as noOcclusion onto the
     * returned builder.
     */
    private static BlockBehaviour.Properties metal(MapColor color) {
        return BlockBehaviour.Properties.of()
                .mapColor(color)
                .strength(2.0F, 6.0F)
                .sound(SoundType.METAL)
                .requiresCorrectToolForDrops();
    }

    /**
     * @param modBus the mod's event bus
     */
    public static void register(IEventBus modBus) {
        // Attaching both registers to the mod bus is what makes the deferred entries register.
        // DOOR.get() can't resolve before that, which is why the Create movement behaviour is
        // queued with enqueueWork during common setup instead of being registered here.
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        // The door's movement behaviour is registered during common setup.
        modBus.addListener(FMLCommonSetupEvent.class, event -> event.enqueueWork(() -> MovementBehaviour.REGISTRY.register(DOOR.get(), new GondolaDoorMovementBehaviour())));
    }
}
