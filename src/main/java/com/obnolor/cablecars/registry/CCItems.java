/*
 * Registers the mod's items in the "cablecars" namespace through one deferred register. Each entry
 * is a supplier that runs only when the register fires, so the block lookups wait until
 * the blocks exist. The three wheel sizes each wrap their own block in a CableWheelItem, the post,
 * station, base and grip get plain block items, and the haul rope stands alone. Every entry here
 * also appears in the main creative tab, which iterates this register.
 */
package com.obnolor.cablecars.registry;

import com.obnolor.cablecars.content.rope.HaulRopeItem;
import com.obnolor.cablecars.content.wheel.CableWheelItem;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class CCItems {

    public static final DeferredRegister.Items REGISTER = DeferredRegister.createItems("cablecars");

    public static final DeferredItem<CableWheelItem> CABLE_WHEEL =
            REGISTER.register("cable_wheel",
                    () -> new CableWheelItem(CCBlocks.CABLE_WHEEL.get(), new Item.Properties()));

    public static final DeferredItem<CableWheelItem> LARGE_CABLE_WHEEL =
            REGISTER.register("large_cable_wheel",
                    () -> new CableWheelItem(CCBlocks.LARGE_CABLE_WHEEL.get(), new Item.Properties()));

    public static final DeferredItem<CableWheelItem> HUGE_CABLE_WHEEL =
            REGISTER.register("huge_cable_wheel",
                    () -> new CableWheelItem(CCBlocks.HUGE_CABLE_WHEEL.get(), new Item.Properties()));

    /**
     * registerSimpleBlockItem reuses the block's registry name as the item id and gives it a
     * default BlockItem.
     */
    public static final DeferredItem<BlockItem> CABLE_POST = REGISTER.registerSimpleBlockItem(CCBlocks.CABLE_POST);
    public static final DeferredItem<BlockItem> MID_STATION = REGISTER.registerSimpleBlockItem(CCBlocks.MID_STATION);

    public static final DeferredItem<BlockItem> GONDOLA_BASE = REGISTER.registerSimpleBlockItem(CCBlocks.GONDOLA_BASE);

    public static final DeferredItem<BlockItem> CABLE_GRIP = REGISTER.registerSimpleBlockItem(CCBlocks.CABLE_GRIP);

    public static final DeferredItem<HaulRopeItem> HAUL_ROPE =
            REGISTER.register("haul_rope",
                    () -> new HaulRopeItem(new Item.Properties()));

    /**
     * Keeps the class static-only.
     */
    private CCItems() {}
}
