/*
 * Declares the deferred registers for block entity types, entity types, Create contraption types,
 * data components and creative tabs, all in the "cablecars" namespace, together with the holders
 * registered on them. Holders are built by suppliers that run later, so they can refer to CCBlocks
 * and CCItems entries, and to each other, without regard to class-load order. register(modBus)
 * attaches these registers along with the block, item and decor registers. It must run once,
 * before the registry events fire, or none of the holders is ever filled.
 */
package com.obnolor.cablecars.registry;

import com.obnolor.cablecars.content.decor.exterior.ExteriorBlocks;
import com.obnolor.cablecars.content.decor.interior.InteriorBlocks;
import com.obnolor.cablecars.content.decor.station.StationBlocks;
import com.obnolor.cablecars.content.gondola.GondolaContraption;
import com.obnolor.cablecars.content.gondola.GondolaEntity;
import com.obnolor.cablecars.content.post.CablePostBlockEntity;
import com.obnolor.cablecars.content.rope.RopePath;
import com.obnolor.cablecars.content.wheel.CableWheelBlockEntity;
import com.simibubi.create.api.contraption.ContraptionType;
import com.simibubi.create.api.registry.CreateRegistries;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;

import java.util.List;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Deferred registers for everything in Cable Cars; the registration entry
 * point of the mod.
 */
public final class CCRegistries {

    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "cablecars");
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "cablecars");
    public static final DeferredRegister<ContraptionType> CONTRAPTION_TYPES =
            DeferredRegister.create(CreateRegistries.CONTRAPTION_TYPE, "cablecars");
    public static final DeferredRegister.DataComponents DATA_COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "cablecars");
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "cablecars");

    /**
     * One block entity type serves all three wheel sizes; build(null) passes no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CableWheelBlockEntity>> CABLE_WHEEL =
            BLOCK_ENTITY_TYPES.register("cable_wheel",
                    () -> BlockEntityType.Builder.of(CableWheelBlockEntity::new,
                                    CCBlocks.CABLE_WHEEL.get(),
                                    CCBlocks.LARGE_CABLE_WHEEL.get(),
                                    CCBlocks.HUGE_CABLE_WHEEL.get())
                            .build(null));

    /**
     * Cable Posts and Mid Stations share the CablePostBlockEntity type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CablePostBlockEntity>> CABLE_POST =
            BLOCK_ENTITY_TYPES.register("cable_post",
                    () -> BlockEntityType.Builder.of(CablePostBlockEntity::new,
                                    CCBlocks.CABLE_POST.get(), CCBlocks.MID_STATION.get())
                            .build(null));

    /**
     * AbstractContraptionEntity.build applies Create's contraption entity setup to the builder.
     * Clients track the gondola within 16 chunks, position updates go out every 3 ticks, velocity
     * updates are turned off, and fire does not damage it.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GondolaEntity>> GONDOLA =
            ENTITY_TYPES.register("gondola",
                    () -> AbstractContraptionEntity.build(
                                    EntityType.Builder.of(GondolaEntity::new, MobCategory.MISC))
                            .clientTrackingRange(16)
                            .updateInterval(3)
                            .setShouldReceiveVelocityUpdates(false)
                            .fireImmune()
                            .build("cablecars:gondola"));

    /**
     * The factory lets Create create a fresh GondolaContraption whenever it needs one of this
     * type.
     */
    public static final DeferredHolder<ContraptionType, ContraptionType> GONDOLA_CONTRAPTION =
            CONTRAPTION_TYPES.register("gondola", () -> new ContraptionType(GondolaContraption::new));

    /**
     * persistent saves the rope path with item data through CODEC, and networkSynchronized sends
     * it to clients through STREAM_CODEC.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<RopePath>> ROPE_PATH =
            DATA_COMPONENTS.registerComponentType("rope_path", builder -> builder
                    .persistent(RopePath.CODEC)
                    .networkSynchronized(RopePath.STREAM_CODEC));

    /**
     * Lists every CCItems entry, so items added there show up without changes here; decor items
     * come from their own registers and appear only in the decor tab.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB =
            CREATIVE_TABS.register("main", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.cablecars"))
                    .icon(() -> CCItems.HAUL_ROPE.get().getDefaultInstance())
                    .displayItems((params, output) -> CCItems.REGISTER.getEntries()
                            .forEach(item -> output.accept(item.get())))
                    .build());

    // Decor blocks get their own tab, placed after the main tab.
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> DECOR_TAB =
            CREATIVE_TABS.register("decor", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.cablecars.decor"))
                    .icon(() -> CCItems.GONDOLA_BASE.get().getDefaultInstance())
                    .withTabsBefore(TAB.getKey())
                    .displayItems((params, output) -> List.of(
                                    InteriorBlocks.ITEMS,
                                    ExteriorBlocks.ITEMS,
                                    StationBlocks.ITEMS)
                            .forEach(items -> items.getEntries()
                                    .forEach(item -> output.accept(item.get()))))
                    .build());

    /**
     * Each register is attached exactly once; a register left out here would leave its holders
     * unbound.
     */
    public static void register(IEventBus modBus) {
        CCBlocks.REGISTER.register(modBus);
        CCItems.REGISTER.register(modBus);
        InteriorBlocks.register(modBus);
        ExteriorBlocks.register(modBus);
        StationBlocks.register(modBus);
        // The mod's own non-block registers are attached after the block and item registers.
        BLOCK_ENTITY_TYPES.register(modBus);
        ENTITY_TYPES.register(modBus);
        CONTRAPTION_TYPES.register(modBus);
        DATA_COMPONENTS.register(modBus);
        CREATIVE_TABS.register(modBus);
    }

    /**
     * Keeps the class static-only.
     */
    private CCRegistries() {}
}
